/*
 * A playlist screen: it lists the songs of the playlist passed in the launching intent, filters
 * them from a search bar, opens a picker to add songs, and hands a tapped song and the list to the
 * main player. A per-song popup can share the file or copy it into a tones folder and make it the
 * default ringtone, notification or alarm sound. The tone flow may have to stop for the storage
 * permission or for the write-settings screen; the tapped song (songModel) and the chosen option
 * (optionposition) are kept in fields so onRequestPermissionsResult or onResume can finish it
 * later. An adaptive AdMob banner is added when online and follows the activity's pause, resume
 * and destroy.
 */
package com.tormerex.mp3musicplayer;

import android.Manifest;
import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.adapters.AllMusicAdapter;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.PlaylistModel;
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
 * Implements OnViewClicked so AllMusicAdapter can report taps on a row or its option icon back to
 * onViewClicked with the row's position.
 */
public class PlayListSongsActivity extends AppCompatActivity implements OnViewClicked {
	/**
	 * Parsed from the playlist model's id string; -1 makes the header show a generic title instead
	 * of the playlist name.
	 */
	int playlistID;
	ImageView imgBack;
	TextView txtPlayListName;
	ImageView addSongToPlaylist;
	RecyclerView allMusicRecycler_view;
	ArrayList<SongModel> listSongs;
	/**
	 * Null until songs are loaded, which is why the search watcher checks it before filtering.
	 */
	AllMusicAdapter adpter;
	EditText edtPlaylistSongs;
	ImageView imgSearchIcon,imgSearchRemove;
	PlaylistModel playlistModel;
	RelativeLayout relSearchBar;
	ImageView imgPlaylistSongSkin;
	LinearLayout linAds;
	AdView mAdViewAdmob;
	/**
	 * Song from the last tap in onViewClicked; the permission callback and onResume replay the
	 * chosen tone option on this song, not on a position.
	 */
	SongModel songModel;
	/**
	 * One request code serves both the list load and the three tone options; optionposition tells
	 * the permission callback which of them asked.
	 */
	final int REQUEST_STORAGE_PERMISSION = 1;
	/**
	 * True only while the user has been sent to the write-settings screen by a tone setter;
	 * onResume then retries once.
	 */
	boolean isResumefromSetting = false;
	/**
	 * -1 means no tone option chosen yet (a pending list load), 0 ringtone, 1 notification, 2
	 * alarm; sharing leaves it unchanged.
	 */
	int optionposition = -1;
	/**
	 * Requested together; the result handler only looks at the first grant, the read permission.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Sets up the full-screen window, binds views, loads the playlist's songs and wires the back,
	 * add, search and filter controls before adding the banner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws,
		// so these two calls keep their place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playlist_songs_activity);
		// Views must be bound before the playlist name is written or songs are loaded into the
		// recycler.
		initializeView();
		// The same serialized playlist is passed on to the add-songs picker below.
		playlistModel = (PlaylistModel) getIntent().getSerializableExtra("playlist");
		playlistID=Integer.valueOf(playlistModel.getPlaylistId());
		if(playlistModel!=null&&playlistID!=-1){txtPlayListName.setText(playlistModel.getPlaylistName());}
		else{txtPlayListName.setText("Playlist Songs");}
		System.out.println("Play list Id +"+playlistID);
		loadDataToView();
		//initialize click event
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addSongToPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids of songs already in the playlist go to the picker; a null slot in the list
				// leaves 0 in its place.
				int[] songids=new int[listSongs.size()];
				for(int i=0;i<listSongs.size();i++)
				if(listSongs.get(i)!=null)
				{
					songids[i]=listSongs.get(i).getSongId();
				}
				Intent intent=new Intent(PlayListSongsActivity.this, AddSongsToPlaylistActivity.class);
				intent.putExtra("songids",songids);
				intent.putExtra("playlist",playlistModel);
				// Request code 100 is what onActivityResult checks before reloading the list.
				startActivityForResult(intent, 100);
			}
		});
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
		edtPlaylistSongs.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke with surrounding spaces removed, so "  rock " filters
				// by "rock".
				if(adpter!=null)
					adpter.filter(s.toString().trim());
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		addBannnerAdsAdmob();
	}
	/**
	 * Loads the playlist's songs and installs the animated adapter chain; on 6.0 and up, with
	 * storage not yet granted, it only requests the permission, and the load finishes in
	 * onRequestPermissionsResult while optionposition is -1.
	 */
	private void loadDataToView()
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//check for android 6 and permission issue
				if (PermissionUtils.isStoragePermissionGranted(PlayListSongsActivity.this)) {
					try {
						// A failure here is only logged and leaves listSongs as it was, null on
						// the first load.
						listSongs = PlayerUtils.getPlaylistSongs(PlayListSongsActivity.this, playlistID);
					}catch (Exception e){e.printStackTrace();}
					adpter = new AllMusicAdapter(PlayListSongsActivity.this, listSongs,this);
					// The recycler gets the outer wrapper: the scale animation wraps the alpha
					// animation, which wraps the song adapter.
					AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
					ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
					allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
				}
				else{PermissionUtils.requestPermissions(PlayListSongsActivity.this,REQUEST_STORAGE_PERMISSION,PERMISSIONS_STORAGE);}
			}
			else {
				try{listSongs = PlayerUtils.getPlaylistSongs(PlayListSongsActivity.this, playlistID);}
				catch (Exception e){e.printStackTrace();}
				// Below 6.0 a new adapter is built only for a non-null list; otherwise the
				// previous adapter, possibly null, is wrapped again.
				if (listSongs!=null){adpter = new AllMusicAdapter(PlayListSongsActivity.this, listSongs,this);}
				AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
				ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
				allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
			}
		}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Clearing the text fires the watcher, so the adapter is filtered with an empty string before
	 * the bar is hidden.
	 */
	void hideSearchBar()
	{
		edtPlaylistSongs.setText("");
		relSearchBar.setVisibility(View.GONE);
	}
	void showSearchBar()
	{
		relSearchBar.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Reloads only when the picker launched with code 100 returns RESULT_OK; a cancelled
		 // picker leaves the list unchanged.
		 if(requestCode==100&&resultCode== Activity.RESULT_OK) {loadDataToView();}
	}
	private void initializeView(){
		linAds=findViewById(R.id.linAds);
		imgPlaylistSongSkin=findViewById(R.id.imgPlaylistSongSkin);
		imgBack=findViewById(R.id.imgBack);
		txtPlayListName=findViewById(R.id.txtPlayListName);
		addSongToPlaylist=findViewById(R.id.addSongToPlaylist);
		addSongToPlaylist.setVisibility(View.VISIBLE);
		allMusicRecycler_view=findViewById(R.id.allMusicRecycler_view);
		// A vertical list; the adapter is attached later by loadDataToView.
		allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(this));
		edtPlaylistSongs=findViewById(R.id.edtPlaylistSongs);
		relSearchBar=findViewById(R.id.relSearchBar);
		imgSearchIcon=findViewById(R.id.imgSearchIcon);
		imgSearchRemove=findViewById(R.id.imgSearchRemove);
		// Runs last because it draws into imgPlaylistSongSkin, found above.
		loadPlayerSkin();
	}
	/**
	 * Runs a popup action for the song at position in listSongs. Each tone option stores its
	 * optionposition first, so that if storage must still be granted the permission callback can
	 * replay the same option on songModel.
	 */
	void selectItemOption(int rid,int position)
	{
		switch (rid){
			case R.id.action_defautRingtone:
				optionposition=0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(PermissionUtils.isStoragePermissionGranted(this))
						setDefaultRingtone(listSongs.get(position));
					else PermissionUtils.requestPermissions(this,REQUEST_STORAGE_PERMISSION,PERMISSIONS_STORAGE);
				}
				else {setDefaultRingtone(listSongs.get(position));}
				break;
			case R.id.action_notif:
				optionposition=1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(PermissionUtils.isStoragePermissionGranted(this))
						setDefaultNotice(listSongs.get(position));
					else PermissionUtils.requestPermissions(this,REQUEST_STORAGE_PERMISSION,PERMISSIONS_STORAGE);
				}
				else {setDefaultNotice(listSongs.get(position));}
				break;
			case R.id.action_alram:
				optionposition=2;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(PermissionUtils.isStoragePermissionGranted(this))
						setDefaultAlarm(listSongs.get(position));
					else PermissionUtils.requestPermissions(this,REQUEST_STORAGE_PERMISSION,PERMISSIONS_STORAGE);
				}
				else {
					setDefaultAlarm(listSongs.get(position));
				}
				break;
			 case R.id.action_share:
				// The song URL is used directly as a file path.
				File shareFile=new File(listSongs.get(position).getSongUrl());
				Uri uri = null;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// The package name serves as the FileProvider authority; if getUriForFile
						// throws, the exception is only logged and uri stays null.
						uri = FileProvider.getUriForFile(this,getPackageName(),shareFile);
					}
					else {uri = Uri.fromFile(shareFile);}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// shares without a stream when the uri could not be built
					Intent share = new Intent(Intent.ACTION_SEND);
					// Started with a new-task flag, and wrapped in a chooser so the user picks the
					// receiving app.
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setType("audio/mp3");
					startActivity( Intent.createChooser(share, "Share via..."));
				}
				break;
		}
	}
	/**
	 * Copies the song into a "Ringtones" folder on external storage, or into the cache dir when
	 * storage is not mounted. It then looks for a MediaStore row for that copy that is flagged as
	 * a ringtone. If one is found, it is used; otherwise the copy's own row gets the flag, or a
	 * new row is inserted when it has none. Either way the row is made the default ringtone. A
	 * copy that already exists is never overwritten.
	 */
	private void setDefaultRingtone(SongModel songModel) {
		// Cleared at the start so a flag left over from an earlier trip to settings does not cause
		// another retry on the next resume.
		isResumefromSetting = false;
		ContentValues content = new ContentValues();
		File dir;
		// Falls back to the app's cache dir when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
		} else {
			dir = getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filepath = songModel.getSongUrl();
		// Keeps the tail from the last slash on, slash included: "/storage/Music/song.mp3" gives
		// "/song.mp3", and new File(dir, "/song.mp3") resolves to dir/song.mp3.
		String finalpath = filepath.substring(filepath.lastIndexOf("/"), filepath.length());
		if (finalpath == null || finalpath.equals("")) {
			finalpath = songModel.getSongName() + ".mp3";
		}
		File file = new File(dir, finalpath);
		// A copy is made only when none is at that path, so setting the same song again reuses the
		// first copy.
		if (!file.exists()) {
			try {
				// A failure here is only logged; the FileOutputStream below still tries to create
				// the file.
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (Exception e) {
				// A failed copy is removed and reported, so no empty or partial file is set as the
				// tone or reused later.
				file.delete();
				Constant.showAlertDialog(this, "Alert", "The song could not be copied");
				return;
			}
		}
		// Asks the media scanner to index the copy; sendBroadcast returns at once, so the query
		// below does not wait for the scan.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		String[] projection = new String[]{
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.IS_RINGTONE,
		};
		// Exact match on DATA, as in the notification and alarm setters: only file's own row
		// counts.
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				"" + MediaStore.Audio.Media.DATA
						+ " = ?",
				new String[]{file.getAbsolutePath()}, null);
		// isgetUrl becomes true only if a matching row has the flag as "1"; url holds the content
		// URI of the last matching row even when it lacks the flag.
		boolean isgetUrl = false;
		Uri url = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int ringtoneCol = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
			// The media store keeps one row for each path. A row for the file that lacks the flag
			// counts as not found, and gets the flag below.
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataCol);
				// getContentUriForPath chooses the internal or external audio table from the path,
				// and the row _ID is appended to it.
				Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
				url = Uri.withAppendedPath(contentUri,
						cursor.getString(columnIndex));
				if (cursor.getString(ringtoneCol) != null && cursor.getString(ringtoneCol).equals("1")) {
					isgetUrl = true;
				}
			}
			cursor.close();
		}
		if (isgetUrl) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On 6.0 and up, writing the default tone needs the write-settings grant, which is
				// checked every time.
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, url);
					Constant.showAlertDialog(this, "Success", "Rington ton set successfully");
				} else {
					// Set before leaving so onResume knows to run this setter again when the user
					// comes back.
					isResumefromSetting = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}else {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, url);
			}
		} else {
			content.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
			content.put(MediaStore.Audio.Media.TITLE, songModel.getSongName());
			// Size of the copy just made, which equals the source on a completed copy.
			content.put(MediaStore.Audio.Media.SIZE, file.length());
			content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
			// The row is marked as a ringtone and not as music, so it is listed among tones.
			content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			content.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// The store refuses a second row for the same path, so the file's own row, when it
			// has one, gets the flag instead.
			Uri rURI = url;
			if (rURI != null)
				getContentResolver().update(rURI, content, null, null);
			else
				rURI = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

			// Same grant check as the found-row branch, but using the URI just updated or
			// inserted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, rURI);
					Constant.showAlertDialog(this, "Success", "Rington ton set successfully");
				} else {
					// The retry in onResume runs this whole method again, so the copy is reused
					// and the row is found or flagged again.
					isResumefromSetting = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}else{
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, rURI);
				Constant.showAlertDialog(this, "Success", "Rington ton set successfully");
			}
		}
	}
	/**
	 * Same flow as setDefaultRingtone, but it uses the IS_NOTIFICATION flag and TYPE_NOTIFICATION.
	 */
	private void setDefaultNotice(SongModel songModel) {
		// Clears any pending retry so only the latest trip to settings counts.
		isResumefromSetting = false;
		ContentValues content = new ContentValues();
		File dir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
		} else {
			dir = getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filepath = songModel.getSongUrl();
		// Same name rule as the ringtone setter: the tail from the last slash, else the song name
		// plus ".mp3".
		String finalpath = filepath.substring(filepath.lastIndexOf("/"), filepath.length());
		if (finalpath == null || finalpath.equals("")) {
			finalpath = songModel.getSongName() + ".mp3";
		}
		File file = new File(dir, finalpath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (Exception e) {
				// A failed copy is removed and reported, so no empty or partial file is set as the
				// tone or reused later.
				file.delete();
				Constant.showAlertDialog(this, "Alert", "The song could not be copied");
				return;
			}
		}
		// The notification copy shares the same folder and file name as a ringtone copy of the
		// same song, so one file and one row can hold several flags.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		String[] projection = new String[]{
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.IS_NOTIFICATION,
		};
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				"" + MediaStore.Audio.Media.DATA
						+ " = ?",
				new String[]{file.getAbsolutePath()}, null);
		boolean isgetUrl = false;
		Uri url = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int ringtoneCol = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataCol);
				Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
				url = Uri.withAppendedPath(contentUri,
						cursor.getString(columnIndex));
				if (cursor.getString(ringtoneCol) != null && cursor.getString(ringtoneCol).equals("1")) {
					isgetUrl = true;
				}
			}
			cursor.close();
		}
		if (isgetUrl) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					// Sets the system default notification sound to the existing flagged row.
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, url);
					Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
				} else {
					isResumefromSetting = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, url);
				Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
			}
		} else {
			content.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
			content.put(MediaStore.Audio.Media.TITLE, songModel.getSongName());
			content.put(MediaStore.Audio.Media.SIZE, file.length());
			content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
			content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			content.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// The store refuses a second row for the same path, so the file's own row, when it
			// has one, gets the flag instead.
			Uri rURI = url;
			if (rURI != null)
				getContentResolver().update(rURI, content, null, null);
			else
				rURI = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, rURI);
					Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
				} else {
					// onResume replays this setter because optionposition is 1.
					isResumefromSetting = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}else {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, rURI);
				Constant.showAlertDialog(this, "Success", "Notification ton set successfully");
			}
		}
	}
	/**
	 * Same flow as setDefaultRingtone, but it uses the IS_ALARM flag and TYPE_ALARM.
	 */
	private void setDefaultAlarm(SongModel songModel) {
		// Clears any pending retry so only the latest trip to settings counts.
		isResumefromSetting = false;
		ContentValues content = new ContentValues();
		File dir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
		} else {
			dir = getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filepath = songModel.getSongUrl();
		String finalpath = filepath.substring(filepath.lastIndexOf("/"), filepath.length());
		if (finalpath == null || finalpath.equals("")) {
			finalpath = songModel.getSongName() + ".mp3";
		}
		File file = new File(dir, finalpath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try (InputStream in = new FileInputStream(new File(songModel.getSongUrl()));
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (Exception e) {
				// A failed copy is removed and reported, so no empty or partial file is set as the
				// tone or reused later.
				file.delete();
				Constant.showAlertDialog(this, "Alert", "The song could not be copied");
				return;
			}
		}
		// Alarm copies use the same folder and name rule, so they reuse any earlier ringtone or
		// notification copy of the song.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		String[] projection = new String[]{
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.IS_ALARM,
		};
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				"" + MediaStore.Audio.Media.DATA
						+ " = ?",
				new String[]{file.getAbsolutePath()}, null);
		boolean isgetUrl = false;
		Uri url = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int ringtoneCol = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataCol);
				Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
				url = Uri.withAppendedPath(contentUri,
						cursor.getString(columnIndex));
				if (cursor.getString(ringtoneCol) != null && cursor.getString(ringtoneCol).equals("1")) {
					isgetUrl = true;
				}
			}
			cursor.close();
		}
		if (isgetUrl) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					// Sets the system default alarm sound to the existing flagged row.
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, url);
					Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
				} else {
					isResumefromSetting = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, url);
				Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
			}
		} else {
			content.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
			content.put(MediaStore.Audio.Media.TITLE, songModel.getSongName());
			content.put(MediaStore.Audio.Media.SIZE, file.length());
			content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
			content.put(MediaStore.Audio.Media.IS_MUSIC, false);
			content.put(MediaStore.Audio.Media.IS_ALARM, true);

			// The store refuses a second row for the same path, so the file's own row, when it
			// has one, gets the flag instead.
			Uri rURI = url;
			if (rURI != null)
				getContentResolver().update(rURI, content, null, null);
			else
				rURI = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, rURI);
					Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
				} else {
					// onResume replays this setter because optionposition is 2.
					isResumefromSetting = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}else {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, rURI);
				Constant.showAlertDialog(this, "Success", "Alarm ton set successfully");
			}
		}
	}

	/**
	 * Handles the storage request made by loadDataToView or by a tone option; on a grant it
	 * resumes whichever asked, chosen by optionposition.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_STORAGE_PERMISSION: {
				boolean permissionGranted = false;
				// Only the first result, the read permission, decides: read granted with write
				// denied still counts as granted.
				permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				if(permissionGranted){
					// Replays the saved tone option on songModel, the song from the last tap.
					if(optionposition==1)
						setDefaultNotice(songModel);
					else if(optionposition==2)
						setDefaultAlarm(songModel);
					else if(optionposition==0) setDefaultRingtone(songModel);
					else if(optionposition==-1)
					{
						// optionposition -1 means the request came from the first list load, so
						// the load is finished here.
						try{listSongs = PlayerUtils.getPlaylistSongs(PlayListSongsActivity.this, playlistID);}
						catch (Exception e){e.printStackTrace();}
						// An existing adapter is kept and only the animation wrappers are rebuilt
						// around it.
						if (adpter == null&&listSongs!=null){adpter = new AllMusicAdapter(PlayListSongsActivity.this, listSongs,this);}
						AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
						ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
						allMusicRecycler_view.setAdapter(scaleInAnimationAdapter);
					}
					// A denial is only printed; nothing is loaded or set.
					System.out.println("Permission Granted......");
				} else {
					System.out.println("Permission not Granted.........");
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Callback from the song adapter with the tapped view and its row position.
	 */
	@Override
	public void onViewClicked(View view, final int position) {
		 // Stored before the switch so the popup actions and any later permission or settings
		 // replay use this song.
		 songModel=listSongs.get(position);
		 switch (view.getId())
		{
			case R.id.imgOptionItem:
				PopupMenu popup=new PopupMenu(this,view);
				popup.getMenuInflater().inflate(R.menu.itemoption,popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Position is captured as final so the popup listener can pass it on after
						// this method has returned.
						selectItemOption(item.getItemId(),position);
						return true;
					}
				});
				popup.show();//showing popup menu
				break;
			case R.id.relAllSongItem:
				System.out.println("All acmeapps on Click");
				System.out.println("All Playlist on Click");
				// Hands the playlist and the tapped index to the player through static fields,
				// then asks the main player to start it; status "specific" is set before that
				// call.
				PlayerMainActivity.play_position=position;
				Constant.PLAY_LIST=listSongs;
				PlayerMainActivity.status="specific";
				PlayerMainActivity.context.setSongToPlayer();
				break;
		}
	}
	/**
	 * Loads the saved skin image, if a non-blank path is stored, into the header image on the UI
	 * thread; with no path the layout's own image stays.
	 */
	public void loadPlayerSkin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Constant.getSkinPathToPref(PlayListSongsActivity.this) != null && !Constant.getSkinPathToPref(PlayListSongsActivity.this).equals("")) {
					// Picasso loads the path as a local file.
					Picasso.get().load(new File(Constant.getSkinPathToPref(PlayListSongsActivity.this))).into(imgPlaylistSongSkin);
				}
			}
		});
	}
	/**
	 * Adds a banner only when a connection is reported; otherwise mAdViewAdmob stays null and the
	 * lifecycle methods skip it.
	 */
	void addBannnerAdsAdmob() {
		if (Constant.isConnected(this)) {
			mAdViewAdmob = new AdView(this);
			AdSize adSize = getAdSize();
			mAdViewAdmob.setAdSize(adSize);
			// Ad unit id comes from string resources; the view is added to linAds before the
			// request is loaded.
			mAdViewAdmob.setAdUnitId(getResources().getString(R.string.ADMOB_BANNER_ID));
			AdRequest adRequest = new AdRequest.Builder().build();
			linAds.addView(mAdViewAdmob);
			mAdViewAdmob.loadAd(adRequest);
		}
	}
	/**
	 * Converts the screen width from pixels to dp for an anchored adaptive banner, for example
	 * 1080 px at density 2.75 gives 392 dp.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// The cast drops any fraction, so 1080 / 2.75 = 392.7 becomes 392.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Resumes the banner, then, if a tone setter sent the user to the write-settings screen,
	 * retries it when the grant is now present.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdViewAdmob != null) {
			mAdViewAdmob.resume();
		}
		if (isResumefromSetting) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean settingsCanWrite = Settings.System.canWrite(this);
				Log.d("setting", "Resume Can Write Settings: " + settingsCanWrite);
				if (settingsCanWrite) {
					// Any value other than 1 or 2, including 0, runs the ringtone setter.
					if(optionposition==1)
						setDefaultNotice(songModel);
					else if(optionposition==2)
						setDefaultAlarm(songModel);
					else setDefaultRingtone(songModel);
				} else {
					// Shown when the user returns without granting write-settings. One retry for
					// each trip to settings: later resumes leave the tone alone.
					isResumefromSetting = false;
					Constant.showAlertDialog(this,"Alert","Please do setting try properly to set tone");
				}
			}
		}
	}
	/**
	 * The banner is destroyed before the activity's own teardown.
	 */
	@Override
	public void onDestroy() {
		if (mAdViewAdmob != null) {
			mAdViewAdmob.destroy();
		}
		super.onDestroy();
	}
	/**
	 * The banner is paused before the activity pauses.
	 */
	@Override
	protected void onPause() {
		if (mAdViewAdmob != null) {
			mAdViewAdmob.pause();
		}
		super.onPause();
	}
	/**
	 * When the stream player is playing as this screen leaves view, the service is told to update
	 * its notification and to mark it as showing; a failure to start the service is only logged.
	 */
	@Override
	protected void onStop() {
		if(StreamService.stream!=null&&StreamService.stream.isPlaying())
			try {
				StreamService.mShowingNotification = true;
				Intent musicStart = new Intent(PlayListSongsActivity.this, StreamService.class);
				musicStart.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
				startService(musicStart);
			}catch (Exception e){
				e.printStackTrace();
			}
		super.onStop();
	}
}
