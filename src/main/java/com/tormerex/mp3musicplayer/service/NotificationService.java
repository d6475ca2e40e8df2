/*
 * Receives taps from the playback notification's buttons, whose PendingIntents StreamService
 * builds, and turns each action into a call on the main activity or a stop of StreamService. The
 * activity reference is static and is set through setContext before the intents are made; until
 * then every command is ignored. Play/pause compares the ID of StreamService's loaded song with
 * the playlist entry at the activity's play position. It then chooses PLAY_PAUSE or PLAY_STOP and
 * calls setSongToPlayer.
 */
package com.tormerex.mp3musicplayer.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerex.mp3musicplayer.PlayerMainActivity;
import com.tormerex.mp3musicplayer.utils.Constant;

public class NotificationService extends Service {

    static PlayerMainActivity playerMainActivity;
    static String ACTION_PLAYPAUSE = "com.tormerex.mp3musicplayer.action.play_pause";
    static String ACTION_NEXT = "com.tormerex.mp3musicplayer.action.next";
    static String ACTION_PREVIOUS = "com.tormerex.mp3musicplayer.action.previous";
    static String ACTION_STOP = "com.tormerex.mp3musicplayer.action.stop";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Any exception, including the NullPointerException from an intent with no action, is
        // printed and swallowed.
        try {
            if (intent != null && playerMainActivity != null) {
                if (intent.getAction().equals(ACTION_PLAYPAUSE)) {
                    // Status becomes PLAY_PAUSE only when the position is a valid index into
                    // PLAY_LIST, a player exists, and its song has the same ID as that entry. For
                    // example, position 3 in a 3-song list fails the bound of size - 1 = 2 and
                    // falls to PLAY_STOP.
                    if (Constant.PLAY_LIST != null && PlayerMainActivity.play_position >= 0 && PlayerMainActivity.play_position <= Constant.PLAY_LIST.size() - 1) {
                        if (StreamService.stream != null && StreamService.sItem != null) {
                            if (StreamService.sItem.getSongId() == Constant.PLAY_LIST.get(PlayerMainActivity.play_position).getSongId()) {
                                PlayerMainActivity.status = playerMainActivity.PLAY_PAUSE;
                            } else {
                                PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
                            }
                        } else {
                            PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
                        }
                    } else {
                        PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
                    }
                    playerMainActivity.setSongToPlayer();
                } else if (intent.getAction().equals(ACTION_STOP)) {
                    // Cleared before the stop, so StreamService's later notification updates do
                    // nothing and update commands cancel the notification instead.
                    StreamService.mShowingNotification = false;
                    stopService(new Intent(this, StreamService.class));
                } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
                    playerMainActivity.playPrevious();
                } else if (intent.getAction().equals(ACTION_NEXT)) {
                    playerMainActivity.playNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // arrives with a null intent, which the first check skips.
        return START_STICKY;
    }

    /**
     * The context must be a PlayerMainActivity, or the cast throws ClassCastException.
     */
    public static void setContext(Activity context) {
        playerMainActivity = (PlayerMainActivity) context;
    }
}
