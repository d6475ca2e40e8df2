/*
 * Checks the main screen: its six tab titles in order, then that the All Music list shows the five
 * songs in title order and that tapping one starts it in StreamService and shows its title and
 * artist in the bottom bar.
 */
package com.tormerex.mp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.mp3musicplayer.service.StreamService;

import org.junit.Test;

import java.util.Arrays;

public class PlayerMainActivityTest extends PhoneTestBase {

    @Test
    public void mainScreenShowsSixTabs() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout_fragments);
        String[] titles = {"All Music", "Artists", "Albums", "Folder", "Playlist", "Favorite"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void allMusicListsTheScannedSongsAndTappingOnePlaysIt() {
        RecyclerView list = activity.findViewById(R.id.allMusicRecycler_view);
        assertEquals(Arrays.asList("Blue Hour", "Morning Drive", "Night Road", "Slow Walk", "Thunder"),
                rows(list, R.id.txtSongTitle));

        // Row 2 is Night Road, whose file lies under a Rock folder, so the stream's source path
        // must end there.
        tap(list, 2);

        assertTrue(StreamService.stream.isPlaying());
        assertEquals(StreamService.State.Playing, StreamService.mState);
        assertTrue(StreamService.sItem.getSongUrl().endsWith("/Rock/Night Road.mp3"));
        assertEquals("Night Road", ((TextView) activity.findViewById(R.id.txtSongTitleBottom)).getText().toString());
        assertEquals("The Testers", ((TextView) activity.findViewById(R.id.txtSongArtistBottom)).getText().toString());
    }
}
