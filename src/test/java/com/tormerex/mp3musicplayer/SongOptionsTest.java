package com.tormerex.mp3musicplayer;

import static android.media.RingtoneManager.TYPE_ALARM;
import static android.media.RingtoneManager.TYPE_NOTIFICATION;
import static android.media.RingtoneManager.TYPE_RINGTONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.tormerex.mp3musicplayer.model.PlaylistModel;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import phone.Phone;

public class SongOptionsTest extends PhoneTestBase {
    /**
     * Folder the app is expected to copy tones into; tone() reports the copied file's path, so
     * expected values are built from this prefix.
     */
    private static final String RINGTONES = "/storage/emulated/0/Ringtones/";

    @Test
    public void allMusicSetAsRingtoneCopiesTheSongAndMakesItTheDefaultRingtone() throws Exception {
        // Row 1 of All Music is Morning Drive in the Rock folder. Files.mismatch returns -1 only
        // when both files are identical byte for byte, which proves a full copy.
        option(allMusic(), 1, "Set as ringtone");

        assertEquals(-1, Files.mismatch(new File(RINGTONES + "Morning Drive.mp3").toPath(),
                new File("stubs/media/Rock/Morning Drive.mp3").toPath()));
        // The three digits are the is_ringtone, is_notification and is_alarm flags, so 100 means
        // only the ringtone flag is set.
        assertEquals(RINGTONES + "Morning Drive.mp3 100", tone(TYPE_RINGTONE));
        assertEquals("Success", dialogTitle());
    }

    @Test
    public void albumSongsSetAsNotificationToneMakesItTheDefaultNotification() {
        SongsOfAlbumsActivity album = open(2, R.id.allAlbumeRecycler_view, SongsOfAlbumsActivity.class);
        option(album.findViewById(R.id.allMusicRecycler_view), 1, "Set as notification tone");

        assertEquals(RINGTONES + "Night Road.mp3 010", tone(TYPE_NOTIFICATION));
        assertEquals("Success", dialogTitle());
    }

    @Test
    public void folderSongsSetAsAlarmMakesItTheDefaultAlarm() {
        RecyclerView jazz = open(3, R.id.allFolderRecycler_view, FolderSongsActivity.class).findViewById(R.id.allMusicRecycler_view);
        // The row is found by its title instead of assuming a fixed position in the folder list.
        option(jazz, rows(jazz, R.id.txtSongTitle).indexOf("Slow Walk.mp3"), "Set as alarm");

        assertEquals(RINGTONES + "Slow Walk.mp3 001", tone(TYPE_ALARM));
        assertEquals("Success", dialogTitle());
    }

    @Test
    public void eachKindOfToneForASongFlagsItsOneRowFromAnyScreen() {
        RecyclerView list = allMusic();
        option(list, 1, "Set as ringtone");
        long row = toneId(TYPE_RINGTONE);
        // Setting the same tone twice must reuse the row, not add a second copy.
        option(list, 1, "Set as ringtone");
        assertEquals(row, toneId(TYPE_RINGTONE));
        option(list, 1, "Set as alarm");
        assertEquals(RINGTONES + "Morning Drive.mp3 101", tone(TYPE_ALARM));

        // favorites(1) hearts the same row-1 song, so the Favorite tab's row 0 is Morning Drive
        // again.
        option(favorites(1), 0, "Set as notification tone");
        assertEquals(RINGTONES + "Morning Drive.mp3 111", tone(TYPE_NOTIFICATION));
        assertEquals(row, toneId(TYPE_NOTIFICATION));
        assertEquals(row, toneId(TYPE_ALARM));
        assertEquals("Success", dialogTitle());
    }

    @Test
    public void aSongWhoseFileIsGoneSetsNoToneAndLeavesNoCopy() throws Exception {
        // Mix holds the second song so that the playlist screen's row 0 is the song whose file is
        // deleted next.
        long id = PlayerUtils.getAllSongList(activity, -1).get(1).getSongId();
        PlayerUtils.writePlaylist(activity, "Mix", new ArrayList<>(Arrays.asList(String.valueOf(id))));
        PlaylistModel mix = new PlaylistModel(String.valueOf(PlayerUtils.getPlaylistId(activity, "Mix")), "Mix", 0);
        // delete() is true only if the file existed, so this also shows the scan had placed it
        // there.
        assertTrue(new File("/storage/emulated/0/Music/Rock/Morning Drive.mp3").delete());

        // The same missing file is tried from All Music, an album and a playlist, and each must
        // fail the same way.
        option(allMusic(), 1, "Set as ringtone");
        assertNotCopied(TYPE_RINGTONE);
        SongsOfAlbumsActivity album = open(2, R.id.allAlbumeRecycler_view, SongsOfAlbumsActivity.class);
        option(album.findViewById(R.id.allMusicRecycler_view), 0, "Set as notification tone");
        assertNotCopied(TYPE_NOTIFICATION);
        PlayListSongsActivity playlist = Robolectric.buildActivity(PlayListSongsActivity.class,
                new Intent(activity, PlayListSongsActivity.class).putExtra("playlist", mix)).setup().get();
        option(playlist.findViewById(R.id.allMusicRecycler_view), 0, "Set as alarm");
        assertNotCopied(TYPE_ALARM);
    }

