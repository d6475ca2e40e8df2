package com.tormerex.mp3musicplayer;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerMainActivityTest {

    @Test
    public void mainScreenShowsSixTabs() {
        PlayerMainActivity activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout_fragments);
        String[] titles = {"All Music", "Artists", "Albums", "Folder", "Playlist", "Favorite"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }
}
