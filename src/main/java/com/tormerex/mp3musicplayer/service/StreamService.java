/*
 * Plays one song at a time from a URL in a started service and mirrors the play state in the
 * activity's buttons and in a custom notification. Commands arrive as a "cmd" string extra and
 * pass through setCommand. Play and next tear down and rebuild the static MediaPlayer from sItem,
 * which setSongItem fills beforehand, and prepare it asynchronously; onPrepared then starts
 * playback. The player, song, state, wake lock and activity reference are static and shared with
 * NotificationService and the activity. Streaming errors release the player, and exceptions from a
 * command cancel the notification.
 */
package com.tormerex.mp3musicplayer.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tormerex.mp3musicplayer.PlayerMainActivity;
import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class StreamService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * The same ID is used for notify, for the Picasso image loads and for cancel, so each rebuild
     * replaces the one notification rather than adding another.
     */
    private static final int PLAYBACKSERVICE_NOTIFICATION_ID = 13;
    /**
     * Set in onCreate; onPrepared takes the PowerManager and the app name from it.
     */
    static StreamService mInstance;
    /**
     * Set by setSongItem and then used without null checks by toggleButtons, onPrepared and the
     * notification code, so setSongItem has to run before any play command.
     */
    static PlayerMainActivity playerMainActivity;
    /**
     * Reused for every song: setSongItem copies fields into it rather than replacing it, so anyone
     * holding this reference sees the current song.
     */
    public static SongModel sItem = new SongModel();
    /**
     * Null before the first play and after onDestroy or streamErrorHandler. NotificationService
     * checks it before comparing song IDs.
     */
    public static MediaPlayer stream;
    public static PowerManager.WakeLock wl;
    /**
     * Starts at Retrieving. In that state startMusic does nothing and a pause command rebuilds the
     * player.
     */
    public static State mState = State.Retrieving;
    /**
     * Arguments for toggleButtons: PLAY is passed when playback halts or pauses, and STOP when it
     * starts or resumes.
     */
    public static String PLAY = "play";
    public static String STOP = "stop";
    public static String PAUSE = "pause";
    public static int serviceAvailable;
    Handler mNotificationHandelr = new Handler();
    /**
     * updateNotification and updateNotificationPlayState do nothing while this is false, and
     * setCommand cancels the notification instead of updating it.
     */
    public static boolean mShowingNotification;
    private static String songTitle = "";
    private String TAG = "Notification Player";
    /**
     * Command strings compared with equals against the "cmd" extra. They differ from
     * NotificationService's action strings, which are delivered to that service instead.
     */
    static String ACTION_PREVIOUS = "com.tormerex.mp3musicplayer.action.PREVIOUS";
    public static String ACTION_PLAY = "com.tormerex.mp3musicplayer.action.PLAY";
    public static String ACTION_PAUSE = "com.tormerex.mp3musicplayer.action.PAUSE";
    public static String ACTION_STOP = "com.tormerex.mp3musicplayer.action.STOP";
    public static String ACTION_NEXT = "com.tormerex.mp3musicplayer.action.NEXT";
    public static String ACTION_UPDATE_NOTIFICATION = "com.tormerex.mp3musicplayer.action.UPDATE";
    /**
     * Last command received.
     */
    String cmdStr;
    private int mBufferPosition;
    private Notification mNotification;
    /**
     * Kept between calls so updateNotificationPlayState can swap the play/pause icon without
     * rebuilding the whole notification.
     */
    private RemoteViews mSmallNotificationView;
    private RemoteViews mLargeNotificationView;


    public void onCreate() {
        mInstance = this;
    }

    /**
     * Delegates to the activity, so it needs setSongItem to have recorded one.
     */
    public void toggleButtons(ImageView btn, String val) {
        playerMainActivity.toggleButtons(btn, val);

    }

    /**
     * Intents without a "cmd" extra are ignored. A restart under START_STICKY delivers a null
     * intent, so nothing runs.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                cmdStr = intent.getStringExtra("cmd");
                if (cmdStr != null) {
                    setCommand(cmdStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                gotoIdleState();
            }
        }
        return START_STICKY;
    }

    /**
     * Play and next both rebuild the player from sItem; a pause arriving while the state is
     * neither Playing nor Paused does the same, which restarts the current song. A command that
     * throws removes the notification.
     */
    public void setCommand(String action) {
        try {
            if (action.equals(ACTION_UPDATE_NOTIFICATION)) {
                if (mShowingNotification) {
                    updateNotification();
                } else{
                    gotoIdleState();}
            } else if (action.equals(ACTION_PLAY)) {
                System.out.println("ACTION_ PLAY Service");
                createMediaPlayer();
                initMediaPlayer();
            } else if (action.equals(ACTION_STOP)) {
                System.out.println("ACTION_STOP Service");

                // Only a playing player is stopped; a paused one keeps its resources and stays
                // Paused.
                if ((StreamService.stream != null) && (StreamService.stream.isPlaying())) {
                    stop(true);
                }
            } else if (action.equals(ACTION_PAUSE)) {
                // Pause works as a toggle: Paused resumes, Playing pauses, and each path refreshes
                // or cancels the notification depending on mShowingNotification.
                if (mState.equals(State.Paused)) {
                    System.out.println("Music start");
                    startMusic();
                    if (mShowingNotification) {
                        updateNotification();
                    } else{
                        gotoIdleState();}
                } else if (mState.equals(State.Playing)) {
                    System.out.println("Music Pause");
                    pauseMusic();
                    if (mShowingNotification) {
                        updateNotification();
                    } else {
                        gotoIdleState();
                    }
                } else {
                    System.out.println("tormerex is restarted");
                    createMediaPlayer();
                    initMediaPlayer();
                }
            } else if (action.equals(ACTION_NEXT)) {
                createMediaPlayer();
                initMediaPlayer();
            }
        } catch (NullPointerException exc) {
            exc.printStackTrace();
            gotoIdleState();
        } catch (Exception e) {
            e.printStackTrace();
            gotoIdleState();
        }
    }

    /**
     * Copies the given song field by field into the shared sItem and records the activity for
     * later callbacks. The context must be a PlayerMainActivity, or the cast throws
     * ClassCastException.
     */
    public static void setSongItem(SongModel item, Activity context) {
        sItem.setSongId(item.getSongId());
        sItem.setSongName(item.getSongName());
        sItem.setSongArtistName(item.getSongArtistName());
        sItem.setImageUrl(item.getImageUrl());
        sItem.setSongUrl(item.getSongUrl());
        item.setInList(item.getIsInList());
        playerMainActivity = (PlayerMainActivity) context;
    }


    /**
     * Releases any previous player before making a new one, so the static field holds one live
     * player at a time. Registers the prepared, error and buffering listeners.
     */
    void createMediaPlayer() {
        if (stream != null)
            stream.release();
        stream = new MediaPlayer();
        stream.setOnPreparedListener(this);
        stream.setOnErrorListener(this);
        stream.setOnBufferingUpdateListener(this);
        // Routes playback through the music volume stream.
        stream.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An empty URL skips setDataSource, so prepareAsync then throws IllegalStateException, which
     * is swallowed; the state still reads Preparing. A URL that can't be opened goes to
     * streamErrorHandler, as a failing song does in onError.
     */
    private void initMediaPlayer() {
        try {
            // reset returns the player to the Idle state, which setDataSource requires.
            stream.reset();
            if (!sItem.getSongUrl().equals("")) {
                System.out.println(sItem.getSongUrl());
                stream.setDataSource(sItem.getSongUrl());
            }
        } catch (IllegalArgumentException ex) {
            streamErrorHandler();
            return;
        } catch (IllegalStateException ex) {
        } catch (IOException ex) {
            streamErrorHandler();
            return;
        }

        // Reached after setDataSource succeeded or threw IllegalStateException. prepareAsync
        // returns at once, and onPrepared or onError follows later.
        try {
            stream.prepareAsync();
        } catch (IllegalStateException ex) {
        }

        // While Preparing, startMusic refuses to start and a pause command rebuilds the player.
        mState = State.Preparing;
    }

    /**
     * Releases the player and the wake lock and nulls both statics, so NotificationService's null
     * checks see no player afterwards.
     */
    public void onDestroy() {
        System.out.println("service is destroy");
        if (stream != null) {
            stream.release();
            stream = null;
        }

        if (wl != null && wl.isHeld()) {
            wl.release();
            wl = null;
        }
        gotoIdleState();
    }

    /**
     * Shows a long toast near the top (offset 100 down), sets both play buttons back to PLAY and
     * discards the player. stream is null afterwards, so only a new play or next command builds
     * another.
     */
    public void streamErrorHandler() {
        Toast toast = Toast.makeText(this, "Network error", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();

        toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
        toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);

        serviceAvailable = 0;
        stream.stop();
        stream.release();
        stream = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Runs on preparation. The previous song's wake lock is released and a new partial one (the
     * CPU only, not the screen) is acquired, kept in wl for release in onDestroy.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        wl = ((PowerManager) mInstance.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, mInstance.getResources().getString(R.string.app_name));
        wl.acquire();
        // Playback starts as soon as preparation ends; no separate start command is needed.
        stream.start();
        mState = State.Playing;
        // The duration is stored before the notification is rebuilt, which shows it in the large
        // view.
        playerMainActivity.mediaFileLengthInMilliseconds = stream.getDuration();
        System.out.println("Song Duration =" + playerMainActivity.mediaFileLengthInMilliseconds);
        updateNotification();

        toggleButtons(playerMainActivity.imgPlayBottom, STOP);
        toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);
        try {
            // A failure in the activity's seek bar updater is printed and does not undo the
            // playback that has already started.
            playerMainActivity.primarySeekBarProgressUpdater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The song can't be played: streamErrorHandler tells the user and releases the player, so a
     * tap on play builds a new one. Returning false makes MediaPlayer call onCompletion as well,
     * and that does nothing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        streamErrorHandler();
        return false;
    }


    /**
     * Retrieving is the initial value. Stopped is set only by stop, Preparing by initMediaPlayer,
     * Playing by onPrepared and startMusic, and Paused by pauseMusic.
     */
    public enum State {
        Retrieving, Stopped, Preparing, Playing, Paused
    }

    /**
     * Does nothing unless Playing. The notification gets only its icon swapped, not a full
     * rebuild.
     */
    public void pauseMusic() {
        if (mState.equals(State.Playing)) {
            stream.pause();
            mState = State.Paused;
            updateNotificationPlayState();
            toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
            toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
        }
    }

    /**
     * Refuses while preparation is pending or no player has been set up (Preparing, Retrieving).
     * Any other state calls start on the existing player.
     */
    public void startMusic() {
        if (!mState.equals(State.Preparing) && !mState.equals(State.Retrieving)) {
            stream.start();
            mState = State.Playing;
            updateNotificationPlayState();
            toggleButtons(playerMainActivity.imgPlayBottom, STOP);
            toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);
            try {
                playerMainActivity.primarySeekBarProgressUpdater();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached only from the stop command after it checked that the player is playing. Besides
     * stopping and releasing the player, it resets both buttons and cancels the notification.
     */
    private void stop(boolean stopEillCmd) {
        if (stream != null) {
            stream.stop();
            stream.release();
            mState = State.Stopped;
            toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
            toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
            gotoIdleState();
        }
    }

    /**
     * Needs a live player: stream is null before the first play and after an error.
     */
    public int getMusicDuration() {
        return stream.getDuration();
    }

    public int getBufferPercentage() {
        return mBufferPosition;
    }

    protected void setBufferPosition(int bufPosition) {
        mBufferPosition = bufPosition;
    }

    /**
     * Rebuilds the whole notification each time: fresh PendingIntents, new small and large
     * RemoteViews, the channel on Android O and later, then notify under the fixed ID. Nothing
     * happens unless mShowingNotification is true.
     */
    public void updateNotification() {

        if (mShowingNotification) {
            Log.d(TAG, "updateNotification");
            // Fallback labels, used only when sItem is null.
            String songName = "Untitle";
            String artistName = "Untitle";
            if (sItem != null) {
                artistName = sItem.getSongArtistName();
                songName = sItem.getSongName();

            }
            Intent stopIntent;

            // The notification buttons are delivered to NotificationService, so it receives the
            // activity here, before any button can be tapped.
            NotificationService.setContext(playerMainActivity);
            // All four PendingIntents use request code 0 but have different actions, so they stay
            // distinct. FLAG_UPDATE_CURRENT refreshes an existing one instead of creating another.
            PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0,
                    new Intent(NotificationService.ACTION_PREVIOUS, null, this, NotificationService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent playPauseIntent = PendingIntent.getService(this, 0,
                    new Intent(NotificationService.ACTION_PLAYPAUSE, null, this, NotificationService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
                    new Intent(NotificationService.ACTION_NEXT, null, this, NotificationService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            stopIntent = new Intent(NotificationService.ACTION_STOP, null, this, NotificationService.class);

            PendingIntent pendStopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // JELLY_BEAN and later use the regular layout and also get the large view below; older
            // versions use the compat layout only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mSmallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_small);
            } else {
                mSmallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_small_compat);
            }
            mSmallNotificationView.setTextViewText(R.id.notification_small_textview, songName);
            if (TextUtils.isEmpty(songName)) {
                mSmallNotificationView.setTextViewText(R.id.notification_small_textview2, artistName);
            } else {
                mSmallNotificationView.setTextViewText(R.id.notification_small_textview2, artistName);
            }

            // The icon shows what a tap will do: pause while Playing, play in any other state.
            if (mState == State.Playing) {
                mSmallNotificationView.setImageViewResource(R.id.notification_small_imageview_playpause,
                        R.drawable.ic_pause);
            } else {
                mSmallNotificationView.setImageViewResource(R.id.notification_small_imageview_playpause,
                        R.drawable.ic_play);
            }

            // The small view has no previous button; only the large view wires pendingPrevIntent.
            mSmallNotificationView.setOnClickPendingIntent(R.id.notification_small_imageview_playpause, playPauseIntent);
            mSmallNotificationView.setOnClickPendingIntent(R.id.notification_small_imageview_next, pendingNextIntent);
            mSmallNotificationView.setOnClickPendingIntent(R.id.notification_small_imageview_exit, pendStopIntent);

            String channelID = "my_player_01";
            CharSequence cName = "my_player";

            // On Android O and later, the channel's settings replace these per-notification sound,
            // vibration and priority values.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSound(null)
                    .setChannelId(channelID)

                    .setContent(mSmallNotificationView)
                    .setPriority(Notification.PRIORITY_DEFAULT);

            Intent notificationIntent = new Intent(this, PlayerMainActivity.class);
            // SINGLE_TOP makes a tap on the notification reuse the activity when it is already on
            // top instead of stacking a new copy.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            mNotification = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mLargeNotificationView = new RemoteViews(getPackageName(), R.layout.notification_large);
                mLargeNotificationView.setTextViewText(R.id.notification_large_textview, songName);
                mLargeNotificationView.setTextViewText(R.id.notification_large_textview2, artistName);
                mLargeNotificationView.setTextViewText(R.id.notification_large_textview3,
                        Constant.getTotleDuration(playerMainActivity.mediaFileLengthInMilliseconds));
                if (mState == State.Playing) {
                    mLargeNotificationView.setImageViewResource(R.id.notification_large_imageview_playpause,
                            R.drawable.ic_pause);
                } else {
                    mLargeNotificationView.setImageViewResource(R.id.notification_large_imageview_playpause,
                            R.drawable.ic_play);
                }

                mLargeNotificationView.setOnClickPendingIntent(R.id.notification_large_imageview_previous,
                        pendingPrevIntent);
                mLargeNotificationView.setOnClickPendingIntent(R.id.notification_large_imageview_playpause,
                        playPauseIntent);
                mLargeNotificationView.setOnClickPendingIntent(R.id.notification_large_imageview_next, pendingNextIntent);
                mLargeNotificationView.setOnClickPendingIntent(R.id.notification_large_imageview_exit, pendStopIntent);


                // Assigned on the built Notification because the builder above received only the
                // small view.
                mNotification.bigContentView = mLargeNotificationView;
                // Picasso's RemoteViews target must run on the main thread, so the art loads are
                // posted there. Each finished load posts the notification again under
                // PLAYBACKSERVICE_NOTIFICATION_ID.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadImageIntoNotification(getApplicationContext(), sItem.getImageUrl(),
                                mSmallNotificationView, R.id.notification_small_imageview_albumart,
                                PLAYBACKSERVICE_NOTIFICATION_ID, mNotification, 50, true);
                        loadImageIntoNotification(getApplicationContext(), sItem.getImageUrl(),
                                mLargeNotificationView, R.id.notification_large_imageview_albumart,
                                PLAYBACKSERVICE_NOTIFICATION_ID, mNotification, 50, true);
                    }
                });
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Creating a channel with an existing ID is allowed on every update. Once the channel
            // exists, the system keeps its importance, light and vibration settings, so later
            // changes to those values here do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel mChannel =
                        new NotificationChannel(channelID, cName, NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription("Music Player");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(false);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            mNotificationManager.notify(PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);

        }
    }

    /**
     * Changes only the play/pause icon on the kept RemoteViews, through Picasso, which posts the
     * same Notification again. The text and buttons stay as the last updateNotification left them,
     * and nothing is loaded if that never ran.
     */
    public void updateNotificationPlayState() {
        if (mShowingNotification) {
            Log.d(TAG, "updateNotificationPlayState()");
            int notificationImage = R.drawable.ic_pause;
            if (mState == State.Playing) {
                notificationImage = R.drawable.ic_pause;
            } else {
                notificationImage = R.drawable.ic_play;
            }
            if (mLargeNotificationView != null) {
                loadDrawableIntoNotification(getApplicationContext(), notificationImage, mLargeNotificationView,
                        R.id.notification_large_imageview_playpause, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
            }
            if (mSmallNotificationView != null) {
                loadDrawableIntoNotification(getApplicationContext(), notificationImage, mSmallNotificationView,
                        R.id.notification_small_imageview_playpause, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
            }

        }
    }

    /**
     * Loads the drawable into one image of the RemoteViews; when the load finishes, Picasso posts
     * the notification under notificationId.
     */
    public static void loadDrawableIntoNotification(Context context, int drawableId, RemoteViews remoteViews,
                                                    int imageViewId, int notificationId, Notification notification) {
        Picasso.get().load(drawableId).into(remoteViews, imageViewId, notificationId, notification);
    }

    /**
     * Loads the ic_all_music drawable, scaled to size by size pixels (50 by 50 from
     * updateNotification), into the given image of the RemoteViews.
     */
    public static void loadImageIntoNotification(Context context, String songImage, RemoteViews smallRemoteViews,
                                                 int smallImageId, int notificationId, Notification notification, int size, boolean forNotification) {

        if (songImage != null && !TextUtils.isEmpty(songImage)) {
            Picasso.get().load(R.drawable.ic_all_music).resize(size, size).into(smallRemoteViews, smallImageId, notificationId, notification);
        } else {
            Picasso.get().load(R.drawable.ic_all_music).resize(size, size).into(smallRemoteViews, smallImageId, notificationId, notification);
        }
    }

    /**
     * Only cancels the notification; the player, the wake lock and mShowingNotification stay as
     * they are.
     */
    private void gotoIdleState() {
        System.out.println("Notification go to idle state");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(PLAYBACKSERVICE_NOTIFICATION_ID);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        gotoIdleState();
    }
}