    @Test
    public void withoutWriteSettingsAToneOpensTheSystemScreenAndIsRetriedOnceOnReturn() {
        RecyclerView favorites = favorites(2);
        // With the app op errored the app may not write system settings, so setting a tone must
        // first send the user to the system screen.
        writeSettings(false);
        option(favorites, 0, "Set as alarm");

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.tormerex.mp3musicplayer", settings.getDataString());
        assertNull(tone(TYPE_ALARM));

        // Pausing and resuming stands for coming back from the settings screen. Permission is
        // still refused, so the single retry ends in an Alert dialog.
        main.pause().resume();  // back without allowing
        idle();
        assertEquals("Alert", dialogTitle());
        Dialog alert = ShadowDialog.getLatestDialog();
        main.pause();
        writeSettings(true);
        // assertSame proves no new dialog was opened on this later return, so the retry runs only
        // once.
        main.resume();  // a later return asks nothing and sets nothing
        idle();
        assertSame(alert, ShadowDialog.getLatestDialog());
        assertNull(tone(TYPE_ALARM));

        // Once allowed, a fresh tap sets the alarm straight away.
        option(favorites, 0, "Set as alarm");
        assertEquals(RINGTONES + "Night Road.mp3 001", tone(TYPE_ALARM));
        assertEquals("Success", dialogTitle());
    }

    @Test
    public void favoritesWithoutStorageAccessAsksForItAndSetsTheToneAfterTheGrant() {
        RecyclerView favorites = favorites(3);
        // The launch may already have asked for storage. Keeping that prompt lets assertNotSame
        // show the option asked again.
        ShadowActivity.PermissionsRequest launchPrompt = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        option(favorites, 0, "Set as notification tone");
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(launchPrompt, prompt);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, prompt.requestedPermissions[1]);
        assertNull(tone(TYPE_NOTIFICATION));

