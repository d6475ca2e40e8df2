/*
 * Shows the songs of one album in a searchable list, and lets the user play a song, share it, or
 * make it the device's ringtone, notification or alarm tone. onCreate reads the album from the
 * launching intent and loads its songs through PlayerUtils once storage access is held. It hands
 * them to an adapter wrapped in two animation adapters, and text typed in the search bar goes to
 * that adapter's filter. A tap on a row passes the list and position to PlayerMainActivity, while
 * the row's option menu goes through selectItemOption to the three tone setters or a share
 * chooser. The tone setters copy the song into a Ringtones folder, find or create its media store
 * row with the right flag and set it as default, sending the user to the system write-settings
 * screen when needed. The fields optionposition, songModel and isResumefromSetting keep the
 * pending action across the permission dialog and that trip to settings, so
 * onRequestPermissionsResult and onResume can run it again.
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
import com.tormerex.mp3musicplayer.model.AlbumsModel;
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
 * Passed to AllMusicAdapter as its third constructor argument; onViewClicked receives a view and a
 * position, and the position is looked up in listSongs.
 */
public class SongsOfAlbumsActivity extends AppCompatActivity implements OnViewClicked {

    /**
     * imgSongsOfAlbumSkin receives the skin image from loadPlayerSkin; imgSearchIcon opens the
     * search bar and imgSearchRemove closes it.
     */
    ImageView imgBack,imgSongsOfAlbumSkin,imgSearchRemove,imgSearchIcon;
    RecyclerView allMusicRecycler_view;
    /**
     * Created only while null, so later loads reuse the first instance; each load still wraps it
     * in fresh animation adapters.
     */
    AllMusicAdapter adpter;
    EditText edtSongsOfAlbums;

    /**
     * Set when a tone setter sends the user to the write-settings screen, so onResume knows to
     * retry the pending action; each tone setter clears it first.
     */
    boolean isResumefromSetting=false;
    /**
     * Pending menu action: -1 for none, which means the first list load, then 0 for ringtone, 1
     * for notification and 2 for alarm. onRequestPermissionsResult and onResume dispatch on it.
     * Only selectItemOption ever changes it, so it keeps the last tone choice afterwards.
     */
    int optionposition=-1;

    TextView txtAlbumsTitle;

    /**
     * Both storage permissions are requested together; onRequestPermissionsResult checks only the
     * first entry of the result array.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Album read from the launching intent under the key "album"; may be null.
     */
    AlbumsModel albumsModel;

    /**
     * Stays -1 when no album arrives or the album's ID is -1, and is passed to
     * PlayerUtils.getAllSongList in either case.
     */
    int albumId=-1;

    /**
     * Songs behind the list; adapter and menu positions index into it, and it becomes
     * Constant.PLAY_LIST when a row is played.
     */
    ArrayList<SongModel> listSongs;

    RelativeLayout relSearchBar;
    /**
     * Stays null when the device was offline during onCreate, which is why every lifecycle call on
     * it checks for null first.
     */
    AdView mAdViewAdmob;

