/*
 * Holds app-wide shared state and small helpers: the skin folder path, the current play list, and
 * the visualizer and play-mode settings, plus static methods for storage state, preferences,
 * duration formatting, an OK dialog and network state. The static fields are mutable and shared by
 * any code that reads or writes them. The preference helpers all use the private "music_pref" file
 * and fall back to the application context when given null.
 */
package com.tormerex.mp3musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.mp3musicplayer.MyApplication;
import com.tormerex.mp3musicplayer.model.SongModel;

import java.util.ArrayList;

public class Constant {

    public static String SKIN_BG_PATH = Environment.getExternalStorageDirectory().toString() + "/Music Player/.skin/";
    public static int playlistID = -1;
    /**
     * Index into visualizeList; the default 3 selects "Line".
     */
    public static int visulaizerPosition =3;
    public static String visualizeList[]= {"Bar","Circle","Circle and Bar","Line","All","Clear All"};
   public static ArrayList<SongModel> PLAY_LIST = new ArrayList<>();

    /**
     * Play-mode values stored in repeateActiveState, which starts as LISTCYCLE.
     */
    public static final int SINGLECYCLE = 0;
    public static final int ORDER = 1;
    public static final int SHUFFLE = 2;
    public static final int LISTCYCLE = 3;

    public static int repeateActiveState = LISTCYCLE;

    public static boolean isSDAvailable() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        // Only a fully mounted medium counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        }
        return mExternalStorageAvailable;
    }

    public static void setSkinPathToPref(Context context, String skinpath) {
        if (context == null) context = MyApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("skinPath", skinpath);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }

    public static String getSkinPathToPref(Context context) {
        if (context == null) context = MyApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        // Returns null when no skin path has been saved yet.
        return prefs.getString("skinPath", null);
    }

    public static void setShakeOnOff(Context context, Boolean shake) {
        if (context == null) context = MyApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shake", shake);
        editor.commit();
    }

    public static boolean getShakeOnOff(Context context) {
        if (context == null) context = MyApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        // Shake stays off until a value is first saved.
        return prefs.getBoolean("shake", false);
    }

    /**
     * Formats milliseconds as H:MM:SS when there is at least one hour, else as MM:SS. For example,
     * 3,725,000 ms gives 1 h, 2 min and 5 s, so "1:02:05", and 125,000 ms gives "02:05".
     */
    public static String getTotleDuration(int durationInMillis) {
        long second = (durationInMillis / 1000) % 60;
        long minute = (durationInMillis / (1000 * 60)) % 60;
        // Hours wrap at 24, so 25 hours (90,000,000 ms) prints as "1:00:00".
        long hour = (durationInMillis / (1000 * 60 * 60)) % 24;
        String time;
        if (hour > 0) {
            time = String.format("%d:%02d:%02d", hour, minute, second);
        } else {
            time = String.format("%02d:%02d", minute, second);
        }
        return time;
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // The context must be able to show a dialog, such as an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public static boolean isConnected(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
