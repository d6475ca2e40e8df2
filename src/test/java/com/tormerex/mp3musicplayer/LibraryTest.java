/*
 * Drives the main screen's tabs, and the screens they open, through simulated touches and the
 * search bar. It then reads the rows back and checks what StreamService is playing. Every test
 * starts from the app set up by PhoneTestBase with the same five songs, so the expected lists are
 * fixed: two artists, three albums, two folders. The helpers at the end cover the repeated steps.
 * list reaches a tab's RecyclerView through the fragment the pager holds, open taps a row and
 * checks that exactly one screen started, search and clearSearch drive the bar and check its
 * visibility, and assertPlays checks the player's state and file name.
 */
package com.tormerex.mp3musicplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import phone.Phone;

public class LibraryTest extends PhoneTestBase {
    /**
     * The songs tab's full list of titles, in display order. Clearing a search must bring back
     * exactly this list.
     */
    private static final List<String> ALL =
            asList("Blue Hour", "Morning Drive", "Night Road", "Slow Walk", "Thunder");

    @Test
    public void searchOnTheMainScreenFiltersTheVisibleTabAndClearingBringsItBack() {
        // Search filters whichever tab is shown, so the artists tab is selected before typing.
        select(1);
        RecyclerView artists = list(1, R.id.allArtistRecycler_view);
        // The upper-case query still matches "Ella Sample", so the filter ignores case.
        search(activity, "ELLA");
        assertEquals(asList("Ella Sample"), rows(artists, R.id.txtArtistName));
        clearSearch(activity);
        assertEquals(asList("Ella Sample", "The Testers"), rows(artists, R.id.txtArtistName));

        select(0); // the tab loads its songs again: the rows shown and the rows tapped are one list
        RecyclerView songs = list(0, R.id.allMusicRecycler_view);
        search(activity, "xyz");
        // A query that matches nothing must leave zero rows, not fall back to the full list.
        assertEquals(Collections.emptyList(), rows(songs, R.id.txtSongTitle));
        search(activity, "road");
        assertEquals(asList("Night Road"), rows(songs, R.id.txtSongTitle));
        tap(songs, 0);
        // Row 0 of the filtered list is Night Road, not ALL's first song, Blue Hour, so the tap
        // must use the filtered list's positions.
        assertPlays("Night Road.mp3");
        clearSearch(activity);
        assertEquals(ALL, rows(songs, R.id.txtSongTitle));
    }

    @Test
    public void playAfterASearchLeftTheQueueShorterPlaysItsFirstSong() {
        RecyclerView songs = list(0, R.id.allMusicRecycler_view);
        // Position 4 is past the end of the one-song list that the later search leaves. The second
        // press of play must therefore start that list's first song.
        tap(songs, 4); // Thunder, the queue's last song
        activity.findViewById(R.id.imgPlayBottom).performClick();
        search(activity, "road"); // the queue is the list the search filters
        activity.findViewById(R.id.imgPlayBottom).performClick();
        idle();
        assertPlays("Night Road.mp3");
    }

    @Test
    public void artistsTabOpensTheArtistsAlbumsThenAnAlbumsSongsAndPlaysOne() {
        select(1);
        select(2);
        // On a revisit, the tab must still show each artist once.
        select(1); // a second visit of the tab
        RecyclerView artists = list(1, R.id.allArtistRecycler_view);
        assertEquals(asList("Ella Sample", "The Testers"), rows(artists, R.id.txtArtistName));
        // The count text keeps the form "N Albums" even when N is 1.
        assertEquals(asList("1 Albums", "2 Albums"), rows(artists, R.id.txtNoofAlbums));

        // Row 1 is The Testers, the artist with two albums.
        AlbumsOfArtisActivity albums = open(artists, 1, AlbumsOfArtisActivity.class);
        assertEquals("The Testers", text(albums, R.id.txtArtistName));
        RecyclerView albumList = albums.findViewById(R.id.allAlbumeRecycler_view);
        assertEquals(asList("Highway", "Storm"), rows(albumList, R.id.txtAlbumName));
        // Mixed case again: only Storm contains "sto", not Highway.
        search(albums, "sTo");
        assertEquals(asList("Storm"), rows(albumList, R.id.txtAlbumName));

        // Row 0 of the filtered list is Storm, so the song screen must open Storm and not Highway,
        // the unfiltered row 0.
        tap(albumList, 0);
        SongsOfAlbumsActivity songs = started(albums, SongsOfAlbumsActivity.class);
        assertEquals("Storm", text(songs, R.id.txtAlbumsTitle));
        RecyclerView songList = songs.findViewById(R.id.allMusicRecycler_view);
        assertEquals(asList("Thunder"), rows(songList, R.id.txtSongTitle));
        tap(songList, 0);
        assertPlays("Thunder.mp3");

        // The albums screen is still there under the song screen, and its search is cleared on it
        // directly.
        clearSearch(albums);
        assertEquals(asList("Highway", "Storm"), rows(albumList, R.id.txtAlbumName));
    }

