/*
 * Drives playback through the main screen the way a user would, with taps, swipes, accelerometer
 * readings, notification buttons and call-state broadcasts, and then checks the static state in
 * StreamService, PlayerMainActivity.play_position and Constant.PLAY_LIST against the titles and
 * icons on screen. The gesture helpers build MotionEvents and dispatch them to the window's root
 * view at window coordinates, so a gesture reaches whatever view lies under that point.
 * assertPlaying checks three things at once: the stream plays the song, the queue position points
 * at it, and the bottom bar names it. Every test except the play-order one starts a song before it
 * presses anything, because the assertions read StreamService.stream and sItem.
 */
package com.tormerex.mp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/** The playback jobs, started on the main screen as a user would. */
public class PlaybackTest extends PhoneTestBase {

    @Test
    public void playButtonsPauseAndResumeTheSong() {
        // Rows 0 to 4 of the All Music list are Blue Hour, Morning Drive, Night Road, Slow Walk
        // and Thunder, so row 3 is Slow Walk.
        tapSong(3);
        advance(1500);
        click(activity.imgPlayBottom);
        assertNull(playing());
        assertPlayIcons(R.drawable.ic_play);
        // A paused stream must keep this position while the clock moves on by 1000 ms.
        int pausedAt = StreamService.stream.getCurrentPosition();
        advance(1000);
        assertEquals(pausedAt, StreamService.stream.getCurrentPosition());

        click(R.id.relBottomPlayerBar);
        // The start time is taken before click, whose own 20 ms advance then counts as played
        // time, so the expected position is pausedAt plus that time, within 100 ms.
        long resumed = SystemClock.uptimeMillis();
        click(activity.imgPlayFullplayer);
        assertPlaying("Slow Walk");
        assertEquals(pausedAt + SystemClock.uptimeMillis() - resumed, StreamService.stream.getCurrentPosition(), 100);
        assertPlayIcons(R.drawable.ic_pause);
    }

    @Test
    public void nextAndPreviousButtonsMoveThroughTheQueueAndStopAtItsEnds() {
        // Order mode is set first, so the queue stops at its ends and the edge cases below can be
        // checked.
        playOrder(Constant.ORDER);
        tapSong(0);
        // Row 0 has no earlier song, so Blue Hour keeps playing.
        click(activity.imgpreviousBottom);
        assertPlaying("Blue Hour");
        click(activity.imgNextBottom);
        assertPlaying("Morning Drive");

        tapSong(3);
        click(R.id.relBottomPlayerBar);
        click(activity.imgpreviousFullplayer);
        assertPlaying("Night Road");
        click(activity.imgNextFullplayer);
        assertPlaying("Slow Walk");
        click(activity.imgNextFullplayer);
        assertPlaying("Thunder");
        click(activity.imgNextFullplayer);
        // A next press on the last row leaves Thunder playing.
        assertPlaying("Thunder");
    }

    @Test
    public void swipeOnTheFullPlayerPlaysTheNextOrPreviousSong() {
        tapSong(2);
        click(R.id.relBottomPlayerBar);
        // A leftward fling (negative dx) moves to the next song and a rightward one goes back, so
        // two rightward flings from Slow Walk reach Morning Drive.
        swipe(-600);
        assertPlaying("Slow Walk");
        swipe(600);
        swipe(600);
        assertPlaying("Morning Drive");
    }

    @Test
    public void sidewaysShakeChangesTheSongOnlyWhileShakeIsOnInSettings() {
        tapSong(3);
        // Shake is still off in settings, so a reading of -25 after a level one changes nothing.
        tilt(0);
        tilt(-25);
        assertPlaying("Slow Walk");

        SwitchCompat shake = shakeSetting();
        assertFalse(shake.isChecked());
        // With the switch on, the same pair of readings moves to the next song, and the return to
        // level moves back.
        click(shake);
        tilt(-25);
        assertPlaying("Thunder");
        tilt(0);
        assertPlaying("Slow Walk");

        // Settings is opened again, so the switch read here is the one that screen shows now.
        shake = shakeSetting();
        assertTrue(shake.isChecked());
        click(shake);
        tilt(-25);
        assertPlaying("Slow Walk");
    }

