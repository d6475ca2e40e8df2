package com.tormerex.mp3musicplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.mp3musicplayer.service.StreamService;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The library jobs on the main screen's tabs and the list screens they open, as a user does them. */
public class LibraryTest extends PhoneTestBase {

    @Test
    public void searchFiltersTheVisibleTabAndTappingAMatchPlaysIt() {
        tab(2);
        search(activity, R.id.edtSearchFragments, list(2, R.id.allAlbumeRecycler_view), R.id.txtAlbumName, "HIGH", "Highway");

        tab(0);
        RecyclerView songs = activity.findViewById(R.id.allMusicRecycler_view);
        activity.findViewById(R.id.imgSearchIcon).performClick();
        ((EditText) activity.findViewById(R.id.edtSearchFragments)).setText("rOAD");
        assertEquals(asList("Night Road"), rows(songs, R.id.txtSongTitle));
        tap(songs, 0);
        assertPlaying("/Rock/Night Road.mp3");
    }

    @Test
    public void artistsTabOpensTheArtistsAlbumsThenAnAlbumsSongsAndPlaysOne() {
        tab(1);
        tab(0);
        tab(1); // a second visit of the tab loads it again
        RecyclerView artists = list(1, R.id.allArtistRecycler_view);
        assertEquals(asList("Ella Sample", "The Testers"), rows(artists, R.id.txtArtistName));
        assertEquals(asList("1 Albums", "2 Albums"), rows(artists, R.id.txtNoofAlbums));

        tap(artists, 1);
        AlbumsOfArtisActivity albums = startedOnce(activity, AlbumsOfArtisActivity.class);
        assertEquals("The Testers", text(albums, R.id.txtArtistName));
        RecyclerView albumList = albums.findViewById(R.id.allAlbumeRecycler_view);
        assertEquals(asList("Highway", "Storm"), rows(albumList, R.id.txtAlbumName));
        search(albums, R.id.edtAlbumSearch, albumList, R.id.txtAlbumName, "sTO", "Storm");

        tap(albumList, 0);
        SongsOfAlbumsActivity songs = startedOnce(albums, SongsOfAlbumsActivity.class);
        assertEquals("Highway", text(songs, R.id.txtAlbumsTitle));
        RecyclerView songList = songs.findViewById(R.id.allMusicRecycler_view);
        assertEquals(asList("Morning Drive", "Night Road"), rows(songList, R.id.txtSongTitle));
        tap(songList, 1);
        assertPlaying("/Rock/Night Road.mp3");
    }

    @Test
    public void albumsTabListsAlbumsAndOpensAnAlbumsSongs() {
        tab(2);
        tab(1);
        tab(2);
        RecyclerView albums = list(2, R.id.allAlbumeRecycler_view);
        assertEquals(asList("Highway", "Late Set", "Storm"), rows(albums, R.id.txtAlbumName));
        assertEquals(asList("The Testers", "Ella Sample", "The Testers"), rows(albums, R.id.txtAlbumArtist));
        assertEquals(asList("2 Songs", "2 Songs", "1 Songs"), rows(albums, R.id.txtNoofSongs));

        tap(albums, 1);
        SongsOfAlbumsActivity songs = startedOnce(activity, SongsOfAlbumsActivity.class);
        assertEquals("Late Set", text(songs, R.id.txtAlbumsTitle));
        RecyclerView list = songs.findViewById(R.id.allMusicRecycler_view);
        assertEquals(asList("Blue Hour", "Slow Walk"), rows(list, R.id.txtSongTitle));
        search(songs, R.id.edtSongsOfAlbums, list, R.id.txtSongTitle, "WALK", "Slow Walk");
    }

    @Test
    public void folderTabOpensAFolderAndTappingAFilePlaysIt() {
        tab(3);
        tab(4);
        tab(3);
        RecyclerView folders = list(3, R.id.allFolderRecycler_view);
        assertEquals(asList("Jazz", "Rock"), rows(folders, R.id.txtArtistName));
        String music = "/storage/emulated/0/Music/";
        assertEquals(asList(music, music), rows(folders, R.id.txtNoofAlbums));

        tap(folders, 0);
        FolderSongsActivity jazz = startedOnce(activity, FolderSongsActivity.class);
        assertEquals("Jazz", text(jazz, R.id.txtFolderTitle));
        RecyclerView files = jazz.findViewById(R.id.allMusicRecycler_view);
        List<String> names = rows(files, R.id.txtSongTitle);
        assertEquals(asList("Blue Hour.mp3", "Slow Walk.mp3"), names.stream().sorted().collect(Collectors.toList()));
        search(jazz, R.id.edtFolderSearchSong, files, R.id.txtSongTitle, "wALK", "Slow Walk.mp3");
        tap(files, 1);
        assertPlaying("/Jazz/" + names.get(1));
        jazz.findViewById(R.id.imgBack).performClick();

        // The queue now holds the two Jazz files; the third Rock file still plays.
        tap(folders, 1);
        RecyclerView rock = startedOnce(activity, FolderSongsActivity.class).findViewById(R.id.allMusicRecycler_view);
        String third = rows(rock, R.id.txtSongTitle).get(2);
        tap(rock, 2);
        assertPlaying("/Rock/" + third);
    }

