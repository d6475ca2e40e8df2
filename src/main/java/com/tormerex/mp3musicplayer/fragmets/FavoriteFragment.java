/*
 * Shows the user's favorite songs in a list and acts on taps. A row tap hands the whole favorites
 * list and the tapped index to the player. The row's popup menu can share the song or make it the
 * default ringtone, notification sound or alarm. Setting a tone copies the song into a Ringtones
 * folder, or into the app cache when external storage is not mounted, finds or writes its media
 * store row with the matching flag, and passes that row's URI to RingtoneManager. Two gates can
 * interrupt this: storage permission, answered in onRequestPermissionsResult, and write-settings
 * access, granted on a system screen and retried in onResume; optionposition and songModel carry
 * the pending tone and song across both, while isResumefromSetting marks a settings trip in
 * progress.
 */
package com.tormerex.mp3musicplayer.fragmets;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.PlayerMainActivity;
import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.adapters.AllMusicAdapter;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.DatabaseHelper;
import com.tormerex.mp3musicplayer.utils.OnViewClicked;
import com.tormerex.mp3musicplayer.utils.PermissionUtils;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Passes itself to AllMusicAdapter as the OnViewClicked listener; onViewClicked then receives the
 * tapped view and a position that indexes into listSongs.
 */
public class FavoriteFragment extends Fragment implements OnViewClicked {

