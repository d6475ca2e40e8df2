/*
 * Shows the device's songs in a RecyclerView, plays a tapped song through the main activity, and
 * from each item's popup menu either shares the song or copies it into a tones folder and makes it
 * the default ringtone, notification or alarm sound. loadDataToView fetches the songs through
 * PlayerUtils into listSongs and hands them to an AllMusicAdapter wrapped in two animation
 * adapters. Taps come back to onViewClicked, which stores the tapped song in songModel and then
 * starts playback or opens the menu that selectItemOption handles. Each of the three tone setters
 * copies the file, asks the media scanner to scan it, looks up its media store row by path, flags
 * that row or inserts one, and then writes the system default once the app may modify system
 * settings. When storage permission or settings access is missing, optionposition, songModel and
 * isResumefromSetting hold the pending choice until onRequestPermissionsResult or onResume calls
 * the matching setter again.
 */
package com.tormerex.mp3musicplayer.fragmets;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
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
 * The adapter is built with this fragment as its OnViewClicked listener, so item and option-button
 * taps arrive in onViewClicked with the adapter position.
 */
public class AllMusicFragment extends Fragment implements OnViewClicked {
    RecyclerView allMusicRecycler_view;
    /**
     * Passed to PermissionUtils.requestPermissions whenever storage access is missing; the answer
     * comes back with request code REQUEST_STORAGE_PERMISSION.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The list from the most recent load. Adapter positions and menu positions index into it, so
     * it must be the list the current adapter was built from.
     */
    ArrayList<SongModel> listSongs;
    /**
     * Set to true just before the write-settings screen is opened, so the next onResume retries
     * the pending tone; each setter clears it on entry.
     */
    boolean isResumefromSetting = false;
    AllMusicAdapter adapter;
    /**
     * Pending menu choice: 0 ringtone, 1 notification, 2 alarm, -1 nothing chosen yet. Sharing
     * leaves it unchanged. onResume and onRequestPermissionsResult read it to decide what to
     * retry.
     */
    int optionposition=-1;
    /**
     * Song from the last tap in onViewClicked; retries after a permission or settings round trip
     * use this rather than a list position.
     */
    SongModel songModel;
    final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Passed unchanged to PlayerUtils.getAllSongList on every load; nothing in this class assigns
     * it.
     */
    int albumId=-1;
    /**
     * initializeView must run before loadDataToView, because loading sets the adapter on the
     * RecyclerView that initializeView looks up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.all_music_fragment, null);
        initializeView(view);
        loadDataToView();
        return view;
    }


    /**
     * On API 23 and up, songs load only if storage permission is already granted; otherwise the
     * request is made and the list loads later in onRequestPermissionsResult, where optionposition
     * is still -1. Below API 23 the permission comes with the install, so it loads directly. Any
     * exception is printed and swallowed, leaving the previous adapter in place.
     */
    public void loadDataToView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                    listSongs = PlayerUtils.getAllSongList(getActivity(),albumId);
                    // Each load builds a new adapter, so the list shown and filtered is the one
                    // just loaded, the same list that taps read.
                    if (listSongs!=null)
                        adapter= new AllMusicAdapter(getActivity(), listSongs,this);
                    // The RecyclerView gets the outer scale-in adapter, which wraps the alpha-in
                    // adapter, which wraps the song adapter. If listSongs came back null, the
                    // previous adapter is reused, or null on a first load.
                    AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
                    ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                    allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
                    // The shared play list is seeded only when it exists and is empty, so a queue
                    // that is already playing is kept; a null PLAY_LIST stays null.
                    if (Constant.PLAY_LIST!=null && Constant.PLAY_LIST.size()==0){
                        Constant.PLAY_LIST=listSongs;
                    }

                } else {
                    // The outcome arrives in onRequestPermissionsResult under request code 1.
                    PermissionUtils.requestPermissions(AllMusicFragment.this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                }
            }
            else {
                // Same steps as the API 23 branch, without the permission check.
                listSongs = PlayerUtils.getAllSongList(getActivity(),albumId);
                if (listSongs!=null)
                    adapter= new AllMusicAdapter(getActivity(), listSongs,this);
                AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
                ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
                if (Constant.PLAY_LIST!=null && Constant.PLAY_LIST.size()==0){
                    Constant.PLAY_LIST=listSongs;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Sets up a vertical linear list; the adapter is attached later by loadDataToView.
     */
    private void initializeView(View view) {
        allMusicRecycler_view = view.findViewById(R.id.allMusicRecycler_view);
        allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    /**
     * Passes the search text, trimmed of outer spaces, to the adapter's filter: "  love " filters
     * by "love". Before any load has built an adapter, the text is ignored.
     */
    public void setEditTextVisibility(String string) {
        if (adapter != null) {
            adapter.filter(string.trim());
        }
    }

    @Override
    public void onResume() {
        // Runs the retry only after a setter opened the write-settings screen. optionposition 1
        // retries the notification tone and 2 the alarm tone, and any other value, including 0,
        // retries the ringtone. The setter clears isResumefromSetting on entry, so it sets the
        // flag again only if it reopens settings.
        super.onResume();

        if (isResumefromSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(getActivity());
            Log.d("setting", "Resume Can Write Settings: " + canWrite);
            if (canWrite) {
                if (optionposition==1)
                    setDefaultNotice(songModel);
                else if (optionposition==2)
                    setDefaultAlarm(songModel);
                else
                    setDefaultRingtone(songModel);
            } else {
                // One retry for each trip to settings: later resumes leave the tone alone.
                isResumefromSetting = false;
                Constant.showAlertDialog(getActivity(), "Alert", "Please do setting try properly to set tone");
            }
        }
    }

    @Override
    public void onPause() {
        // Adds nothing to the base pause; the pending tone state stays in the fields until
        // onResume.
        super.onPause();
    }

    /**
     * Maps the menu id to optionposition and its setter, passing listSongs.get(position). If
     * permission is missing, only the request is made; onRequestPermissionsResult then replays the
     * choice with songModel, which onViewClicked set to the same item. Sharing skips the
     * permission check and optionposition.
     */
    void selectItemOption(int menuId, int position) {
        switch (menuId) {
            case R.id.action_defautRingtone: {
                optionposition=0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                        setDefaultRingtone(listSongs.get(position));
                    } else {
                        PermissionUtils.requestPermissions(AllMusicFragment.this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultRingtone(listSongs.get(position));
                }
            }
            break;
            case R.id.action_notif: {
                optionposition=1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                        setDefaultNotice(listSongs.get(position));
                    } else {
                        PermissionUtils.requestPermissions(AllMusicFragment.this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultNotice(listSongs.get(position));
                }

            }
            break;
            case R.id.action_alram:{
                optionposition=2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(getActivity())) {
                        setDefaultAlarm(listSongs.get(position));
                    } else {
                        PermissionUtils.requestPermissions(AllMusicFragment.this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultAlarm(listSongs.get(position));
                }
            }
            break;
            case R.id.action_share:
                shareImageUri(listSongs.get(position).getSongUrl());
                break;
        }
    }


    /**
     * Worked example for the copy's name: for the song path "/storage/emulated/0/Music/song.mp3",
     * lastIndexOf("/") finds the last slash and substring keeps "/song.mp3". File(dir,
     * "/song.mp3") then resolves to dir/song.mp3.
     */
    private void setDefaultRingtone(SongModel songModel) {
        isResumefromSetting = false;
        ContentValues values = new ContentValues();
        File dir;
        // if there is a sd card then save in the external memory
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Copies go to a "Ringtones" folder at the external storage root; without mounted
            // storage they go to the app's cache folder.
            dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            dir = getActivity().getCacheDir();
        }
        // mkdirs also creates any missing parent folders.
        if (!dir.exists())
            dir.mkdirs();

        String absoltePath = songModel.getSongUrl();
        String filePath = absoltePath.substring(absoltePath.lastIndexOf("/"), absoltePath.length());
        if (filePath == null || filePath.equals(""))
            filePath = songModel.getSongName() + ".mp3";
        File dest = new File(dir, filePath);

        // An existing copy with the same name is reused as is and is not overwritten.
        if (!dest.exists()) {
            try {
                // A failed createNewFile is only logged, because the FileOutputStream below opens
                // or creates dest itself.
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Copies in 1024-byte chunks until read reports the end of the stream. The
            // try-with-resources closes both streams on success and on failure.
            try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream out = new FileOutputStream(dest)) {

                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                dest.delete();
                Constant.showAlertDialog(getActivity(), "Alert", "The song could not be copied");
                return;
            }
        }

        // The broadcast names the copy, so the media scanner picks it up.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        // IS_RINGTONE is read so that a row already flagged as a ringtone can be reused as is.
        String[] STAR = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.Audio.AudioColumns.IS_RINGTONE};
        // Exact match on DATA, as in the notification and alarm setters: only dest's own row
        // counts.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STAR,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{dest.getAbsolutePath()}, null);

        Uri uri = null;
        boolean isFound = false;
        if (cursor != null) {
            // Column indexes are looked up once per cursor, not once per row.
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int fileIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int isRingToneIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE);
            String file = null;

            // The media store keeps one row for each path. A row for the file that lacks the flag
            // counts as not found, and gets the flag below.
            while (cursor.moveToNext()) {
                file = cursor.getString(fileIndex);
                String isRingToneStatus=null;
                if (cursor.getString(isRingToneIndex)!=null)
                    isRingToneStatus=cursor.getString(isRingToneIndex);
                // Appends the row's _ID to the audio content uri that getContentUriForPath chooses
                // for the file's path; for _ID 42 the result is that uri followed by "/42". The
                // uri from the last row is kept, whether or not the row is flagged.
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(file), cursor.getString(idIndex));
                // The flag is read as text, and only "1" counts as set; a null value counts as not
                // set.
                if (isRingToneStatus!=null && isRingToneStatus.equals("1")){
                    isFound=true;
                }

            }
            cursor.close();
        }

        // A row already flagged needs no database write, only the system setting.
        if (isFound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 on, changing a default tone requires the user to grant the app
                // permission to modify system settings.
                boolean canWrite = Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + canWrite);
                if (canWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri);
                    Constant.showAlertDialog(getActivity(),"Success","Rington ton set successfully");
                } else {
                    // Set before the settings screen opens, so onResume knows to retry when the
                    // user comes back.
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    // NEW_TASK lets the settings screen open as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri);
        }

        else {
            // Registers the copied file as an audio row, flagged as a ringtone and not as
            // music, so it appears in tone pickers rather than in the song list.
            values.put(MediaStore.MediaColumns.DATA, dest.getAbsolutePath());
            // The title shown in tone pickers comes from the song's name, not from the file name.
            values.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            // Size is read from the finished copy, so it is that file's byte count.
            values.put(MediaStore.MediaColumns.SIZE, dest.length());
            // The copy is always labelled audio/mp3, whatever the source format.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri uri2 = uri;
            // update keeps uri2 pointing at the existing row. insert returns the new row's uri,
            // which can be null if the insert fails.
            if (uri2 != null)
                getActivity().getContentResolver().update(uri2, values, null, null);
            else
                uri2 = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The same write-settings gate as the already-flagged branch, applied to the row just
            // written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + canWrite);
                if (canWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri2);
                    Constant.showAlertDialog(getActivity(),"Success","Rington ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else{
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri2);
                Constant.showAlertDialog(getActivity(),"Success","Rington ton set successfully");
            }
        }
    }

    /**
     * Same copy, scan, query and flag steps as setDefaultRingtone, but it reads and sets
     * IS_NOTIFICATION and writes the TYPE_NOTIFICATION default. Its success dialog shows on every
     * path that sets the tone.
     */
    private void setDefaultNotice(SongModel songModel) {
        isResumefromSetting = false;
        ContentValues values = new ContentValues();
        File dir;
        // if there is a sd card then save in the external memory
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            dir = getActivity().getCacheDir();
        }
        if (!dir.exists())
            dir.mkdirs();

        String absoltePath = songModel.getSongUrl();
        String filePath = absoltePath.substring(absoltePath.lastIndexOf("/"), absoltePath.length());
        if (filePath == null || filePath.equals(""))
            filePath = songModel.getSongName() + ".mp3";
        File dest = new File(dir, filePath);

        // An existing file at dest is reused without copying, so a copy made earlier for another
        // tone type serves here too.
        if (!dest.exists()) {
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream out = new FileOutputStream(dest)) {

                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                dest.delete();
                Constant.showAlertDialog(getActivity(), "Alert", "The song could not be copied");
                return;
            }
        }

        // The scan request comes before the query, so the query can find a row the scanner has
        // already added.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        // IS_NOTIFICATION is read so that a row already flagged as a notification sound can be
        // reused.
        String[] STAR = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.Audio.AudioColumns.IS_NOTIFICATION};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STAR,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{dest.getAbsolutePath()}, null);

        Uri uri = null;
        boolean isFound = false;

        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int fileIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int isNotificationIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);

            String file = null;

            while (cursor.moveToNext()) {
                file = cursor.getString(fileIndex);
                String isNotificationStatus=null;
                if (cursor.getString(isNotificationIndex)!=null)
                    isNotificationStatus=cursor.getString(isNotificationIndex);
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(file), cursor.getString(idIndex));
                // Only the text "1" marks the row as already a notification sound.
                if (isNotificationStatus!=null && isNotificationStatus.equals("1")){
                    isFound=true;
                }
            }
            cursor.close();
        }

        // A row already flagged needs only the system default to be written.
        if (isFound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + canWrite);
                if (canWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri);
                    Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");
                } else {
                    // Lets the next onResume retry with optionposition 1 once the user has granted
                    // settings access.
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri);
                Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");
            }
        }

        else {
            // The copy's row is marked as a notification sound and not as music.
            values.put(MediaStore.MediaColumns.DATA, dest.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            values.put(MediaStore.MediaColumns.SIZE, dest.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Setting only IS_NOTIFICATION leaves the other tone flags as they were on an updated
            // row.
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri uri2 = uri;
            if (uri2 != null)
                getActivity().getContentResolver().update(uri2, values, null, null);
            else
                uri2 = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Same write-settings gate as above before the notification default is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + canWrite);
                if (canWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri2);
                    Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else{
                // Below API 23 no settings permission is needed, so the default is written at
                // once.
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri2);
                Constant.showAlertDialog(getActivity(),"Success","Notification ton set successfully");
            }
        }
    }

    /**
     * Same copy, scan, query and flag steps as setDefaultRingtone, but it reads and sets IS_ALARM
     * and writes the TYPE_ALARM default.
     */
    private void setDefaultAlarm(SongModel songModel) {
        isResumefromSetting = false;
        ContentValues values = new ContentValues();
        File dir;
        // if there is a sd card then save in the external memory
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            dir = getActivity().getCacheDir();
        }
        if (!dir.exists())
            dir.mkdirs();

        String absoltePath = songModel.getSongUrl();
        String filePath = absoltePath.substring(absoltePath.lastIndexOf("/"), absoltePath.length());
        if (filePath == null || filePath.equals(""))
            filePath = songModel.getSongName() + ".mp3";
        File dest = new File(dir, filePath);

        // A copy already at dest, perhaps made for another tone type, is used without copying
        // again.
        if (!dest.exists()) {
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream out = new FileOutputStream(dest)) {

                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                dest.delete();
                Constant.showAlertDialog(getActivity(), "Alert", "The song could not be copied");
                return;
            }
        }

        // Asks the media scanner to scan the copy before it is looked up by path.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        // IS_ALARM is read so that a row already flagged as an alarm sound can be reused.
        String[] STAR = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.Audio.AudioColumns.IS_ALARM};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STAR,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{dest.getAbsolutePath()}, null);

        Uri uri = null;
        boolean isFound = false;

        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int fileIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // Index of the alarm flag, read on each row below.
            int isAlarmIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns. IS_ALARM);

            String file = null;

            while (cursor.moveToNext()) {
                file = cursor.getString(fileIndex);
                String isAlarmStatus=null;
                if (cursor.getString(isAlarmIndex)!=null)
                    isAlarmStatus=cursor.getString(isAlarmIndex);
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(file), cursor.getString(idIndex));
                // Only the text "1" counts as the alarm flag being set.
                if (isAlarmStatus!=null && isAlarmStatus.equals("1")){
                    isFound=true;
                }
            }
            cursor.close();
        }

        // A row already flagged skips the database write.
        if (isFound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + canWrite);
                if (canWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri);
                    Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");
                } else {
                    // Lets onResume retry with optionposition 2 after the user returns from
                    // settings.
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri);
                Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");
            }
        } else {
            // The row written for the copy is flagged as an alarm sound and not as music.
            values.put(MediaStore.MediaColumns.DATA, dest.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            values.put(MediaStore.MediaColumns.SIZE, dest.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri uri2 = uri;
            if (uri2 != null)
                getActivity().getContentResolver().update(uri2, values, null, null);
            else
                uri2 = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Same write-settings gate before the alarm default is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                Log.d("setting", "Can Write Settings: " + canWrite);
                if (canWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri2);
                    Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else{
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri2);
                Constant.showAlertDialog(getActivity(),"Success","Alarm ton set successfully");
            }
        }
    }

    /**
     * Only grantResults[0], the answer for the first permission requested, decides the outcome; an
     * empty array, as when the request is cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:

                boolean isPermissionGranted = (grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isPermissionGranted) {
                    // Replays the pending choice with songModel. optionposition -1 means the
                    // request came from loadDataToView, so the list is loaded here instead.
                    if (optionposition==1)
                        setDefaultNotice(songModel);
                    else if (optionposition==2)
                        setDefaultAlarm(songModel);
                    else if (optionposition==0)
                        setDefaultRingtone(songModel);
                    else if (optionposition==-1) {
                        try {
                            // Repeats loadDataToView's steps without the permission check, since
                            // the permission was just granted.
                            listSongs = PlayerUtils.getAllSongList(getActivity(), albumId);
                            if (listSongs != null)
                                adapter = new AllMusicAdapter(getActivity(), listSongs, this);
                            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
                            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                            allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
                            if (Constant.PLAY_LIST!=null && Constant.PLAY_LIST.size()==0){
                                Constant.PLAY_LIST=listSongs;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The only feedback on a grant is this console line; the user sees none.
                    System.out.println("Permission Granted......");
                }
                else {
                    // On denial nothing loads or changes, and the next loadDataToView or menu
                    // choice asks again.
                    System.out.println("Permission not Granted.........");
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // Shares the song file; if no uri can be built the chooser is still shown without a stream
    private void shareImageUri(String path){
        Uri uri = null;
        File file = new File(path);
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // The FileProvider authority is the app's package name; getUriForFile throws if
                // the file is not under a path configured for that authority. The catch then
                // leaves uri null.
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
            } else{
                uri = Uri.fromFile(file);
            }
        }catch (Exception e){ e.printStackTrace(); }
        finally {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK allows the chooser to start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The type is always audio/mp3, so receivers are offered the file as MP3 audio.
            intent.setType("audio/mp3");
            startActivity(Intent.createChooser(intent, "Share via..."));
        }
    }

    @Override
    public void onViewClicked(View view, int position) {
        // The song is stored before dispatch, so a later permission or settings retry acts on the
        // item that was tapped.
        songModel=listSongs.get(position);
        switch (view.getId()){
            case R.id.relAllSongItem:
                System.out.println("All acmeapps on Click");
                // Play position, play list and status are set before setSongToPlayer, and it is
                // called through the activity's static context, so it starts from this list at
                // this index.
                PlayerMainActivity.play_position = position;
                Constant.PLAY_LIST=listSongs;
                PlayerMainActivity.status = "specific";
                PlayerMainActivity.context.setSongToPlayer();
                break;
            case R.id.imgOptionItem:
                // The popup is anchored to the tapped option button.
                PopupMenu popup = new PopupMenu(getActivity(), view);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.itemoption, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position passed to onViewClicked is captured here, so the menu
                        // choice applies to the same item.
                        selectItemOption(item.getItemId(), position);
                        return true;
                    }
                });

                popup.show();
                break;
        }
    }



}