    /**
     * Song of the last tapped row or option button, set in onViewClicked; the permission and
     * settings retries use it because the menu position is no longer at hand by then.
     */
    SongModel songModel;
    /**
     * Container that the banner view is added to.
     */
    LinearLayout linAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.songs_of_albums_activity);

        // Views are looked up before anything below writes to the title, the list or the
        // listeners.
        initializeView();

        // getSerializableExtra returns null when the extra is missing; the check below then sets
        // the fixed title.
        albumsModel= (AlbumsModel) getIntent().getSerializableExtra("album");

        // An album ID of -1 is handled like a missing album: albumId keeps its default and the
        // title falls back to the fixed text.
        if(albumsModel!=null && albumsModel.getAlbumID()!= -1){
            albumId=albumsModel.getAlbumID();
            txtAlbumsTitle.setText(albumsModel.getAlbumName());
        }else{
            txtAlbumsTitle.setText("Album Songs");
        }

        try {
            // From Android 6.0 storage access is granted at run time, so the list loads only once
            // the permission is held. Otherwise the request is made, and
            // onRequestPermissionsResult loads the list, with optionposition still at -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.isStoragePermissionGranted(this)) {
                    // The load result replaces listSongs; an adapter is built from it only when
                    // none exists yet.
                    listSongs= PlayerUtils.getAllSongList(this, albumId);
                    if(adpter ==null && listSongs !=null) {
                        adpter=new AllMusicAdapter(this,listSongs,this);
                    }
                    // The base adapter is wrapped in the alpha adapter, and that in the scale
                    // adapter; only the outermost one is set on the RecyclerView.
                    AlphaInAnimationAdapter alphaInAnimationAdapter=new AlphaInAnimationAdapter(adpter);
                    ScaleInAnimationAdapter scaleInAnimationAdapter=new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                    allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
                    // Seeds the shared play list only when it exists and is empty, so a queue
                    // already in place is kept; a null PLAY_LIST stays null.
                    if(Constant.PLAY_LIST !=null && Constant.PLAY_LIST.size()==0){
                        Constant.PLAY_LIST=listSongs;
                    }
                } else {
                    PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                }

            } else {
                // Before Android 6.0 the permissions come with installation, so the list loads at
                // once, by the same steps as above.
                listSongs= PlayerUtils.getAllSongList(this, albumId);
                if(adpter ==null && listSongs !=null) {
                    adpter=new AllMusicAdapter(this,listSongs,this);
                }
                AlphaInAnimationAdapter alphaInAnimationAdapter=new AlphaInAnimationAdapter(adpter);
                ScaleInAnimationAdapter scaleInAnimationAdapter=new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
                if(Constant.PLAY_LIST !=null && Constant.PLAY_LIST.size()==0){
                    Constant.PLAY_LIST=listSongs;
                }
            }



        } catch (Exception e) {
            // Failures while loading or wiring the list are only printed, and the rest of onCreate
            // still runs, so the listeners and the banner are set up either way.
            e.printStackTrace();
        }

        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchBar();
            }
        });

        imgSearchRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchBar();
            }
        });

        edtSongsOfAlbums.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter may be missing while permission is pending or when the load failed.
                if(adpter !=null){
                    // Each change trims the text and hands it to the adapter's filter; "  rock "
                    // is filtered as "rock".
                    adpter.filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added last, after the list and listeners, and only if there is a connection.
        addBannnerAdsAdmob();
    }

    /**
     * Looks up the views and gives the RecyclerView a vertical linear layout manager before any
     * adapter is set, then loads the skin image.
     */
    private void initializeView() {

        linAds = findViewById(R.id.linAds);
        imgSongsOfAlbumSkin = findViewById(R.id.imgSongsOfAlbumSkin);
        imgBack = findViewById(R.id.imgBack);
        txtAlbumsTitle = findViewById(R.id.txtAlbumsTitle);
        allMusicRecycler_view = findViewById(R.id.allMusicRecycler_view);
        allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(this));

        edtSongsOfAlbums = findViewById(R.id.edtSongsOfAlbums);
        relSearchBar = findViewById(R.id.relSearchBar);
        imgSearchIcon = findViewById(R.id.imgSearchIcon);
        imgSearchRemove = findViewById(R.id.imgSearchRemove);

        // Runs after imgSongsOfAlbumSkin is assigned above, which the skin loader's Runnable
        // writes into.
        loadPlayerSkin();

    }

    /**
     * Clearing the text before hiding fires the TextWatcher, so the adapter is filtered with an
     * empty string rather than left on the old query.
     */
    void hideSearchBar(){
        edtSongsOfAlbums.setText("");
        relSearchBar.setVisibility(View.GONE);
    }

    /**
     * Only reveals the bar; the previous query was cleared when it was hidden.
     */
    void showSearchBar(){
        relSearchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a choice from a row's option menu, where id is the menu item and position the row in
     * listSongs. The three tone items store their code in optionposition first, so that when the
     * storage request has to be made, onRequestPermissionsResult can run the same setter once
     * access is granted.
     */
    void selectItemOption(int id, int position){

        switch (id){
            case R.id.action_alram :
                optionposition=2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        setDefaultAlarm(listSongs.get(position));
                    } else {
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultAlarm(listSongs.get(position));
                }
                break;
            case R.id.action_defautRingtone:
                optionposition=0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        setDefaultRingtone(listSongs.get(position));
                    } else {
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultRingtone(listSongs.get(position));
                }
                break;
            case R.id.action_notif:
                optionposition=1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        setDefaultNotice(listSongs.get(position));
                    } else {
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    setDefaultNotice(listSongs.get(position));
                }
                break;
            // Sharing needs no permission check and leaves optionposition as it is.
            case R.id.action_share:

                Uri uri=null;
                File file = new File(listSongs.get(position).getSongUrl());
                try {
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                        // From Android 6.0 the file is wrapped in a content URI from FileProvider,
                        // with the package name as the authority; older versions use a plain file
                        // URI.
                        uri= FileProvider.getUriForFile(this, getPackageName(), file);
                    }else{
                        uri= Uri.fromFile(file);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Share the song even when no uri could be built for it
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The chooser runs with a new-task flag, and the MIME type is fixed at
                    // audio/mp3 whatever the file holds.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("audio/mp3");
                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                }
                break;
        }
    }

    /**
     * Makes the song the default ringtone. The song is copied into a Ringtones folder and the
     * media store is searched for the copy's row. A row already flagged as a ringtone is used as
     * it is; otherwise the row is flagged by update, or created by insert. From Android 6.0,
     * setting the default needs write-settings access; without it the user is sent to the system
     * screen, and onResume calls this method again.
     */
    private void setDefaultRingtone(SongModel songModel) {

        // Cleared on every call so a retry from onResume runs only once; set again below only if
        // settings access is still missing.
        isResumefromSetting=false;
        ContentValues content = new ContentValues();
        Uri uri = null, newUri;
        File mBaseFolder;

        // Mounted external storage gets the shared Ringtones folder; otherwise the app's cache
        // directory holds the copy.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mBaseFolder = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            mBaseFolder = getCacheDir();
        }
        // mkdirs also creates missing parents; its result is not checked, so a failure here
        // surfaces later as a copy error.
        if (!mBaseFolder.exists()) {
            mBaseFolder.mkdirs();
        }

        String relativeFileName = songModel.getSongUrl();
        // The substring starts at the last slash, so the name keeps it:
        // "/storage/emulated/0/Music/song.mp3" gives "/song.mp3", and new File(mBaseFolder,
        // "/song.mp3") still resolves to Ringtones/song.mp3.
        relativeFileName = relativeFileName.substring(relativeFileName.lastIndexOf("/"), relativeFileName.length());

        if (relativeFileName == null || relativeFileName.equals("")) {
            relativeFileName = songModel.getSongName() + ".mp3";
        }
        // The copy's path depends only on the file name, so songs with the same name from
        // different folders share one copy.
        File mFile = new File(mBaseFolder, relativeFileName);

        // An existing copy is reused without copying again; it may come from any of the three tone
        // setters, which all use the same folder and name.
        if (!mFile.exists()) {

            try {
                // A failed createNewFile is only printed; the FileOutputStream below creates or
                // truncates the file itself and reports its own failure.
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (InputStream inputStream = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream outputStream = new FileOutputStream(mFile)) {
                // Copies in 1 KB chunks until read returns -1 at the end of the file: a 2,500-byte
                // song takes reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                // try-with-resources closes both streams after the flush, and also when the copy
                // fails.
                outputStream.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                mFile.delete();
                Constant.showAlertDialog(this, "Alert", "The song could not be copied");
                return;
            }
        }

        // The broadcast names the copy, so the media scanner picks it up.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
        Cursor cursor = null;
        String[] projection = {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID,
                MediaStore.Audio.Media.IS_RINGTONE};

        // Exact match on DATA, as in the notification and alarm methods: only the copy's own row
        // counts.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{mFile.getAbsolutePath()}, null);
        // Ends up true only when a matching row already has the ringtone flag; uri is filled from
        // any matching row, flagged or not, and the branch below depends on both.
        boolean isnewRing = false;

        if (cursor != null) {
            // The indexes come from the projection above, so each column is present in the cursor.
            int urindex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int pathindex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int tindex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);

            // The media store keeps one row for each path. A row for the file that lacks the flag
            // counts as not found, and gets the flag below.
            while (cursor.moveToNext()) {

                // The row's content URI is rebuilt from its path and _ID; with more than one row,
                // the last one would win.
                String path = cursor.getString(pathindex);
                uri = MediaStore.Audio.Media.getContentUriForPath(path);
                uri = Uri.withAppendedPath(uri, cursor.getString(urindex));
                // Only a row already flagged as a ringtone counts as found.
                if (cursor.getString(tindex) != null && cursor.getString(tindex).equals("1")) {
                    isnewRing = true;
                }
            }
            cursor.close();
        }

        // An already flagged row only has to be made the default, with no write to the media
        // store.
        if (isnewRing) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // canWrite tells whether the app holds the write-settings access that
                // setActualDefaultRingtoneUri needs.
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE, uri);
                    Constant.showAlertDialog(this, "Success", "Rington ton set successfully");
                }else{
                    // Records that the user left for settings, so onResume can retry with the same
                    // optionposition and songModel.
                    isResumefromSetting=true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI opens the settings page for this app alone.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, uri);
            }
        } else {

            // The row points at the copied file and is marked as a ringtone and not as music,
            // so it is listed as a tone.
            content.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());
            // The title is the song's name, not the copy's file name.
            content.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            // The size is read from the copy.
            content.put(MediaStore.MediaColumns.SIZE, mFile.length());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            content.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            newUri = uri;
            // On update, newUri stays the existing row's URI; on insert it is the URI the resolver
            // returns for the new row, and either one becomes the default below.
            if (newUri != null)
                this.getContentResolver().update(newUri, content, null, null);
            else
                newUri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

            // Same settings handling as in the flagged branch, now with newUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE, newUri);
                    Constant.showAlertDialog(this, "Success", "Rington ton set successfully");
                }else{
                    isResumefromSetting=true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, newUri);
                Constant.showAlertDialog(this, "Success", "Rington ton set successfully");
            }
        }

    }

    /**
     * Same steps as setDefaultRingtone, with the notification flag and default type. The folder
     * and copy are shared, so a song that is both ringtone and notification tone uses one file,
     * and because the update sets only the notification and music columns, a row that had the
     * ringtone flag keeps it.
     */
    private void setDefaultNotice(SongModel songModel) {

        isResumefromSetting=false;
        ContentValues content = new ContentValues();
        Uri uri = null, newUri;
        File mBaseFolder;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mBaseFolder = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            mBaseFolder = getCacheDir();
        }
        if (!mBaseFolder.exists()) {
            mBaseFolder.mkdirs();
        }

        String relativeFileName = songModel.getSongUrl();
        // Keeps the leading slash, as in setDefaultRingtone; this name decides whether an earlier
        // copy is reused.
        relativeFileName = relativeFileName.substring(relativeFileName.lastIndexOf("/"), relativeFileName.length());

        if (relativeFileName == null || relativeFileName.equals("")) {
            relativeFileName = songModel.getSongName() + ".mp3";
        }
        File mFile = new File(mBaseFolder, relativeFileName);

        if (!mFile.exists()) {

            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Reads from the song's own path, never from a previous copy.
            try (InputStream inputStream = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream outputStream = new FileOutputStream(mFile)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                mFile.delete();
                Constant.showAlertDialog(this, "Alert", "The song could not be copied");
                return;
            }
        }
        // The scan request is sent on each call, also when the copy already existed.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
        Cursor cursor = null;
        String[] projection = {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID,
                MediaStore.Audio.Media.IS_NOTIFICATION};

        // Only the copy's own path matches, so rows of the original song are never touched.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{mFile.getAbsolutePath()}, null);

        // Named as in the ringtone method, but here it tracks the notification flag.
        boolean isnewRing = false;
        if (cursor != null) {
            int urindex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int pathindex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int tindex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);

            while (cursor.moveToNext()) {

                String path = cursor.getString(pathindex);
                uri = MediaStore.Audio.Media.getContentUriForPath(path);
                uri = Uri.withAppendedPath(uri, cursor.getString(urindex));
                // The media store keeps one row for each path. A row for the file that lacks the
                // flag counts as not found, and gets the flag below.
                if (cursor.getString(tindex) != null && cursor.getString(tindex).equals("1")) {
                    isnewRing = true;
                }
            }

            cursor.close();
        }
        // A row already flagged as a notification sound only needs to be made the default.
        if (isnewRing) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_NOTIFICATION, uri);
                    Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
                }else{
                    // The next onResume calls this method again, because optionposition is 1
                    // whenever this setter was chosen from the menu.
                    isResumefromSetting=true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_NOTIFICATION, uri);
                Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
            }
        } else {

            // Same row values as for a ringtone except for the flag.
            content.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());
            content.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            content.put(MediaStore.MediaColumns.SIZE, mFile.length());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Flags the row as a notification sound and not as music.
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            content.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            newUri = uri;
            // An update leaves newUri on the existing row; an insert replaces it with the
            // resolver's result.
            if (newUri != null)
                this.getContentResolver().update(newUri, content, null, null);
            else
                newUri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

            // Same settings handling as in the flagged branch, now with newUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_NOTIFICATION, newUri);
                    Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
                }else{
                    isResumefromSetting=true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_NOTIFICATION, newUri);
                Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
            }
        }
    }

    /**
     * Third form of the tone flow, differing only in IS_ALARM and TYPE_ALARM; optionposition 2
     * routes the permission and settings retries back here.
     */
    private void setDefaultAlarm(SongModel songModel) {
        isResumefromSetting=false;
        ContentValues content = new ContentValues();
        Uri uri = null, newUri;
        File mBaseFolder;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mBaseFolder = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            mBaseFolder = getCacheDir();
        }
        if (!mBaseFolder.exists()) {
            mBaseFolder.mkdirs();
        }
        String relativeFileName = songModel.getSongUrl();
        // Keeps the leading slash; the same name is shared with the ringtone and notification
        // copies.
        relativeFileName = relativeFileName.substring(relativeFileName.lastIndexOf("/"), relativeFileName.length());

        if (relativeFileName == null || relativeFileName.equals("")) {
            relativeFileName =songModel.getSongName() + ".mp3";
        }

        // Lands in the same folder as the other two setters, so an alarm copy can be reused as a
        // ringtone and the other way round.
        File mFile = new File(mBaseFolder, relativeFileName);

        if (!mFile.exists()) {

            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Reads from the song's own path; the copy is written only when it did not exist.
            try (InputStream inputStream = new FileInputStream(new File(songModel.getSongUrl()));
                 OutputStream outputStream = new FileOutputStream(mFile)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } catch (Exception e) {
                // A failed copy is removed and reported, so no empty or partial file is set as the
                // tone or reused later.
                mFile.delete();
                Constant.showAlertDialog(this, "Alert", "The song could not be copied");
                return;
            }
        }
        // The scan request is sent each time, also for a reused copy.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
        Cursor cursor = null;
        String[] projection = {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID,
                MediaStore.Audio.Media.IS_ALARM};

        // Exact match on the copy's path, as in the other two setters.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{mFile.getAbsolutePath()}, null);
        // Here the flag tracked is IS_ALARM, despite the name.
        boolean isnewRing = false;
        if (cursor != null) {
            int urindex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int pathindex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int tindex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);

            while (cursor.moveToNext()) {

                String path = cursor.getString(pathindex);
                uri = MediaStore.Audio.Media.getContentUriForPath(path);
                uri = Uri.withAppendedPath(uri, cursor.getString(urindex));
                // The media store keeps one row for each path. A row for the file that lacks the
                // flag counts as not found, and gets the flag below.
                if (cursor.getString(tindex) != null && cursor.getString(tindex).equals("1")) {
                    isnewRing = true;
                }
            }

            cursor.close();
        }
        // An already flagged alarm row only needs to be made the default.
        if (isnewRing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_ALARM, uri);
                    Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
                }else{
                    isResumefromSetting=true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_ALARM, uri);
                Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
            }

        } else {

            content.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());
            content.put(MediaStore.MediaColumns.TITLE, songModel.getSongName());
            content.put(MediaStore.MediaColumns.SIZE, mFile.length());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Music is switched off before the alarm flag is put; the order of puts in
            // ContentValues has no effect.
            content.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // Flags the row as an alarm and not as music.
            content.put(MediaStore.Audio.Media.IS_ALARM, true);

            // The store refuses a second row for the same path, so the file's own row, when it
            // has one, gets the flag instead.
            newUri = uri;
            // The existing row is updated, or a new one is inserted and its URI kept.
            if (newUri != null)
                this.getContentResolver().update(newUri, content, null, null);
            else
                newUri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_ALARM, newUri);
                    Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
                }else{
                    // The next onResume calls this method again, because optionposition is 2
                    // whenever it was chosen from the menu.
                    isResumefromSetting=true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_ALARM, newUri);
                Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
            }
        }
    }

    /**
     * Only REQUEST_STORAGE_PERMISSION is handled here. On a grant, the action pending in
     * optionposition runs: the tone setter for 0, 1 or 2 with the song held in songModel, or for
     * -1 the list load that onCreate had to skip. A denial only prints a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dispatches on the code stored by selectItemOption; -1 means the request came
                    // from onCreate.
                    if (optionposition==1){
                        setDefaultNotice(songModel);
                    }else if(optionposition==2){
                        setDefaultAlarm(songModel);
                    }else if(optionposition==0){
                        setDefaultRingtone(songModel);
                    }else if(optionposition==-1){
                        try {

                            // Same load and wiring as in onCreate, repeated because the permission
                            // arrived after onCreate had finished.
                            listSongs = PlayerUtils.getAllSongList(this, albumId);
                            if (adpter == null && listSongs != null) {
                                adpter = new AllMusicAdapter(this, listSongs, this);
                            }
                            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adpter);
                            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                            allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);

                            if(Constant.PLAY_LIST !=null && Constant.PLAY_LIST.size()==0){
                                Constant.PLAY_LIST=listSongs;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    System.out.println("Permission Granted......");
                } else {
                    System.out.println("Permission not Granted.........");
                }
                return;
            }

            default:
                // Codes this activity did not issue go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Sets songModel from the position before branching, so a later retry of a tone action uses
     * this row's song.
     */
    @Override
    public void onViewClicked(View view, final int position) {

        songModel=listSongs.get(position);
        switch (view.getId()) {
            case R.id.relAllSongItem:
                System.out.println("All acmeapps on Click");
                // A row tap stores the position, this album's list and the status "specific" in
                // PlayerMainActivity's static fields, then calls setSongToPlayer on its static
                // context. Constant.PLAY_LIST is replaced here whatever it held, unlike the
                // seeding in onCreate.
                PlayerMainActivity.play_position=position;
                Constant.PLAY_LIST=listSongs;
                PlayerMainActivity.status="specific";
                PlayerMainActivity.context.setSongToPlayer();
                break;
            case R.id.imgOptionItem:
                // The popup is anchored at the tapped option button and filled from
                // R.menu.itemoption; the final position is captured so the menu choice reaches
                // selectItemOption with the same row.
                PopupMenu popup = new PopupMenu(SongsOfAlbumsActivity.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.itemoption, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        selectItemOption(item.getItemId(),position);

                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });

                popup.show();
                break;
            default:
                //nothing to do
                break;
        }
    }

    /**
     * Posted to the UI thread, where view updates belong; when called from onCreate it already
     * runs there, so it runs at once.
     */
    public void loadPlayerSkin() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored skin path is read up to three times; an image is loaded only when the
                // path is neither null nor empty, otherwise the layout's own image stays.
                if(Constant.getSkinPathToPref(SongsOfAlbumsActivity.this) !=null && !Constant.getSkinPathToPref(SongsOfAlbumsActivity.this).equals("")){
                    Picasso.get().load(new File(Constant.getSkinPathToPref(SongsOfAlbumsActivity.this))).into(imgSongsOfAlbumSkin);
                }

            }
        });
    }

    /**
     * Builds the banner only when Constant.isConnected reports a connection; when offline,
     * mAdViewAdmob stays null, and since only onCreate calls this, no banner appears for this
     * activity instance.
     */
    void addBannnerAdsAdmob(){

        if(Constant.isConnected(this)) {
            mAdViewAdmob = new AdView(SongsOfAlbumsActivity.this);
            // Size and unit ID are both set before loadAd, which needs them.
            AdSize adSize = getAdSize();
            // Set the adaptive ad size to the ad view.
            mAdViewAdmob.setAdSize(adSize);
            mAdViewAdmob.setAdUnitId(this.getResources().getString(R.string.ADMOB_BANNER_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            // The view joins linAds before loading, so the ad has its place in the layout when it
            // arrives.
            linAds.addView(mAdViewAdmob);
            mAdViewAdmob.loadAd(adRequest);
        }

    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 2.75
     * gives 392.7, which the int cast cuts to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // We are using adaptive banner.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        // The banner resumes first; the settings retry follows.
        super.onResume();
        if (mAdViewAdmob != null) {
            mAdViewAdmob.resume();
        }

        // Runs only after a tone setter sent the user to write settings on Android 6.0 or later.
        if (isResumefromSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean settingsCanWrite = Settings.System.canWrite(this);
            Log.d("setting", "Resume Can Write Settings: " + settingsCanWrite);
            if (settingsCanWrite) {
                // optionposition picks the setter, and any value other than 1 or 2 falls to the
                // ringtone setter. Each setter clears isResumefromSetting at its start, so this
                // retry runs once unless settings access is still missing.
                if (optionposition==1){
                    setDefaultNotice(songModel);
                }else if(optionposition==2) {
                    setDefaultAlarm(songModel);
                }else {
                    setDefaultRingtone(songModel);
                }
            } else {
                // One retry for each trip to settings: later resumes leave the tone alone.
                isResumefromSetting=false;
                Constant.showAlertDialog(this,"Alert","Please do setting try properly to set tone");
            }
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, while the activity is still alive.
        if (mAdViewAdmob != null) {
            mAdViewAdmob.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Paused before super.onPause, the reverse of onResume, where it resumes after
        // super.onResume.
        if (mAdViewAdmob != null) {
            mAdViewAdmob.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {

        // When a stream is still playing as the activity stops, mShowingNotification is set to
        // true and the service is started with ACTION_UPDATE_NOTIFICATION in the "cmd" extra; a
        // failure to start it is only printed.
        if (StreamService.stream != null && StreamService.stream.isPlaying()) {
            try {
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