    /**
     * Gets its layout manager in initializeView. Its adapter is replaced on every load, always
     * wrapped first in the alpha and then in the scale animation adapter.
     */
    RecyclerView allMusicRecycler_view;
    AllMusicAdapter adpter;
    /**
     * Favorites read from the database, replaced as a whole on each load; the positions seen by
     * onViewClicked and selectItemOption index into this list.
     */
    ArrayList<SongModel> listSongs;
    /**
     * The song last tapped in onViewClicked. The permission callback and onResume have no
     * position, so they set the tone for this song.
     */
    SongModel songModel;
    /**
     * True only while the user has been sent to the write-settings screen by a setDefault method.
     * Each setDefault call clears it on entry, and onResume clears it when access is still
     * missing.
     */
    boolean isResumefromSetting = false;
    /**
     * Tone of the pending action: 0 ringtone, 1 notification, 2 alarm. The start value -1 means no
     * menu choice yet, and tells the permission callback to load the list instead.
     */
    int optionposition = -1;
    /**
     * Matched in onRequestPermissionsResult; a result with any other code goes to the superclass.
     */
    final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Both storage permissions are requested together from selectItemOption and loadDataToView.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public FavoriteFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only builds the view and its layout manager. No adapter is attached here, so the list
        // stays empty until loadDataToView or the permission callback runs.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.all_music_fragment, null);
        initializeView( view);
        return view;
    }

    private void initializeView(View v) {
        allMusicRecycler_view = v.findViewById(R.id.allMusicRecycler_view);
        allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Passes the trimmed search text to the adapter's filter. Before any load adpter is null and
     * the call does nothing; once an adapter exists, search must be non-null or trim throws.
     */
    public void setEditTextVisibility(String search) {
        if (adpter != null) {
            adpter.filter(search.trim());
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume but acts only after a setDefault method sent the user to the
        // write-settings screen. optionposition is then 0, 1 or 2, since only those methods set
        // the flag and they run only after a tone choice; 0 falls into the final else.
        super.onResume();

        if (isResumefromSetting) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Resume Can Write Settings: " + retVal);
                // With access granted, the chosen method runs again from the start for songModel.
                // Its first step clears isResumefromSetting, so later resumes do nothing unless
                // access is lost again.
                if (retVal) {
                    if (optionposition==1){
                        setDefaultNotice(songModel);
                    }else  if (optionposition==2){
                        setDefaultAlarm(songModel);
                    }else {
                        setDefaultRingtone(songModel);
                    }
                } else {
                    // One retry for each trip to settings: later resumes leave the tone alone.
                    isResumefromSetting = false;
                    Constant.showAlertDialog(getActivity(), "Alert", "Please do setting try properly to set tone");
                }
            }
        }
    }

    /**
     * Handles a popup menu choice for the song at position. Each tone case records optionposition
     * before any check, so a permission prompt or settings trip can later resume the same tone;
     * songModel already holds this song because onViewClicked set it from the same position.
     */
    void selectItemOption(int itemId, int position) {
        switch (itemId) {
            case R.id.action_notif:
                optionposition = 1;

                // Runtime permissions exist only from Android 6.0 (M). Older versions hold storage
                // access from install and go straight to the copy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                        setDefaultNotice(listSongs.get(position));
                    } else {
                        // The tone is not set now. If the user grants access,
                        // onRequestPermissionsResult sets it for songModel using optionposition.
                        PermissionUtils
                                .requestPermissions(this,
                                        REQUEST_STORAGE_PERMISSION,
                                        PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultNotice(listSongs.get(position));
                }

                break;
            case R.id.action_alram:
                optionposition = 2;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                        setDefaultAlarm(listSongs.get(position));
                    } else {
                        PermissionUtils
                                .requestPermissions(this,
                                        REQUEST_STORAGE_PERMISSION,
                                        PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultAlarm(listSongs.get(position));
                }

                break;

            case R.id.action_defautRingtone:
                optionposition = 0;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                        setDefaultRingtone(listSongs.get(position));
                    } else {
                        PermissionUtils
                                .requestPermissions(this,
                                        REQUEST_STORAGE_PERMISSION,
                                        PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultRingtone(listSongs.get(position));
                }

                break;

            case R.id.action_share:
                // Builds a file URI straight from the song path and offers it through the system
                // chooser. The type audio/mp3 decides which apps are listed, and
                // FLAG_ACTIVITY_NEW_TASK is set on the send intent.
                Uri soundUri = Uri.fromFile(new File(listSongs.get(position).getSongUrl()));
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                sharingIntent.setType("audio/mp3");
                startActivity(Intent.createChooser(sharingIntent, "Share via..."));
                break;

        }
    }

    /**
     * Makes the song the default ringtone in four steps: copy it into the tone folder, ask the
     * media scanner to index the copy, look up the copy's media store row, and pass that row's URI
     * to RingtoneManager. On Android 6.0 and later the last step needs write-settings access;
     * without it the user is sent to settings and onResume repeats the whole call.
     * setDefaultNotice and setDefaultAlarm follow the same steps with a different flag, tone type
     * and message.
     */
    private void setDefaultRingtone(SongModel songModel) {
        // Cleared on entry so a repeat from onResume does not keep retrying; it is set again only
        // if access is still missing at the end.
        isResumefromSetting = false;
        ContentValues cv = new ContentValues();
        File dir;
// set mp3 to be available to all users and add it to our MediaStore.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // With external storage mounted the copy goes to a Ringtones folder at the root of
            // external storage; otherwise it goes to the app's own cache directory.
            dir = new File(Environment.getExternalStorageDirectory(),
                    "Ringtones");
        } else {
            dir = getActivity().getCacheDir();
        }
        // The result of mkdirs is not read. If the folder cannot be made, opening the output
        // stream below fails and the catch reports it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String songUrl = songModel.getSongUrl();
        // lastIndexOf("/") keeps the slash, so fileName is "/song.mp3" for "/x/song.mp3"; File(dir,
        // fileName) still resolves it inside dir. With no slash it is the whole path, and it is
        // never null or empty unless songUrl is empty.
        String fileName = songUrl.substring(songUrl.lastIndexOf("/"), songUrl.length());
        if (fileName == null || fileName.equals("")) {
            fileName = songModel.getSongName() + ".mp3";
        }
        File destFile = new File(dir, fileName);
        // The copy happens only when no file of that name exists yet; an existing one is reused
        // as is.
        if (!destFile.exists()) {
            // If createNewFile throws, the error is only printed. Opening the FileOutputStream
            // below creates the file anyway or fails into the catch, which removes it and stops.
            try {
                destFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream out = new FileOutputStream(destFile)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. A 2500-byte song is written
                // as 1024, 1024 and 452 bytes; try-with-resources closes both streams on success
                // and on failure.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                destFile.delete();
                Constant.showAlertDialog(getActivity(), "Alert", "The song could not be copied");
                return;
            }
        }

        // The broadcast names the copy, so the media scanner picks it up.
        getActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        // Only the path, id and ringtone flag are read: the path and id build the row's URI, the
        // flag decides between reusing the row and writing it.
        String[] projection = new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns._ID,MediaStore.Audio.Media.IS_RINGTONE};

        // Exact match on DATA, as in the notice and alarm variants: only destFile's own row counts.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.MediaColumns.DATA + " = ?", new String[]{destFile.getAbsolutePath()}, null);
        // Stays null when the cursor is null or has no row, which sends the code to the insert
        // below.
        Uri uri = null;
        boolean isExist=false;
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(BaseColumns._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int alramColumn= cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);

            while (cursor.moveToNext()) {
                String data = cursor.getString(dataColumn);

                // The flag is read as a string, and only "1" counts. The media store keeps one row
                // for each path. A row for the file that lacks the flag counts as not found, and
                // gets the flag below.
                uri = Uri.withAppendedPath(
                        MediaStore.Audio.Media.getContentUriForPath(data),
                        cursor.getString(idColumn));
                if (cursor.getString(alramColumn)!=null && cursor.getString(alramColumn).equals("1")){
                    isExist=true;
                }
            }
            cursor.close();
        }



        // isExist means a row for the copy already carries the ringtone flag, so that row is
        // reused. Otherwise the flag is put on the file's own row, or on a new row, below.
        if (isExist){
            // From Android 6.0 (M) changing a system tone needs the user's write-settings grant,
            // checked with canWrite on each call. Older versions set the tone directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + retVal);
                if (retVal) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri);
                    Constant.showAlertDialog(getActivity(),"Success","Rington ton set successfully");

                } else {
                    // Marks the settings trip before leaving, so onResume knows to retry. The
                    // package: data opens the write-settings screen for this app.
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri);
            }
        }else{
            // Insert it into the database
            cv.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
            // SIZE comes from destFile, so it is the copy's length on disk, e.g. 2500 for the
            // 2500-byte song above. The ringtone flag is set and IS_MUSIC cleared in the same
            // values.
            cv.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            cv.put(MediaStore.MediaColumns.SIZE, destFile.length());
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri newUri = uri;
            // The row count returned by update is not read, so newUri keeps the URI found by the
            // lookup. insert returns the new row's URI, or null if the store does not accept the
            // row.
            if (newUri != null)
                getActivity().getContentResolver().update(newUri, cv, null, null);
            else
                newUri = getActivity().getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + retVal);
                if (retVal) {
                    // newUri is passed here and not uri, because after an insert only newUri names
                    // the row.
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                    Constant.showAlertDialog(getActivity(),"Success","Rington ton set successfully");

                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {

                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                Constant.showAlertDialog(getActivity(),"Success","Rington ton set successfully");
            }
        }
    }


    /**
     * Same steps as setDefaultRingtone, keyed on IS_NOTIFICATION and TYPE_NOTIFICATION. All three
     * methods derive the same file name in the same folder, so a song already copied for another
     * tone reuses that copy, and its row gains a second flag through the update below.
     */
    private void setDefaultNotice(SongModel songModel) {
        isResumefromSetting = false;
        ContentValues cv = new ContentValues();
        File dir;
// set mp3 to be available to all users and add it to our MediaStore.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    "Ringtones");
        } else {
            dir = getActivity().getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String songUrl = songModel.getSongUrl();
        String fileName = songUrl.substring(songUrl.lastIndexOf("/"), songUrl.length());
        if (fileName == null || fileName.equals("")) {
            fileName = songModel.getSongName() + ".mp3";
        }
        File destFile = new File(dir, fileName);
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream out = new FileOutputStream(destFile)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                destFile.delete();
                Constant.showAlertDialog(getActivity(), "Alert", "The song could not be copied");
                return;
            }
        }

        // The scan request is a broadcast and the scanner works on its own, so a fresh copy may
        // have no row when the query runs; the insert branch then creates one.
        getActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        String[] projection = new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns._ID,MediaStore.Audio.Media.IS_NOTIFICATION};

        // Same exact-path match as the ringtone query, but only a row already flagged as a
        // notification sound counts as found.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.MediaColumns.DATA + " = ?", new String[]{destFile.getAbsolutePath()}, null);
        Uri uri = null;
        boolean isExist=false;
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(BaseColumns._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int alramColumn= cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);

            while (cursor.moveToNext()) {
                String data = cursor.getString(dataColumn);

                uri = Uri.withAppendedPath(
                        MediaStore.Audio.Media.getContentUriForPath(data),
                        cursor.getString(idColumn));
                if (cursor.getString(alramColumn)!=null && cursor.getString(alramColumn).equals("1")){
                    isExist=true;
                }
            }
            cursor.close();
        }


        if (isExist){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + retVal);
                if (retVal) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri);
                    Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");

                } else {
                    // Same settings hand-off as in setDefaultRingtone; onResume maps
                    // optionposition 1 back to this method once access is granted.
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri);
                Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");
            }
        }else{
            // Insert it into the database
            cv.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
            cv.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            cv.put(MediaStore.MediaColumns.SIZE, destFile.length());
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Only IS_NOTIFICATION is put among the tone flags, so an update leaves any ringtone
            // or alarm flag the row already has unchanged.
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri newUri = uri;
            if (newUri != null)
                getActivity().getContentResolver().update(newUri, cv, null, null);
            else
                newUri = getActivity().getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + retVal);
                if (retVal) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                    Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");

                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {

                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");
            }
        }
    }



    /**
     * Alarm version of the same steps, with the IS_ALARM flag and TYPE_ALARM tone. It is reached
     * with optionposition 2 from the menu, the permission callback or onResume.
     */
    private void setDefaultAlarm(SongModel songModel) {
        isResumefromSetting = false;
        ContentValues cv = new ContentValues();
        File dir;
// set mp3 to be available to all users and add it to our MediaStore.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    "Ringtones");
        } else {
            dir = getActivity().getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String songUrl = songModel.getSongUrl();
        String fileName = songUrl.substring(songUrl.lastIndexOf("/"), songUrl.length());
        if (fileName == null || fileName.equals("")) {
            fileName = songModel.getSongName() + ".mp3";
        }
        File destFile = new File(dir, fileName);
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream out = new FileOutputStream(destFile)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                destFile.delete();
                Constant.showAlertDialog(getActivity(), "Alert", "The song could not be copied");
                return;
            }
        }

        getActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        String[] projection = new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns._ID,MediaStore.Audio.Media.IS_ALARM};

        // A null cursor counts as no row: isExist stays false and uri null, so a new row is
        // inserted.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.MediaColumns.DATA + " = ?", new String[]{destFile.getAbsolutePath()}, null);
        Uri uri = null;
        boolean isExist=false;
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(BaseColumns._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int alramColumn= cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);

            while (cursor.moveToNext()) {
                String data = cursor.getString(dataColumn);

                uri = Uri.withAppendedPath(
                        MediaStore.Audio.Media.getContentUriForPath(data),
                        cursor.getString(idColumn));
                if (cursor.getString(alramColumn)!=null && cursor.getString(alramColumn).equals("1")){
                    isExist=true;
                }
            }
            cursor.close();
        }
        if (isExist){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + retVal);
                if (retVal) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri);
                    Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");

                } else {
                    // onResume maps optionposition 2 back to this method once access is granted.
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri);
                Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");

            }
        }else{
            // Insert it into the database
            cv.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
            cv.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            cv.put(MediaStore.MediaColumns.SIZE, destFile.length());
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // As in the other two methods, only this method's own tone flag is written, so an
            // update keeps the row's other tone flags.
            cv.put(MediaStore.Audio.Media.IS_ALARM, true);
            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri newUri = uri;
            if (newUri != null)
                getActivity().getContentResolver().update(newUri, cv, null, null);
            else
                newUri = getActivity().getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean retVal = android.provider.Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + retVal);
                if (retVal) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, newUri);
                    Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");

                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {

                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, newUri);
                Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");
            }

        }
    }

    /**
     * Answers the storage request made by selectItemOption or loadDataToView. optionposition
     * decides what a grant resumes: 0, 1 or 2 sets that tone for songModel, while -1 means no tone
     * was chosen yet and the favorites are loaded instead. A denial only prints a message and
     * nothing is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // An empty result array counts as denied; Android delivers one when the request is
                // interrupted.
                if (optionposition==1){
                    setDefaultNotice(songModel);
                }else  if (optionposition==2){
                    setDefaultAlarm(songModel);
                }else if (optionposition==0){
                    setDefaultRingtone(songModel);
                }else if (optionposition==-1){
                    try {
                        // Repeats the load in loadDataToView. Each load opens a new DatabaseHelper
                        // and replaces listSongs; the adapter is rebuilt only when the list is
                        // non-null.
                        listSongs = PlayerUtils.getAllFavoriteSongList(getActivity(), new DatabaseHelper(getActivity()));
                        if (listSongs != null)
                            adpter = new AllMusicAdapter(getActivity(), listSongs, this);

                        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
                        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);


                        allMusicRecycler_view.setAdapter(scaleAdapter);
                        // Seeds the shared play list with the favorites only if that list exists
                        // and is empty, so a list that already holds songs is left in place.
                        if (Constant.PLAY_LIST!=null && Constant.PLAY_LIST.size() == 0)
                            Constant.PLAY_LIST = listSongs;
                    } catch (Exception exp){exp.printStackTrace();}
                }

                System.out.println("Permission Granted......");

            } else {
                System.out.println("Permission not Granted.........");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewClicked(View v, final int position) {
        // Stores the tapped song before checking which view was hit, so the menu action and any
        // later permission or settings retry use it.
        songModel = listSongs.get(position);
        switch (v.getId()) {
            case R.id.relAllSongItem:
                System.out.println("All contoso on Click");
                // The index, the favorites list and the status string go into static fields of
                // PlayerMainActivity and Constant before setSongToPlayer is called on the
                // activity's static context, so that call runs with all three in place.
                PlayerMainActivity.play_position = position;

                Constant.PLAY_LIST = listSongs;
                PlayerMainActivity.status ="specific";
                PlayerMainActivity.context.setSongToPlayer();
                break;

            case R.id.imgOptionItem:
                // Anchored to the tapped option icon. position is final so the listener can pass
                // it to selectItemOption when an item is picked.
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.itemoption, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        selectItemOption(item.getItemId(), position);
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });

                popup.show();//showing popup menu

                break;

        }
    }
    /**
     * Fills the list with the favorites from the database and attaches the adapter, wrapped in
     * AlphaInAnimationAdapter and then ScaleInAnimationAdapter. On Android 6.0 and later it needs
     * storage permission: without it the method only asks, and onRequestPermissionsResult loads
     * the list only while optionposition is still -1. Any exception is printed and not rethrown.
     */
    public void loadDataToView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.isStoragePermissionGranted(getActivity())) {

                    listSongs = PlayerUtils.getAllFavoriteSongList(getActivity(), new DatabaseHelper(getActivity()));
                    if (listSongs != null)
                        adpter = new AllMusicAdapter(getActivity(), listSongs, this);

                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);


                    allMusicRecycler_view.setAdapter(scaleAdapter);
                    if (Constant.PLAY_LIST!=null && Constant.PLAY_LIST.size() == 0)
                        Constant.PLAY_LIST = listSongs;

                } else {
                    PermissionUtils
                            .requestPermissions(this,
                                    REQUEST_STORAGE_PERMISSION,
                                    PERMISSIONS_STORAGE);
                }
            } else {
                // Below Android 6.0 the load runs with no permission check, with the same steps as
                // above.
                listSongs = PlayerUtils.getAllFavoriteSongList(getActivity(), new DatabaseHelper(getActivity()));
                if (listSongs != null)
                    adpter = new AllMusicAdapter(getActivity(), listSongs, this);

                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
                ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);


                allMusicRecycler_view.setAdapter(scaleAdapter);
                if (Constant.PLAY_LIST!=null && Constant.PLAY_LIST.size() == 0)
                    Constant.PLAY_LIST = listSongs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
