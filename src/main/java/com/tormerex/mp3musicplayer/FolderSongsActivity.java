/*
 * Shows the entries of one folder, passed in the intent as a FolderModel under "folder", as a
 * searchable list, and lets the user play, share or set an entry as the default ringtone,
 * notification or alarm tone. onCreate builds the folder path, lists the directory into listSongs
 * and gives an AllMusicAdapter, wrapped in two animation adapters, to the RecyclerView. The search
 * field sends its text to the adapter's filter. A row tap hands listSongs and the position to
 * PlayerMainActivity, and the option menu goes through selectItemOption to one of three setters
 * that copy the file, flag its media store row and call RingtoneManager. The fields songModel,
 * optionposition and isResumefromSetting let onRequestPermissionsResult and onResume rerun the
 * chosen setter after a permission grant or a return from the write-settings screen.
 */
package com.tormerex.mp3musicplayer;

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
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.adapters.AllMusicAdapter;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.FolderModel;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.OnViewClicked;
import com.tormerex.mp3musicplayer.utils.PermissionUtils;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements OnViewClicked and passes itself to AllMusicAdapter, so taps on a row or its option
 * button come back to onViewClicked with a position into listSongs.
 */
public class FolderSongsActivity extends AppCompatActivity implements OnViewClicked {
    LinearLayout linAds;
    ImageView imgBack;
    ImageView imgFolderSkin;
    TextView txtFolderTitle;
    RecyclerView allMusicRecycler_view;
    /**
     * Created at most once; the search watcher calls filter on this inner adapter, not on the
     * animation wrappers that the RecyclerView holds.
     */
    AllMusicAdapter adpter;
    /**
     * The folder's entries in the order listFiles returned them; adapter positions index into it,
     * and onViewClicked publishes this same list object as Constant.PLAY_LIST.
     */
    ArrayList<SongModel> listSongs;
    /**
     * Requested together under REQUEST_STORAGE_PERMISSION, but onRequestPermissionsResult decides
     * on the first grant result alone, the read permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The song last tapped in onViewClicked; the permission-result and resume paths pass it to the
     * tone setters, so it matches the position that selectItemOption received for the same tap.
     */
    SongModel songModel;
    RelativeLayout relSearchBar;
    ImageView imgSearchIcon;
    ImageView imgSearchRemove;
    EditText edtFolderSearchSong;
    /**
     * Read from the "folder" extra; when it is absent, folderPath stays null and the list comes
     * out empty.
     */
    FolderModel forlderModel;
    /**
     * Directory whose entries are listed, ending in "/"; it is set before getSongListFromFolder
     * reads it.
     */
    String folderPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws, so this
        // order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.folder_songs_activity);
            // Views are bound first because the title and RecyclerView are used just below; this
            // also starts the skin load.
            initializeView();
        forlderModel =(FolderModel) getIntent().getSerializableExtra("folder");
         if(forlderModel!=null){
             // The two parts are joined with no separator between them, so "/storage/emulated/0/"
             // and "Music" give "/storage/emulated/0/Music/".
             folderPath = forlderModel.getRootFolderPath() + forlderModel.getRootFolderName() + "/";
            txtFolderTitle.setText(forlderModel.getRootFolderName());
        }
        else {
            // With no folder the title is generic, and getSongListFromFolder returns an empty list
            // because folderPath is null.
            txtFolderTitle.setText("Folder Songs");
        }
        try {
            // From Android 6 storage is a runtime permission. Without it, the list is built later
            // in onRequestPermissionsResult, where optionposition still holds its initial -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.isStoragePermissionGranted(FolderSongsActivity.this)) {
                    listSongs = getSongListFromFolder();
                    try {
                        // A failure here is only printed and does not stop the folder list from
                        // being shown.
                        PlayerUtils.getPlaylist(FolderSongsActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // getSongListFromFolder never returns null, so this always creates the adapter
                    // on the first pass; the null check on adpter keeps one adapter for the
                    // activity.
                    if (adpter == null) {
                        if (listSongs != null)
                            adpter = new AllMusicAdapter(FolderSongsActivity.this, listSongs, FolderSongsActivity.this);
                    }
                    // The adapter is wrapped twice, and only the outer wrapper is set on the
                    // RecyclerView.
                    AlphaInAnimationAdapter alphaInAnimationAdapter =  new AlphaInAnimationAdapter(adpter);
                    ScaleInAnimationAdapter scaleInAnimationAdapter =  new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                    allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
                }
                else {

                    // The answer arrives in onRequestPermissionsResult, which loads the list once
                    // the grant succeeds.
                    PermissionUtils.requestPermissions(FolderSongsActivity.this,
                            REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                }
            }
            else {
                // Below Android 6 storage permissions are granted at install, so the list is
                // loaded directly.
                listSongs = getSongListFromFolder();
                try {
                    PlayerUtils.getPlaylist(FolderSongsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adpter == null) {
                    if (listSongs != null)
                        adpter = new AllMusicAdapter(FolderSongsActivity.this, listSongs, FolderSongsActivity.this);
                }
                AlphaInAnimationAdapter alphaInAnimationAdapter =  new AlphaInAnimationAdapter(adpter);
                ScaleInAnimationAdapter scaleInAnimationAdapter =  new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
            }
        } catch (Exception e) {
            // Any failure in listing or adapter setup is only printed, so the listeners below are
            // still attached even if no adapter was set.
            e.printStackTrace();
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchBar();
            }
        });
        imgSearchRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchBar();
            }
        });
        edtFolderSearchSong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adpter != null) {
                    // Each keystroke filters on the trimmed text, so a query of only spaces acts
                    // as an empty query.
                    adpter.filter(charSequence.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Called last, after the views are bound, because it adds the banner to linAds.
        addBannnerAdsAdmob();
    }
    /**
     * Stays null until addBannnerAdsAdmob finds a connection; onResume, onPause and onDestroy
     * forward to it only when it is set.
     */
    AdView mAdViewAdmob;
    void hideSearchBar(){
        // Clearing the text first fires the watcher with an empty query, so the adapter is
        // refiltered before the bar is hidden.
        edtFolderSearchSong.setText("");
        relSearchBar.setVisibility(View.GONE);
    }
    void showSearchBar(){
        relSearchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views by id and gives the RecyclerView a vertical linear layout before any adapter
     * is set.
     */
    private void initializeView() {
        linAds=findViewById(R.id.linAds);
        imgBack = findViewById(R.id.imgBack);
        imgFolderSkin=findViewById(R.id.imgFolderSkin);
        txtFolderTitle = findViewById(R.id.txtFolderTitle);
        allMusicRecycler_view = findViewById(R.id.allMusicRecycler_view);
        allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(this));
        relSearchBar=findViewById(R.id.relSearchBar);
        imgSearchIcon=findViewById(R.id.imgSearchIcon);
        imgSearchRemove=findViewById(R.id.imgSearchRemove);
        edtFolderSearchSong=findViewById(R.id.edtFolderSearchSong);
        // Runs during onCreate, so the skin is requested as soon as the view exists.
        loadPlayerSkin();

    }
    /**
     * Builds a fresh list on each call and returns it empty when folderPath is unset, is not an
     * existing directory, or cannot be read.
     */
    ArrayList<SongModel> getSongListFromFolder(){
        ArrayList<SongModel> listSongs=new ArrayList<>();
        if(folderPath!=null&&!folderPath.equals("")){
          File file=new File(folderPath);
          if(file.exists()&&file.isDirectory()){
              // listFiles returns null if the directory cannot be read, which gives an empty list.
              File[] children = file.listFiles();
              SongModel songModel;

              for (int i=0;children != null && i<children.length; i++){
                  // Each entry, including subdirectories, becomes one SongModel; its absolute path
                  // goes into both the URL, which playback and the tone setters read, and the
                  // artist field.
                  songModel=new SongModel();
                  songModel.setSongName(children[i].getName());
                  songModel.setSongArtistName(children[i].getAbsolutePath());
                  songModel.setSongUrl(children[i].getAbsolutePath());
                  listSongs.add(songModel);
              }

          }
        }
        return  listSongs;
    }
    /**
     * Used by both the first listing request and the tone requests; onRequestPermissionsResult
     * tells them apart by optionposition.
     */
    final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Runs the popup menu action for the row at position. The tone actions record their type in
     * optionposition before the permission check, so a later grant or resume can rerun the same
     * setter.
     */
    void selectItemOption(int itemId, int position) {
        switch (itemId) {
            case R.id.action_defautRingtone:
                // Stored before the permission check because onRequestPermissionsResult and
                // onResume read it to pick the setter.
                optionposition = 0;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(FolderSongsActivity.this))
                        setDefaultRingtone(listSongs.get(position));
                    else {
                        PermissionUtils.requestPermissions(FolderSongsActivity.this,
                                REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                }
                else {
                    setDefaultRingtone(listSongs.get(position));
                }
                break;
            case R.id.action_alram:
                optionposition = 2;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(FolderSongsActivity.this))
                        setDefaultAlarm(listSongs.get(position));
                    else {
                        PermissionUtils.requestPermissions(FolderSongsActivity.this,
                                REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                }
                else {
                    setDefaultAlarm(listSongs.get(position));
                }
                break;
            case R.id.action_notif:
                optionposition = 1;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(FolderSongsActivity.this))
                        setDefaultNotice(listSongs.get(position));
                    else {
                        PermissionUtils.requestPermissions(FolderSongsActivity.this,
                                REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                }
                else {
                    setDefaultNotice(listSongs.get(position));
                }
                break;
            case R.id.action_share: {
                // The song URL is the absolute path stored by getSongListFromFolder.
                File file =new File(listSongs.get(position).getSongUrl());
                Uri uri = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android 6 a content URI is built, with this app's package name as
                        // the FileProvider authority, instead of a file URI.
                        uri = FileProvider.getUriForFile(this, getPackageName(), file);
                    }
                    else {
                        uri = Uri.fromFile(file);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // shares the file, or an empty stream when no uri could be made
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // Lets the chooser start even when the context is not an activity task.
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("audio/mp3");
                    Intent shareIntent = Intent.createChooser(share, "Share via...");
                    startActivity(shareIntent);
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * True only while the user has been sent to the write-settings screen by a setter; onResume
     * reruns the setter once when it sees it.
     */
    boolean isResumefromSetting = false;

    /**
     * Copies the song into a Ringtones folder, makes sure its media store row has the ringtone
     * flag, and sets that row as the default ringtone. Where the settings permission is missing,
     * the user is sent to grant it instead.
     */
    private void setDefaultRingtone(SongModel model) {
        // Cleared at the start, so a rerun from onResume that succeeds does not trigger again on
        // the next resume.
        isResumefromSetting = false;
        final ContentValues values = new ContentValues();
        File dir = null;
        // The shared Ringtones folder is used when external storage is mounted; otherwise the copy
        // goes to the app's cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(android.os.Environment.getExternalStorageDirectory(), "Ringtones");
        } else
            dir = getCacheDir();
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if it fails, the copy below fails and the catch
            // deletes the file and reports the error.
            dir.mkdirs();
        }
        String name = model.getSongUrl();
        // The name keeps its leading slash: "/storage/Music/song.mp3" gives "/song.mp3", and new
        // File(dir, name) joins it under dir as dir/song.mp3.
        name = name.substring(name.lastIndexOf("/"), name.length());
        if (name == null || name.equals("")) {
            name = model.getSongName() + ".mp3";
        }
        File f = new File(dir, name);
        // A file already at dir/name is kept as it is and nothing is copied, so running the setter
        // again goes straight to the media store step.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream in = new FileInputStream(new File(model.getSongUrl()));
                 OutputStream out = new FileOutputStream(f)) {
                // Copies in 1024-byte blocks until read returns -1 at the end of the stream; the
                // try-with-resources closes both streams.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception ex) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                f.delete();
                Constant.showAlertDialog(FolderSongsActivity.this, "Alert", "The song could not be copied");
                return;
            }
        }
        // The broadcast names the copy, so the media scanner picks it up.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

        // Only the path, the id and this tone's flag column are read.
        String[] data = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_RINGTONE};

        Uri uri = null;
        boolean isRingotne = false;
        // Exact match on DATA, as in the notification and alarm setters: only f's own row counts.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data, MediaStore.Audio.Media.DATA + " = ?", new String[]{f.getAbsolutePath()}, null);
        // A null cursor leaves uri null and the flag false, so the code below inserts a new row.
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int ringtone = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
            while (cursor.moveToNext()) {
                // Get values
                final String data1 = cursor.getString(dataColumn);
                // The media store keeps one row for each path. A row for the file whose flag is not
                // the exact text "1" counts as not found, and gets the flag below.
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(data1), cursor.getString(idColumn));
                if (cursor.getString(ringtone) != null && cursor.getString(ringtone).equals("1")) {
                    isRingotne = true;
                }
            }

            // If more than one row matched, uri holds the last one, and the flag is true if any
            // row had it.
            cursor.close();
        }
        // An already flagged row is used as it is, so its values are not rewritten.
        if (isRingotne) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6, changing system tones needs the separate write-settings
                // permission, which is checked here each time.
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + isOk);
                if (isOk) {

                    RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
                    Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Rington ton set successfully");

                } else {
                    // Marks the trip to settings so onResume can call this setter again;
                    // optionposition and songModel still name this song.
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else
                RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
        } else {
            // The copy is not yet indexed as a ringtone, so its row is written with the ringtone
            // flag on and the music flag off, keeping it out of music listings.
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getSongName());
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Together with the music flag this marks the row as a ringtone.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri newUri = uri;
            if (newUri != null)
                FolderSongsActivity.this.getContentResolver().update(newUri, values, null, null);
            else
                newUri = FolderSongsActivity.this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The settings check and grant trip are the same as in the flagged branch, but use
            // newUri from the update or insert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + isOk);

                if (isOk) {

                    // If insert returned null, newUri is null here, and that null is what is
                    // passed as the tone.
                    RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                    Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Rington ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Rington ton set successfully");
            }
        }
    }

    /**
     * Follows the same steps as setDefaultRingtone, including the copy, broadcast and exact-path
     * lookup, but uses IS_NOTIFICATION, TYPE_NOTIFICATION and notification messages.
     */
    private void setDefaultNotice(SongModel model) {
        isResumefromSetting = false;
        final ContentValues values = new ContentValues();
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(android.os.Environment.getExternalStorageDirectory(), "Ringtones");
        } else
            dir = getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = model.getSongUrl();
        name = name.substring(name.lastIndexOf("/"), name.length());
        if (name == null || name.equals("")) {
            name = model.getSongName() + ".mp3";
        }
        File f = new File(dir, name);
        // An existing copy at the same path, for example one made earlier as a ringtone, is reused
        // without copying again.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream in = new FileInputStream(new File(model.getSongUrl()));
                 OutputStream out = new FileOutputStream(f)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception ex) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                f.delete();
                Constant.showAlertDialog(FolderSongsActivity.this, "Alert", "The song could not be copied");
                return;
            }
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

        String[] data = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_NOTIFICATION};
        Uri uri = null;
        boolean isRingotne = false;
        // Like the ringtone lookup, this one needs an exact path match.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data, MediaStore.Audio.Media.DATA + " = ?", new String[]{f.getAbsolutePath()}, null);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            // In this setter the variable named ringtone holds the IS_NOTIFICATION column index.
            int ringtone = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);
            while (cursor.moveToNext()) {
                // Get values
                final String data1 = cursor.getString(dataColumn);
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(data1), cursor.getString(idColumn));
                if (cursor.getString(ringtone) != null && cursor.getString(ringtone).equals("1")) {
                    isRingotne = true;
                }

            }


            cursor.close();
        }
        // Already flagged as a notification, so only the default is set; the below-Android-6
        // branch also shows the success dialog.
        if (isRingotne) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + isOk);
                if (isOk) {
                    RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
                    Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Notification ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
                Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Notification ton set successfully");
            }
        } else {
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getSongName());
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Only the notification and music flags are written; IS_RINGTONE and IS_ALARM keep
            // whatever value the row already had.
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri newUri = uri;
            if (newUri != null)
                FolderSongsActivity.this.getContentResolver().update(newUri, values, null, null);
            else
                newUri = FolderSongsActivity.this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + isOk);
                if (isOk) {
                    RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                    Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Notification ton set successfully");
                } else {
                    // onResume sees optionposition 1 and calls this setter again.
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Notification ton set successfully");
            }
        }
    }


    /**
     * Follows the same steps as setDefaultRingtone, but with IS_ALARM, TYPE_ALARM and alarm
     * messages. The copy is shared with the other two setters when the file name matches.
     */
    private void setDefaultAlarm(SongModel model) {
        isResumefromSetting = false;
        final ContentValues values = new ContentValues();
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(android.os.Environment.getExternalStorageDirectory(), "Ringtones");
        } else
            dir = getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = model.getSongUrl();
        name = name.substring(name.lastIndexOf("/"), name.length());
        if (name == null || name.equals("")) {
            name = model.getSongName() + ".mp3";
        }
        File f = new File(dir, name);
        // Because the path depends only on the source file name, a copy made earlier by either of
        // the other setters is found here and reused.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream in = new FileInputStream(new File(model.getSongUrl()));
                 OutputStream out = new FileOutputStream(f)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception ex) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                f.delete();
                Constant.showAlertDialog(FolderSongsActivity.this, "Alert", "The song could not be copied");
                return;
            }
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
        String[] data = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_ALARM};
        Uri uri = null;
        boolean isRingotne = false;
        // Like the ringtone lookup, this one needs an exact path match.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data, MediaStore.Audio.Media.DATA + " = ?", new String[]{f.getAbsolutePath()}, null);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            // In this setter the variable named ringtone holds the IS_ALARM column index.
            int ringtone = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
            while (cursor.moveToNext()) {

                // Get values
                final String data1 = cursor.getString(dataColumn);
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(data1), cursor.getString(idColumn));
                if (cursor.getString(ringtone) != null && cursor.getString(ringtone).equals("1")) {
                    isRingotne = true;
                }
            }
            cursor.close();
        }
        if (isRingotne) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + isOk);

                if (isOk) {
                    RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_ALARM, uri);
                    Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Alarm ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_ALARM, uri);
                Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Alarm ton set successfully");
            }
        } else {
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getSongName());
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The order of the puts does not matter; ContentValues is a map, so both flags are
            // written together.
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            Uri newUri = uri;
            if (newUri != null)
                FolderSongsActivity.this.getContentResolver().update(newUri, values, null, null);
            else
                newUri = FolderSongsActivity.this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + isOk);

                if (isOk) {
                    RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_ALARM, newUri);
                    Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Alarm ton set successfully");
                } else {
                    // onResume sees optionposition 2 and calls this setter again.
                    isResumefromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                RingtoneManager.setActualDefaultRingtoneUri(FolderSongsActivity.this, RingtoneManager.TYPE_ALARM, newUri);
                Constant.showAlertDialog(FolderSongsActivity.this, "Success", "Alarm ton set successfully");
            }

        }

    }

    int optionposition = -1; // 0 ringtone, 1 notification, 2 alarm, -1 initial storage permission

    /**
     * Handles the storage request for both the first listing and the tone actions; optionposition
     * says which one is waiting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // An empty result array, which happens when the request is cancelled, counts as a
                // refusal.
                boolean isPermission = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (isPermission) {
                    // The setters reuse songModel, which onViewClicked set for the same tap that
                    // chose the option.
                    if (optionposition == 1) {
                        setDefaultNotice(songModel);
                    } else if (optionposition == 2) {
                        setDefaultAlarm(songModel);
                    } else if (optionposition == 0) {
                        setDefaultRingtone(songModel);
                    } else if (optionposition == -1) {

                        try {

                            // After the first grant the list is this folder's files, as in
                            // onCreate.
                            listSongs = getSongListFromFolder();
                            if (adpter == null) {
                                if (listSongs != null)
                                    adpter = new AllMusicAdapter(FolderSongsActivity.this, listSongs, FolderSongsActivity.this);

                            }
                            AlphaInAnimationAdapter alphaInAnimationAdapter =  new AlphaInAnimationAdapter(adpter);
                            ScaleInAnimationAdapter scaleInAnimationAdapter =  new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                            allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);


                            // The global playlist is seeded with this folder only when it exists
                            // and is empty, so a queue that is already playing is left alone.
                            if (Constant.PLAY_LIST != null && Constant.PLAY_LIST.size() == 0)
                                Constant.PLAY_LIST = listSongs;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println("Permission Granted......");
                } else {
                    // A refusal leaves the list empty and the tone unset, with no message shown to
                    // the user.
                    System.out.println("Permission not Granted.........");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Handles taps sent back by the adapter. The position indexes listSongs directly, so it has to
     * refer to the same list the adapter shows.
     */
    @Override
    public void onViewClicked(final View v, int position) {
        // Stored for every tap type so a later permission grant or settings return can reach the
        // same song.
        songModel = listSongs.get(position);
        switch (v.getId()) {
            case R.id.relAllSongItem:
                System.out.println("All acmeapps on Click");
                // The player reads these static fields; the list is shared by reference, and
                // status "specific" goes with the chosen position.
                PlayerMainActivity.play_position = position;
                Constant.PLAY_LIST = listSongs;
                PlayerMainActivity.status = "specific";
                // Relies on PlayerMainActivity.context being set, because the call goes through
                // that static field.
                PlayerMainActivity.context.setSongToPlayer();

                break;
            case R.id.imgOptionItem: {
                // The popup is anchored to the tapped option button and built from the itemoption
                // menu.
                PopupMenu popup = new PopupMenu(FolderSongsActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.itemoption, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        // The position from this tap is captured, so the menu acts on the row
                        // whose button opened it.
                        selectItemOption(itemId, position);
                        return true;
                    }
                });
                popup.show();
            }
            break;
        }
    }
    /**
     * Loads the stored skin image into imgFolderSkin through Picasso; it is posted to the UI
     * thread, where runOnUiThread runs it at once if already there.
     */
    public void loadPlayerSkin() {
        FolderSongsActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null or empty stored path leaves the layout's default image.
                if (Constant.getSkinPathToPref(FolderSongsActivity.this) != null && !Constant.getSkinPathToPref(FolderSongsActivity.this).equals(""))
                    Picasso.get().load(new File(Constant.getSkinPathToPref(FolderSongsActivity.this))).into(imgFolderSkin);
            }
        });

    }
    /**
     * Builds and loads an adaptive banner into linAds only when Constant.isConnected reports a
     * connection; otherwise no ad view exists.
     */
    void addBannnerAdsAdmob() {
        if (Constant.isConnected(FolderSongsActivity.this)) {
            mAdViewAdmob = new AdView(this);
            AdSize adSize =getAdSize();
            mAdViewAdmob.setAdSize(adSize);
            // The ad unit id comes from a string resource, not from code.
            mAdViewAdmob.setAdUnitId(getResources().getString(R.string.ADMOB_BANNER_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            // The view is added before loadAd so the ad appears in linAds once it has loaded.
            linAds.addView(mAdViewAdmob);
            mAdViewAdmob.loadAd(adRequest);


        }
    }

    /**
     * Sizes the banner to the full screen width in dp for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are divided by density to get dp, so 1080 px at density 2.625 gives 411 dp after
        // truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Resumes the banner and, after a trip to the write-settings screen, retries the chosen tone
     * setter once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdViewAdmob != null) {
            mAdViewAdmob.resume();
        }
        // Only a setter that sent the user to settings sets this flag.
        if (isResumefromSetting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOk = Settings.System.canWrite(this);
                Log.d("setting", "Resume Can Write Settings: " + isOk);

                if (isOk) {
                    // optionposition picks the setter, as in onRequestPermissionsResult; any value
                    // other than 1 or 2 sets the ringtone.
                    if (optionposition == 1) {
                        setDefaultNotice(songModel);
                    } else if (optionposition == 2) {
                        setDefaultAlarm(songModel);
                    } else
                        setDefaultRingtone(songModel);
                } else {

                    // One retry for each trip to settings: later resumes leave the tone alone.
                    isResumefromSetting = false;
                    Constant.showAlertDialog(FolderSongsActivity.this, "Alert", "Please do setting try properly to set tone");
                }

            }
        }
    }
    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, while the activity still exists.
        if (mAdViewAdmob != null) {
            mAdViewAdmob.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // The ad is paused before the activity itself pauses.
        if (mAdViewAdmob != null) {
            mAdViewAdmob.pause();
        }
        super.onPause();
    }
    /**
     * When the activity leaves the screen while the stream is playing, it asks StreamService to
     * update its notification.
     */
    @Override
    protected void onStop() {

        // Does nothing when no stream exists or it is not playing.
        if (StreamService.stream != null && StreamService.stream.isPlaying()) {
            try {
                // The static flag is set before the service starts, so it is already set when the
                // service handles the command.
                StreamService.mShowingNotification = true;
                Intent intent = new Intent(this, StreamService.class);
                intent.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
                startService(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onStop();
    }
}