    @Test
    public void queuePopupMarksThePlayingSongAndPlaysThePickedOne() {
        tapSong(1);
        click(R.id.relBottomPlayerBar);
        click(activity.imgPlaylist);
        assertTrue(activity.popupWindowSongs.isShowing());
        ListView queue = activity.popupWindowSongs.getContentView().findViewById(R.id.listView1);
        assertEquals(5, queue.getCount());
        for (int i = 0; i < 5; i++) {
            // Only the playing row, index 1, has a ColorDrawable background, and every other row
            // must lack one.
            assertEquals(i == 1, queue.getAdapter().getView(i, null, queue).getBackground() instanceof ColorDrawable);
        }

        pick("Thunder");
        assertFalse(activity.popupWindowSongs.isShowing());
        assertPlaying("Thunder");
    }

    @Test
    public void pickingFromTheQueueAfterManySongChangesPlaysThePickedSong() {
        tapSong(3);
        click(R.id.relBottomPlayerBar);
        // These steps move the queue position through Slow Walk, Thunder, Slow Walk and Night
        // Road, then through Slow Walk and Night Road again by the two swipes.
        advance(2000);
        click(activity.imgPlayFullplayer);
        advance(1000);
        click(activity.imgPlayFullplayer);
        click(activity.imgNextFullplayer);
        click(activity.imgpreviousFullplayer);
        click(activity.imgpreviousFullplayer);
        swipe(-600);
        swipe(600);
        assertPlaying("Night Road");

        click(activity.imgPlaylist);
        pick("Blue Hour");
        assertPlaying("Blue Hour");
    }

