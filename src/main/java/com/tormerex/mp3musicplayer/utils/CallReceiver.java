/*
 * Pauses the shared stream player when the phone starts ringing, and sends a pause command again
 * when the call returns to idle. Each broadcast reads the "state" extra. A static flag marks that
 * ringing interrupted playback, so the idle branch acts only after such a ring. The shared player
 * status is set to "play_pause" on ringing and checked on idle.
 */
package com.tormerex.mp3musicplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tormerex.mp3musicplayer.PlayerMainActivity;
import com.tormerex.mp3musicplayer.service.StreamService;

public class CallReceiver extends BroadcastReceiver {
    Context context;
    TelephonyManager telManager;
    /**
     * Static, so the flag set on the ringing broadcast is still seen by the later idle broadcast,
     * even if a different receiver instance handles it.
     */
    static boolean callRinging;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String callState = intent.getStringExtra("state");
        System.out.println("Call state "+callState);
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            String phoneNr=bundle.getString("incoming_number");
            System.out.println( "Incomming Number :...." + phoneNr);

        }
        if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            System.out.println("Ringing statte");
            // Only an existing stream that is currently playing gets paused, so a ring while
            // stopped leaves the flag false and the idle branch then does nothing.
            if (StreamService.stream != null && StreamService.stream.isPlaying()) {
                callRinging = true;
                PlayerMainActivity.status="play_pause";
                Intent i = new Intent(context, StreamService.class);
                i.putExtra("cmd", StreamService.ACTION_PAUSE);
                context.startService(i);
            }
        } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            if (callRinging) {
                    System.out.println("call idel state");
                    if (StreamService.stream != null && PlayerMainActivity.status == "play_pause") {
                        PlayerMainActivity.status = "play_pause";
                        Intent i = new Intent(context, StreamService.class);
                        i.putExtra("cmd", StreamService.ACTION_PAUSE);
                        context.startService(i);
                }
                // Cleared after the idle branch runs, so a repeated idle broadcast sends no
                // further command until the next qualifying ring.
                callRinging = false;
            }

        }
    }
}