    @Test
    public void heartAddsAndRemovesFavouritesAndTheFavoriteTabListsThem() {
        tab(5);
        assertEquals(Collections.emptyList(), rows(list(5, R.id.allMusicRecycler_view), R.id.txtSongTitle));
        tab(0);
        tap(activity.findViewById(R.id.allMusicRecycler_view), 0);
        activity.findViewById(R.id.relBottomPlayerBar).performClick();
        ImageView heart = activity.findViewById(R.id.imgFavorite);
        heart.performClick();
        assertHeart(heart, R.drawable.ic_menu_fav);

        // The next song's heart is empty and one tap likes it; back on the first it is filled again.
        activity.findViewById(R.id.imgNextFullplayer).performClick();
        idle();
        assertHeart(heart, R.drawable.ic_heat_default);
        heart.performClick();
        activity.findViewById(R.id.imgpreviousFullplayer).performClick();
        idle();
        assertHeart(heart, R.drawable.ic_menu_fav);
        tab(5);
        assertEquals(asList("Blue Hour", "Morning Drive"), rows(list(5, R.id.allMusicRecycler_view), R.id.txtSongTitle));

        heart.performClick(); // one tap removes a song that was already a favourite
        assertHeart(heart, R.drawable.ic_heat_default);
        tab(4);
        tab(5);
        RecyclerView favourites = list(5, R.id.allMusicRecycler_view);
        assertEquals(asList("Morning Drive"), rows(favourites, R.id.txtSongTitle));
        tap(favourites, 0);
        assertPlaying("/Rock/Morning Drive.mp3");
    }

    @Test
    public void playlistSongsScreenSearchFiltersItsSongs() {
        ContentResolver store = activity.getContentResolver();
        ContentValues name = new ContentValues();
        name.put("name", "Mix");
        Uri playlist = store.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name);
        Uri members = Uri.withAppendedPath(playlist, "members");
        try (Cursor c = store.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues member = new ContentValues();
                member.put("audio_id", c.getLong(0));
                member.put("play_order", c.getPosition());
                store.insert(members, member);
            }
        }
        tab(4);
        tap(list(4, R.id.playlistcRecycler_view), 0);
        PlayListSongsActivity songs = started(activity, PlayListSongsActivity.class);
        RecyclerView list = songs.findViewById(R.id.allMusicRecycler_view);
        assertEquals(5, rows(list, R.id.txtSongTitle).size());
        search(songs, R.id.edtPlaylistSongs, list, R.id.txtSongTitle, "hOUR", "Blue Hour");
    }

    /** The icon opens the bar, the query filters the list, the clear icon hides the bar and the full list returns. */
    private static void search(Activity screen, int edit, RecyclerView list, int textId, String query, String... shown) {
        List<String> all = rows(list, textId);
        screen.findViewById(R.id.imgSearchIcon).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relSearchBar).getVisibility());
        ((EditText) screen.findViewById(edit)).setText(query);
        assertEquals(asList(shown), rows(list, textId));
        screen.findViewById(R.id.imgSearchRemove).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.relSearchBar).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(edit)).getText().toString());
        assertEquals(all, rows(list, textId));
    }

    private void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout_fragments)).getTabAt(position).select();
        idle();
    }

    private RecyclerView list(int tab, int id) {
        return activity.mainAdapter.getItem(tab).getView().findViewById(id);
    }

    /** The screen a tap started, which must be the only one it started. */
    private static <T extends Activity> T startedOnce(Activity from, Class<T> type) {
        T next = started(from, type);
        for (Intent again; (again = shadowOf(from).getNextStartedActivity()) != null; ) {
            assertNotEquals("started twice", new ComponentName(from, type), again.getComponent());
        }
        return next;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertPlaying(String pathEnd) {
        assertTrue(StreamService.stream.isPlaying());
        assertTrue(StreamService.sItem.getSongUrl(), StreamService.sItem.getSongUrl().endsWith(pathEnd));
    }

    private static void assertHeart(ImageView heart, int drawable) {
        assertEquals(drawable, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
