/*
 * Exercises the Playlist tab and the screens it opens: adding, renaming and removing playlists
 * through its dialogs, opening one to play it as the queue, and appending songs. Each result is
 * checked twice, in the MediaStore playlist tables queried through the content resolver and in the
 * rows the lists show. newPlaylist writes set-up data through PlayerUtils directly, so only the
 * step under test goes through the UI. Dialogs are taken as ShadowAlertDialog's latest one and
 * must be showing with the expected title, which also proves that the right dialog opened.
 */
package com.tormerex.mp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlaylistTest extends PhoneTestBase {

    @Test
    public void addPlaylistFromTheAddRowAndFromAPlaylistsMenu() {
        RecyclerView list = playlistTab();
        // The add row is in the view of the fragment at tab 4, outside the playlist list itself.
        View addRow = activity.mainAdapter.getItem(4).getView().findViewById(R.id.rippleaddImageFromGallary);

        tapView(addRow);
        // An empty name only brings a toast, and nothing is stored.
        enterName("Add Playlist", "");
        assertEquals("Enter Playlist Name", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), playlists());

        tapView(addRow);
        enterName("Add Playlist", "Road Trip");
        assertEquals(Arrays.asList("Road Trip"), playlists());
        assertEquals(Arrays.asList("Road Trip"), rows(list, R.id.txtArtistName));

        // the menu's "Add Playlist" opens the same dialog; a quote in the name is stored as typed
        menu(list, 0, 0);
        enterName("Add Playlist", "Ella's Mix");
        assertEquals(Arrays.asList("Road Trip", "Ella's Mix"), playlists());
        assertEquals(Arrays.asList("Road Trip", "Ella's Mix"), rows(list, R.id.txtArtistName));
    }

    @Test
    public void renamePlaylistFromItsMenuReloadsTheListInPlace() throws Exception {
        newPlaylist("Road Trip");
        newPlaylist("Evening");
        RecyclerView list = playlistTab();

        // Item 1 of the second row's menu opens the rename dialog, prefilled with the current
        // name.
        menu(list, 1, 1);
        AlertDialog rename = dialog("Rename Playlist");
        assertEquals("Evening", find(rename.getWindow().getDecorView(), EditText.class).getText().toString());
        enterName("Rename Playlist", "");
        assertEquals("Enter Playlist Name", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Road Trip", "Evening"), playlists());

        menu(list, 1, 1);
        enterName("Rename Playlist", "Late Night");
        assertEquals(Arrays.asList("Road Trip", "Late Night"), playlists());
        // The same RecyclerView stays attached while its rows reload with the new name.
        assertTrue(list.isAttachedToWindow());
        assertEquals(Arrays.asList("Road Trip", "Late Night"), rows(list, R.id.txtArtistName));
    }

    @Test
    public void removePlaylistFromItsMenuAfterOkOnly() throws Exception {
        int road = newPlaylist("Road Trip", "Thunder", "Blue Hour");
        int evening = newPlaylist("Evening", "Slow Walk");
        RecyclerView list = playlistTab();

        // Taken before the long press, so the final assertSame can show that no activity was
        // started since then.
        Intent lastStarted = shadowOf(activity).peekNextStartedActivity();
        longPress(list, 0);
        // Item 2 of the long-press menu asks for confirmation before it deletes.
        shadowOf(dialog("Road Trip")).clickOnItem(2);
        dialog("Are you sure to delete playlist?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Road Trip", "Evening"), playlists());
        // Cancelling keeps the playlist and both of its members.
        assertEquals(2, members(road).size());

        longPress(list, 0);
        shadowOf(dialog("Road Trip")).clickOnItem(2);
        dialog("Are you sure to delete playlist?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Evening"), playlists());
        assertEquals(Collections.emptyList(), members(road));
        // The other playlist keeps its member and its play order 0.
        assertEquals(Arrays.asList("Slow Walk#0"), members(evening));
        assertEquals(Arrays.asList("Evening"), rows(list, R.id.txtArtistName));
        assertSame("a long press opens the menu only, not the playlist", lastStarted,
                shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void openPlaylistListsItsSongsInPlayOrderAndPlaysThemAsTheQueue() throws Exception {
        newPlaylist("Evening", "Slow Walk");
        newPlaylist("Road Trip", "Thunder", "Blue Hour", "Night Road");
        RecyclerView playlists = playlistTab();

        // Row 1 is Road Trip, since playlists are listed in the order they were created.
        tap(playlists, 1);
        PlayListSongsActivity songs = started(activity, PlayListSongsActivity.class);
        assertEquals("Road Trip", ((TextView) songs.findViewById(R.id.txtPlayListName)).getText().toString());
        RecyclerView list = songs.findViewById(R.id.allMusicRecycler_view);
        // Songs come in the order they were added, not by title.
        assertEquals(Arrays.asList("Thunder", "Blue Hour", "Night Road"), rows(list, R.id.txtSongTitle));

        tap(list, 1);
        assertEquals(StreamService.State.Playing, StreamService.mState);
        assertTrue(StreamService.sItem.getSongUrl().endsWith("/Jazz/Blue Hour.mp3"));
        List<String> queue = new ArrayList<>();
        // Each queue entry pairs the name with the song id, which must be the MediaStore audio id.
        for (SongModel song : Constant.PLAY_LIST) queue.add(song.getSongName() + "#" + song.getSongId());
        assertEquals(Arrays.asList("Thunder#" + audioId("Thunder"), "Blue Hour#" + audioId("Blue Hour"),
                "Night Road#" + audioId("Night Road")), queue);

        // the heart marks the song that plays, by its audio id
        activity.findViewById(R.id.imgFavorite).performClick();
        assertTrue(activity.helper.isFavorite(audioId("Blue Hour")));
    }

    @Test
    public void addSongsAppendsTheTickedNewSongsAndThePlaylistReloads() throws Exception {
        int road = newPlaylist("Road Trip", "Thunder", "Night Road");
        tap(playlistTab(), 0);
        PlayListSongsActivity songs = started(activity, PlayListSongsActivity.class);

        tapView(songs.findViewById(R.id.addSongToPlaylist));
        AddSongsToPlaylistActivity adder = started(songs, AddSongsToPlaylistActivity.class);
        RecyclerView all = adder.findViewById(R.id.allAudioSongRecycler_view);
        assertEquals(Arrays.asList("Blue Hour", "Morning Drive", "Night Road", "Slow Walk", "Thunder"),
                rows(all, R.id.txtSongTitle));
        View done = adder.findViewById(R.id.imgDone);
        assertEquals(View.GONE, done.getVisibility());
        // Ticking and unticking the same row shows the done button and hides it again.
        tapView(tick(all, 0));
        assertEquals(View.VISIBLE, done.getVisibility());
        tapView(tick(all, 0));
        assertEquals(View.GONE, done.getVisibility());

        // Tapping the row also ticks it, like its tick icon.
        tap(all, 0);            // Blue Hour, by its row
        tapView(tick(all, 4));  // Thunder, already in the playlist
        assertEquals(View.VISIBLE, done.getVisibility());
        tapView(done);
        assertTrue(adder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());
        // Thunder was ticked but is not added twice, and Blue Hour is appended with the next play
        // order, 2.
        assertEquals(Arrays.asList("Thunder#0", "Night Road#1", "Blue Hour#2"), members(road));

        // receiveResult hands the adder's result to the playlist screen so it reloads, and the new
        // song then shows last.
        shadowOf(songs).receiveResult(adder.getIntent(), Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("Thunder", "Night Road", "Blue Hour"),
                rows(songs.findViewById(R.id.allMusicRecycler_view), R.id.txtSongTitle));
    }

    private RecyclerView playlistTab() {
        // Tab 4 is Playlist, and its list is found in that fragment's view.
        select(4);
        return activity.mainAdapter.getItem(4).getView().findViewById(R.id.playlistcRecycler_view);
    }

    /** Opens the playlist's menu with its option icon and picks the item. */
    private static void menu(RecyclerView list, int row, int item) {
        // idle first, so the row's view holder exists before it is looked up.
        idle();
        View rowView = list.findViewHolderForAdapterPosition(row).itemView;
        tapView(rowView.findViewById(R.id.imgOptionItem));
        String name = ((TextView) rowView.findViewById(R.id.txtArtistName)).getText().toString();
        // The menu dialog is titled with the playlist's name, which is read from the row.
        shadowOf(dialog(name)).clickOnItem(item);
        idle();
    }

    private static View tick(RecyclerView list, int row) {
        idle();
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgAddSongToList);
    }

    private static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // getTitle may be a CharSequence, so it is turned into a String for the comparison.
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    private static void enterName(String title, String name) {
        AlertDialog dialog = dialog(title);
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        // The positive button submits whatever name was typed, including an empty one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Set-up only: a playlist with these songs, in this play order. */
    private int newPlaylist(String name, String... titles) throws Exception {
        PlayerUtils.writePlaylist(activity, name, null);
        int id = PlayerUtils.getPlaylistId(activity, name);
        // Songs are added one by one in the given order, so their play orders are 0, 1, 2 and so
        // on.
        for (String title : titles) PlayerUtils.addToPlaylist(activity, id, String.valueOf(audioId(title)));
        return id;
    }

    private int audioId(String title) {
        List<String> ids = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", "title=?", null, title);
        // Takes the first match of an exact title, and fails when no song has that title.
        return Integer.parseInt(ids.get(0));
    }

    private List<String> playlists() {
        // Ordered by _id, which is the order the playlists were created in.
        return query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", null, "_id");
    }

    /** title#play_order of each member, in play order. */
    private List<String> members(int playlistId) {
        // The projection is a SQL expression, so each row reads like "Thunder#0".
        return query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                "title || '#' || play_order", null, "play_order");
    }

    private List<String> query(Uri uri, String column, String where, String order, String... args) {
        List<String> values = new ArrayList<>();
        // Each row's first column is read as a string; with no args, an empty selection array is
        // passed, and try-with-resources closes the cursor.
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{column}, where, args, order)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }
}