    @Test
    public void albumsTabListsEachAlbumAndOpensItsSongs() {
        select(2);
        select(1);
        select(2); // a second visit of the tab
        RecyclerView albums = list(2, R.id.allAlbumeRecycler_view);
        // The albums come sorted by name, and the artist and song-count texts line up with them by
        // position.
        assertEquals(asList("Highway", "Late Set", "Storm"), rows(albums, R.id.txtAlbumName));
        assertEquals(asList("The Testers", "Ella Sample", "The Testers"), rows(albums, R.id.txtAlbumArtist));
        assertEquals(asList("2 Songs", "2 Songs", "1 Songs"), rows(albums, R.id.txtNoofSongs));

        // Row 1, Late Set, is Ella Sample's album holding Blue Hour and Slow Walk.
        SongsOfAlbumsActivity songs = open(albums, 1, SongsOfAlbumsActivity.class);
        assertEquals("Late Set", text(songs, R.id.txtAlbumsTitle));
        RecyclerView list = songs.findViewById(R.id.allMusicRecycler_view);
        assertEquals(asList("Blue Hour", "Slow Walk"), rows(list, R.id.txtSongTitle));
        search(songs, "WALK");
        assertEquals(asList("Slow Walk"), rows(list, R.id.txtSongTitle));
        tap(list, 0);
        assertPlays("Slow Walk.mp3");
        clearSearch(songs);
        assertEquals(asList("Blue Hour", "Slow Walk"), rows(list, R.id.txtSongTitle));
    }