    @Test
    public void playOrderButtonCyclesTheOrdersWithIconAndToast() {
        click(R.id.relBottomPlayerBar);
        // The app starts in list cycle, so four taps pass each order once and come back to it.
        String[] toasts = {"Single cycle", "Order", "Shuffle", "List cycle"};
        int[] icons = {R.drawable.ic_single_cycles, R.drawable.ic_order, R.drawable.ic_shuffle, R.drawable.ic_list_cycle};
        for (int i = 0; i < toasts.length; i++) {
            click(activity.imgPlayOrder);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity.imgPlayOrder));
        }
    }

    @Test
    public void trackEndInOrderPlaysTheNextSongOnceAndStopsAfterTheLast() {
        playOrder(Constant.ORDER);
        tapSong(1);
        // Only one step is taken when Morning Drive ends, to Night Road and not to a later row.
        playToEnd();
        assertPlaying("Night Road");

        tapSong(4);
        // When the last row ends in Order mode, play stops and the position stays at row 4.
        playToEnd();
        assertNull(playing());
        assertEquals(4, PlayerMainActivity.play_position);
        assertPlayIcons(R.drawable.ic_play);
    }

    @Test
    public void trackEndInListCycleRestartsTheQueueAndInShufflePlaysOneOfIt() {
        tapSong(4); // List cycle is the order the app starts with
        playToEnd();
        assertPlaying("Blue Hour");
        assertEquals(0, PlayerMainActivity.play_position);

        // In shuffle the next song is not fixed, so the check is only that the queue's current
        // song plays.
        playOrder(Constant.SHUFFLE);
        playToEnd();
        assertPlaying(Constant.PLAY_LIST.get(PlayerMainActivity.play_position).getSongName());
        // playToEnd runs 900 ms past the end, so a position under 900 shows that the next song
        // began from its start.
        assertTrue(StreamService.stream.getCurrentPosition() < 900);
    }

    @Test
    public void aSongThatFailsWhilePlayingIsStoppedWithAnErrorAndPlayStartsItAgain() {
        // The media info is looked up by the file path the player loads for Slow Walk, so the
        // error lands on that song only.
        ShadowMediaPlayer.MediaInfo media = ShadowMediaPlayer.getMediaInfo(
                DataSource.toDataSource("/storage/emulated/0/Music/Jazz/Slow Walk.mp3"));
        // The unknown error fires 500 ms into Slow Walk, well inside the 2000 ms the test waits.
        ShadowMediaPlayer.MediaEvent error = media.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        tapSong(3);
        advance(2000);
        assertNull(StreamService.stream);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertPlayIcons(R.drawable.ic_play);

        // Removing the scheduled event lets the same song play through again.
        media.removeEvent(error);
        click(activity.imgPlayBottom);
        assertPlaying("Slow Walk");
    }

    @Test
    public void eachSongHoldsOnePartialWakeLockThatTheNextSongReleases() {
        tapSong(0);
        PowerManager.WakeLock first = StreamService.wl;
        assertTrue(first.isHeld());
        // The flags stored on the lock must equal PARTIAL_WAKE_LOCK exactly, with no other flag
        // set.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(first, "mFlags"));
        click(activity.imgNextBottom);
        assertFalse(first.isHeld());
        assertTrue(StreamService.wl.isHeld());
    }

    @Test
    public void closingTheMainScreenWhileASongPlaysEndsItsProgressLoop() {
        tapSong(4);
        advance(1000);
        // Once the activity is destroyed, its start-time text must stay frozen while the clock
        // runs, so no progress update reaches it.
        main.pause().stop().destroy();
        String shown = activity.txtStartTime.getText().toString();
        advance(2000);
        assertEquals(shown, activity.txtStartTime.getText().toString());
    }

    @Test
    public void fullPlayerShowsTimesAndReleasingTheSeekBarSeeks() {
        tapSong(4);
        click(R.id.relBottomPlayerBar);
        advance(2000);
        assertEquals("00:01", activity.txtStartTime.getText().toString());
        assertEquals("00:04", activity.txtEndTime.getText().toString());

        CircularSeekBar ring = activity.seekbarProgress;
        float[] c = middle(ring);
        // r is the radius of the ring's drawn circle, half the width of its path bounds.
        float r = ring.getPathCircle().width() / 2;
        // on the ring at 25 % (right of its centre), along it to 50 % (below the centre), and lifted
        drag(c[0] + r, c[1], c[0] + r * 0.7f, c[1] + r * 0.7f, c[0], c[1] + r);
        // Lifting the finger below the centre leaves the ring at half its range, within half a
        // percent.
        assertEquals(50f, activity.seekbarProgress.getProgress(), 0.5f);
        int length = StreamService.stream.getDuration();
        // The seek on release puts the stream at half its length, within one percent of that
        // length.
        assertEquals(length / 2f, StreamService.stream.getCurrentPosition(), length / 100f);
        advance(900);
        // With the end shown as 00:04, halfway is about two seconds in, so within the next 900 ms
        // the start time reads 00:02.
        assertEquals("00:02", activity.txtStartTime.getText().toString());
    }

    @Test
    public void topTapOrBackHidesTheFullPlayerThatABottomBarTapShows() {
        tapSong(2);
        click(R.id.relBottomPlayerBar);
        assertEquals(View.VISIBLE, activity.reltiveFullPlayer.getVisibility());
        assertEquals("Night Road", activity.txtSongTitlePlayer.getText().toString());
        assertEquals("The Testers", activity.txtSongArtistPlayer.getText().toString());
        click(R.id.linTopPlayerLayout);
        assertEquals(View.GONE, activity.reltiveFullPlayer.getVisibility());

        click(R.id.relBottomPlayerBar);
        assertEquals(View.VISIBLE, activity.reltiveFullPlayer.getVisibility());
        // The back key is sent as a down and then an up, as a real press gives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.reltiveFullPlayer.getVisibility());
    }

    @Test
    public void notificationInTheBackgroundShowsTheSongAndItsButtonsControlPlayback() {
        tapSong(1);
        // Pausing and stopping the activity sends the app to the background, where notification 13
        // shows the song.
        main.pause().stop();
        idle();
        assertEquals("Morning Drive", notificationText(R.id.notification_large_textview));
        assertEquals("The Testers", notificationText(R.id.notification_large_textview2));
        assertEquals("00:02", notificationText(R.id.notification_large_textview3));

        notificationButton(R.id.notification_large_imageview_playpause);
        assertEquals(StreamService.State.Paused, StreamService.mState);
        notificationButton(R.id.notification_large_imageview_playpause);
        assertPlaying("Morning Drive");
        notificationButton(R.id.notification_large_imageview_next);
        assertPlaying("Night Road");
        // The notification view is read again here, so the title must already have moved on to the
        // new song.
        assertEquals("Night Road", notificationText(R.id.notification_large_textview));
        notificationButton(R.id.notification_large_imageview_previous);
        assertPlaying("Morning Drive");

        // Back in the foreground the notification is gone; in the background again it returns, and
        // its exit button removes it and ends the stream.
        main.restart().start().resume();
        idle();
        assertNull(notification());
        main.pause().stop();
        idle();
        notificationButton(R.id.notification_large_imageview_exit);
        assertNull(notification());
        assertNull(StreamService.stream);
    }

    @Test
    public void ringingPausesTheSongAndIdleResumesItButNotWhenNothingPlayed() throws Exception {
        call(TelephonyManager.EXTRA_STATE_IDLE); // clears a ring an earlier test left in CallReceiver's static
        tapSong(1);
        // The song is paused before the ring, so the ring finds nothing playing and idle must not
        // start it.
        click(activity.imgPlayBottom);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(StreamService.State.Paused, StreamService.mState);

        click(activity.imgPlayBottom);
        // With the song playing, a ring pauses it and idle resumes it.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(StreamService.State.Paused, StreamService.mState);
        assertNull(playing());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertPlaying("Morning Drive");
    }

    private void tapSong(int row) {
        tap((RecyclerView) activity.findViewById(R.id.allMusicRecycler_view), row);
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    /** A finger's tap on the middle of the view, given to its window as the screen would. */
    private static void click(View view) {
        // Each tap first moves the clock 20 ms, and tests that compare positions count this as
        // played time.
        advance(20);
        float[] m = middle(view);
        touch(view.getRootView(), m[0], m[1], 0);
    }

    private static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at (100, 200) sized 80 by 40 gives (140, 220).
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Taps the full player's play order button until the order is on. */
    private void playOrder(int order) {
        click(R.id.relBottomPlayerBar);
        while (Constant.repeateActiveState != order) click(activity.imgPlayOrder);
        click(R.id.linTopPlayerLayout);
    }

    /** A fling across the time row of the full player, dx pixels sideways. */
    private void swipe(float dx) {
        float y = middle(activity.txtStartTime)[1];
        // The fling is centred on x = 540 at the height of the time row; dx = -600 passes x = 840,
        // 540 and 240, which is leftward.
        drag(540 - dx / 2, y, 540, y, 540 + dx / 2, y);
    }

    /** A finger down at the first x, y, moved through the others 30 ms apart, lifted at the last. */
    private void drag(float... xy) {
        View root = activity.getWindow().getDecorView();
        // Only event times are set here; the clock itself does not move.
        long down = SystemClock.uptimeMillis();
        int n = xy.length;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < n; i += 2) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 15 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // The last point gets both a move and the lift, at 15 n - 30 ms: with six values, down at
        // 0, moves at 30 and 60, and up at 60.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 15 * n - 30, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        idle();
    }

    /** The shake switch of the Settings screen, opened from the main screen's menu. */
    private SwitchCompat shakeSetting() {
        click(R.id.imgMoreOptionMenu);
        pick("Settings");
        // The switch is read from the Settings activity that picking the menu item started.
        return started(activity, SettingActivity.class).findViewById(R.id.switchShake);
    }

    /** An accelerometer reading with x sideways and gravity on y. */
    private void tilt(float x) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // y stays at 9.8, about gravity, so only x differs between readings.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 9.8f, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    /** The call state broadcast, given to the manifest's receivers as Android would (Robolectric's sendBroadcast doesn't). */
    private void call(String state) throws Exception {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state);
        // Each manifest receiver for the phone state action is built with its no-argument
        // constructor and given the intent with the application context.
        for (ResolveInfo receiver : activity.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(activity.getApplicationContext(), intent);
        }
        idle();
    }

    private Notification notification() {
        // Notification id 13 is returned, or null when none is posted; tests use the null to see
        // that the notification was removed.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13);
    }

    /** The expanded notification as the shade shows it. */
    private View notificationView() {
        Context shade = activity.getApplicationContext();
        // The big content view is inflated anew on each call, so it shows the notification most
        // recently posted.
        return notification().bigContentView.apply(shade, new FrameLayout(shade));
    }

    private String notificationText(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    private void notificationButton(int id) {
        // performClick runs the click action that applying the remote views attached, as a tap in
        // the shade would.
        notificationView().findViewById(id).performClick();
        idle();
    }

    /** Lets the playing song run to its end and past the app's next progress tick. */
    private static void playToEnd() {
        // For example, a duration of 4000 ms at position 1000 advances 3900 ms, which is 900 past
        // the end.
        advance(StreamService.stream.getDuration() - StreamService.stream.getCurrentPosition() + 900);
    }

    /** The title of the song playing, or null when nothing plays. */
    private static String playing() {
        // Gives null both when the stream is gone and when it is only paused.
        return StreamService.stream != null && StreamService.stream.isPlaying() ? StreamService.sItem.getSongName() : null;
    }

    /** The song plays, is the queue's current one and shows in the bottom bar. */
    private void assertPlaying(String title) {
        assertEquals(title, playing());
        assertEquals(title, Constant.PLAY_LIST.get(PlayerMainActivity.play_position).getSongName());
        assertEquals(title, activity.txtSongTitleBottom.getText().toString());
    }

    private static int icon(ImageView view) {
        // The resource id the icon's drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void assertPlayIcons(int drawable) {
        assertEquals(drawable, icon(activity.imgPlayBottom));
        assertEquals(drawable, icon(activity.imgPlayFullplayer));
    }
}