        // Grants the prompt's permissions and delivers the result. idle() then lets the app finish
        // setting the tone.
        Phone.allowPermissions(activity);
        idle();
        assertEquals(RINGTONES + "Slow Walk.mp3 010", tone(TYPE_NOTIFICATION));
    }

    @Test
    public void shareOpensAChooserSendingTheSongFile() {
        option(allMusic(), 1, "Share");
        // The chooser intent carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.parse("content://com.tormerex.mp3musicplayer/external/Music/Rock/Morning%20Drive.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // From the Favorite tab the stream is a plain file Uri, not the content Uri used from All
        // Music.
        option(favorites(2), 0, "Share");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File("/storage/emulated/0/Music/Rock/Night Road.mp3")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void skinsAreCopiedThreeSecondsAfterStartAndThePickedOneIsLoadedByTheScreens() throws Exception {
        File skins = new File("/storage/emulated/0/Music Player/.skin");
        assertFalse(new File(skins, "1.jpg").exists());

        // Skins appear only after the clock moves 3000 ms past start. Before that, 1.jpg must be
        // absent.
        advance(3000);
        idle();
        for (String name : new String[]{"1.jpg", "2.jpg", "3.jpg"}) assertTrue(new File(skins, name).exists());
        assertEquals(skins + "/1.jpg", Constant.getSkinPathToPref(activity));
        // Comparing centre pixels rather than whole bitmaps tolerates the image being scaled into
        // the view.
        assertEquals(centre(BitmapFactory.decodeFile(skins + "/1.jpg")), shown(activity.findViewById(R.id.playerSkinBg)));

        mainMenu("Player skin");
        RecyclerView list = started(activity, SelectPlayerSkinActivity.class).findViewById(R.id.skinRecycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(checked(list, 0));
        // Picking row 2 (3.jpg) must move the single check mark off row 0.
        tap(list, 2);
        assertFalse(checked(list, 0));
        assertTrue(checked(list, 2));

        SongsOfAlbumsActivity album = open(2, R.id.allAlbumeRecycler_view, SongsOfAlbumsActivity.class);
        // A screen opened after the pick must show 3.jpg, the stored choice.
        assertEquals(centre(BitmapFactory.decodeFile(skins + "/3.jpg")), shown(album.findViewById(R.id.imgSongsOfAlbumSkin)));
    }

    @Test
    public void optionsMenuOpensTheStorePagesAndExitClosesTheMainScreen() {
        mainMenu("More apps");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/developer?id=Sample+Studio",
                view.getAction() + " " + view.getDataString());
        mainMenu("Rate us");
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.tormerex.mp3musicplayer",
                view.getAction() + " " + view.getDataString());

        mainMenu("Exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsRequestAnInterstitialAtStartAndAddBannersOnlyWhenOnline() {
        assertNotNull(AdmobAds.interstitialAdFacebook.getLastRequest().listener);
        assertTrue(((ViewGroup) activity.findViewById(R.id.linAds)).getChildAt(0) instanceof AdView);
        SongsOfAlbumsActivity album = open(2, R.id.allAlbumeRecycler_view, SongsOfAlbumsActivity.class);
        assertTrue(((ViewGroup) album.findViewById(R.id.linAds)).getChildAt(0) instanceof AdView);

        // With no active network, screens opened from now on must add no banner. The main and
        // album screens above got one while online.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FolderSongsActivity folder = open(3, R.id.allFolderRecycler_view, FolderSongsActivity.class);
        assertEquals(0, ((ViewGroup) folder.findViewById(R.id.linAds)).getChildCount());
    }

    private RecyclerView allMusic() {
        return activity.findViewById(R.id.allMusicRecycler_view);
    }

    /** Taps the row's option icon, then the item of its popup menu. */
    private static void option(RecyclerView list, int row, String item) {
        // idle() first so the list has bound its rows. findViewHolderForAdapterPosition gives null
        // for a row not laid out.
        idle();
        tapView(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgOptionItem));
        pick(item);
    }

    private void mainMenu(String item) {
        tapView(activity.findViewById(R.id.imgMoreOptionMenu));
        pick(item);
    }

    /** Opens the first row of the tab's list. */
    private <T extends Activity> T open(int tab, int listId, Class<T> type) {
        // Selects the tab, taps its first row and returns the activity that tap started.
        select(tab);
        tap(activity.findViewById(listId), 0);
        return started(activity, type);
    }

    /** Plays the All Music song at row, hearts it in the full player and shows the Favorite tab. */
    private RecyclerView favorites(int row) {
        // Playing the row makes the bottom bar show it. The bar opens the full player, where the
        // heart is tapped.
        tap(allMusic(), row);
        activity.findViewById(R.id.relBottomPlayerBar).performClick();
        activity.findViewById(R.id.imgFavorite).performClick();
        activity.findViewById(R.id.linTopPlayerLayout).performClick();
        select(5);
        // Tab 5 is the Favorite page; its list is read from the pager adapter's fragment view.
        return activity.mainAdapter.getItem(5).getView().findViewById(R.id.allMusicRecycler_view);
    }

    /** The default tone of this kind: its file and its ringtone, notification, alarm flags. */
    private String tone(int type) {
        // No default of this kind has been set yet, which several tests assert as null.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
        if (uri == null) return null;
        try (Cursor c = activity.getContentResolver().query(uri,
                new String[]{"_data", "is_ringtone", "is_notification", "is_alarm"}, null, null, null)) {
            c.moveToFirst();
            // Path, a space, then three 0/1 flags, for example
            // "/storage/emulated/0/Ringtones/Night Road.mp3 010" for a notification tone.
            return c.getString(0) + " " + c.getInt(1) + c.getInt(2) + c.getInt(3);
        }
    }

    private long toneId(int type) {
        // The row id is the last path segment of the default tone's Uri, used to check that kinds
        // share one row.
        return ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(activity, type));
    }

    private void assertNotCopied(int type) {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The song could not be copied", message.getText().toString());
        assertNull(tone(type));
        // A failed copy must leave no file behind in the Ringtones folder.
        assertFalse(new File(RINGTONES + "Morning Drive.mp3").exists());
    }

    private static String dialogTitle() {
        // The title view of an AppCompat alert dialog, read from the most recent dialog shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void writeSettings(boolean allowed) {
        // MODE_ERRORED withdraws the write-settings app op for this package and MODE_ALLOWED
        // restores it.
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static boolean checked(RecyclerView list, int row) {
        idle();
        return ((CheckBox) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.itemCheckBox)).isChecked();
    }

    /** The centre pixel of the image Picasso puts in the view. */
    private static int shown(ImageView view) throws InterruptedException {
        // Each pass sleeps 20 ms of real time and moves the clock 20 ms, for at most 200 passes,
        // until a bitmap arrives.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            advance(20);  // Picasso's dispatcher delivers in batches after 200 ms of the phone's clock
        }
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves pick the middle pixel, for example (540, 960) in a 1080x1920 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