    @Test
    public void albumsSearchAfterAReloadFiltersTheAlbumsLoadedLast() {
        select(2);
        RecyclerView albums = list(2, R.id.allAlbumeRecycler_view);
        // Storm's only song is removed after the tab has loaded. Leaving and returning makes the
        // tab load again with two albums.
        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "album=?", new String[]{"Storm"});
        select(1);
        select(2);
        assertEquals(asList("Highway", "Late Set"), rows(albums, R.id.txtAlbumName));
        // "st" would match Storm but neither remaining album. An empty result shows the search
        // filters the list loaded last, not the earlier one.
        search(activity, "st");
        assertEquals(Collections.emptyList(), rows(albums, R.id.txtAlbumName));
        clearSearch(activity);
        assertEquals(asList("Highway", "Late Set"), rows(albums, R.id.txtAlbumName));
    }

    @Test
    public void folderScreenOpenedBeforeStorageAccessListsItsFilesOnceAllowed() {
        select(3);
        RecyclerView folders = list(3, R.id.allFolderRecycler_view);
        // Storage access is withdrawn after the folder tab has already listed its folders, so the
        // Jazz screen starts without it.
        shadowOf(activity.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(folders, 0);
        FolderSongsActivity jazz = started(activity, FolderSongsActivity.class);
        Phone.allowPermissions(jazz);
        // Rows are sorted before comparing, so only the set of files is checked, not the order the
        // folder gives.
        assertEquals(asList("Blue Hour.mp3", "Slow Walk.mp3"),
                sorted(rows(jazz.findViewById(R.id.allMusicRecycler_view), R.id.txtSongTitle)));
    }

    @Test
    public void folderTabListsFoldersAndPlaysTheirFilesAfterAShorterQueue() {
        select(3);
        select(2);
        select(3); // a second visit of the tab
        RecyclerView folders = list(3, R.id.allFolderRecycler_view);
        assertEquals(asList("Jazz", "Rock"), rows(folders, R.id.txtArtistName));
        String music = "/storage/emulated/0/Music/";
        // The second text of each folder row shows the parent path, the same Music folder for
        // both.
        assertEquals(asList(music, music), rows(folders, R.id.txtNoofAlbums));

        FolderSongsActivity jazz = open(folders, 0, FolderSongsActivity.class);
        RecyclerView jazzSongs = jazz.findViewById(R.id.allMusicRecycler_view);
        assertEquals(asList("Blue Hour.mp3", "Slow Walk.mp3"), sorted(rows(jazzSongs, R.id.txtSongTitle)));
        tap(jazzSongs, 0); // the queue is now this folder's two files
        // Each file row shows the file's full path in txtArtistTitle, and this path is compared
        // with the URL of the song now playing.
        assertEquals(rows(jazzSongs, R.id.txtArtistTitle).get(0), StreamService.sItem.getSongUrl());
        jazz.findViewById(R.id.imgBack).performClick();
        idle();

        FolderSongsActivity rock = open(folders, 1, FolderSongsActivity.class);
        assertEquals("Rock", text(rock, R.id.txtFolderTitle));
        RecyclerView rockSongs = rock.findViewById(R.id.allMusicRecycler_view);
        assertEquals(asList("Morning Drive.mp3", "Night Road.mp3", "Thunder.mp3"),
                sorted(rows(rockSongs, R.id.txtSongTitle)));
        // Position 2 does not exist in the two-file Jazz queue. It must still play the Rock file
        // at that row, read unsorted from the list.
        tap(rockSongs, 2); // a row past the end of the previous queue
        assertTrue(StreamService.stream.isPlaying());
        assertEquals(music + "Rock/" + rows(rockSongs, R.id.txtSongTitle).get(2), StreamService.sItem.getSongUrl());

        search(rock, "NIGHT");
        assertEquals(asList("Night Road.mp3"), rows(rockSongs, R.id.txtSongTitle));
        clearSearch(rock);
        // Only the count is checked here, because the folder's file order is not fixed.
        assertEquals(3, rows(rockSongs, R.id.txtSongTitle).size());
    }

    @Test
    public void heartAddsAndRemovesFavouritesAndTheFavoriteTabFollows() {
        select(5); // the tab loads while there are no favourites yet
        RecyclerView favourites = list(5, R.id.allMusicRecycler_view);
        assertEquals(Collections.emptyList(), rows(favourites, R.id.txtSongTitle));

        select(0);
        // Row 1 in ALL's order is Morning Drive, which the first heart tap below makes a
        // favourite.
        tap(list(0, R.id.allMusicRecycler_view), 1);
        activity.findViewById(R.id.relBottomPlayerBar).performClick(); // the full player
        ImageView heart = activity.findViewById(R.id.imgFavorite);
        heart.performClick();
        activity.findViewById(R.id.imgNextFullplayer).performClick();
        idle();
        assertPlays("Night Road.mp3"); // not a favourite: one tap on its heart adds it
        // After skipping to Night Road, which is not a favourite, the heart shows the default
        // drawable.
        assertEquals(R.drawable.ic_heat_default, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.ic_menu_fav, shadowOf(heart.getDrawable()).getCreatedFromResId());

        select(5);
        favourites = list(5, R.id.allMusicRecycler_view); // the tab's view was made anew
        // The favourites tab lists both songs, in title order.
        assertEquals(asList("Morning Drive", "Night Road"), rows(favourites, R.id.txtSongTitle));
        tap(favourites, 1);
        assertPlays("Night Road.mp3");
        // Playing a favourite from this tab shows the filled heart right away.
        assertEquals(R.drawable.ic_menu_fav, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick(); // already a favourite: one tap removes it
        assertEquals(R.drawable.ic_heat_default, shadowOf(heart.getDrawable()).getCreatedFromResId());

        select(0);
        select(5);
        // After leaving and returning, the tab reloads without Night Road.
        assertEquals(asList("Morning Drive"), rows(list(5, R.id.allMusicRecycler_view), R.id.txtSongTitle));
    }

    @Test
    public void playlistMadeInItsTabCanBeFoundOpenedAndItsSongsSearchedAndPlayed() throws Exception {
        select(4);
        RecyclerView playlists = list(4, R.id.playlistcRecycler_view);
        activity.findViewById(R.id.rippleaddImageFromGallary).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The name goes into the first EditText in the add dialog, and the positive button creates
        // the playlist.
        find(add.getWindow().getDecorView(), EditText.class).setText("Road Trip");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int id = PlayerUtils.getPlaylistId(activity, "Road Trip"); // set-up: the playlist's songs
        // The three songs by The Testers are added to the new playlist by their ids.
        for (SongModel song : PlayerUtils.getAllSongList(activity, -1)) {
            if (song.getSongArtistName().equals("The Testers")) {
                PlayerUtils.addToPlaylist(activity, id, String.valueOf(song.getSongId()));
            }
        }
        // The new playlist shows in the tab without leaving and returning.
        assertEquals(asList("Road Trip"), rows(playlists, R.id.txtArtistName));

        PlayListSongsActivity playlist = open(playlists, 0, PlayListSongsActivity.class);
        assertEquals("Road Trip", text(playlist, R.id.txtPlayListName));
        RecyclerView songs = playlist.findViewById(R.id.allMusicRecycler_view);
        List<String> all = asList("Morning Drive", "Night Road", "Thunder");
        assertEquals(all, rows(songs, R.id.txtSongTitle));
        search(playlist, "thun");
        assertEquals(asList("Thunder"), rows(songs, R.id.txtSongTitle));
        tap(songs, 0);
        assertPlays("Thunder.mp3");
        clearSearch(playlist);
        assertEquals(all, rows(songs, R.id.txtSongTitle));
        // Going back to the main screen before the tab search below.
        playlist.findViewById(R.id.imgBack).performClick();

        search(activity, "TRIP"); // the tab's search also knows the playlist made while the app runs
        assertEquals(asList("Road Trip"), rows(playlists, R.id.txtArtistName));
        clearSearch(activity);
        // Clearing the search keeps the one playlist in the list.
        assertEquals(asList("Road Trip"), rows(playlists, R.id.txtArtistName));
    }

    /**
     * Goes through the pager's fragment for this tab, which instantiateItem keeps current, so the
     * view is the one on screen. getView is null until that fragment's view exists, so the tab is
     * selected first.
     */
    private RecyclerView list(int tab, int id) {
        return activity.mainAdapter.getItem(tab).getView().findViewById(id);
    }

    /** Taps the row of a main-screen tab and returns the one screen it opens. */
    private <T extends Activity> T open(RecyclerView list, int row, Class<T> type) {
        // Emptying the started-activity queue makes started read this tap's intent, and lets the
        // assertNull below catch any second start.
        shadowOf(activity).clearNextStartedActivities();
        tap(list, row);
        T screen = started(activity, type);
        assertNull("one tap opens one screen", shadowOf(activity).getNextStartedActivity());
        return screen;
    }

    /**
     * The icon must reveal the bar before typing. The text goes into the bar's first EditText, and
     * idle runs the work it posted to the main looper before rows are read.
     */
    private static void search(Activity screen, String text) {
        screen.findViewById(R.id.imgSearchIcon).performClick();
        View bar = screen.findViewById(R.id.relSearchBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        find(bar, EditText.class).setText(text);
        idle();
    }

    /**
     * Clearing must hide the bar and empty its field, besides bringing back the rows that the
     * callers check.
     */
    private static void clearSearch(Activity screen) {
        screen.findViewById(R.id.imgSearchRemove).performClick();
        idle();
        View bar = screen.findViewById(R.id.relSearchBar);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", find(bar, EditText.class).getText().toString());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sorts in place and returns the same list, for file rows whose order the tests don't fix.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /**
     * Compares the file name only, so the folder part of the song URL doesn't matter.
     * StreamService.stream must already exist, meaning a song was started.
     */
    private static void assertPlays(String file) {
        assertTrue(StreamService.stream.isPlaying());
        assertEquals(file, new File(StreamService.sItem.getSongUrl()).getName());
    }
}
