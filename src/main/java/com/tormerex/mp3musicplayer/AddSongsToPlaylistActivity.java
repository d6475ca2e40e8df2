/*
 * Lets the user pick songs from the device's music library and adds the picked ones to an existing
 * playlist. onCreate reads the playlist and its current song IDs from the launching intent, then
 * GetSongsList fills listSongs off the UI thread and installs SetSongListAdapter once loading
 * ends. Tapping a row flips both the adapter's selection map and that song's in-list flag, and the
 * done button is shown or hidden by the selection count. AddSongToPlayList then inserts each
 * flagged song not already in songIDs and closes with RESULT_OK. A banner ad is added when online
 * and follows the activity's pause, resume and destroy.
 */
package com.tormerex.mp3musicplayer;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.PlaylistModel;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.tormerex.mp3musicplayer.viewholder.AllAudioSongViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddSongsToPlaylistActivity extends AppCompatActivity{
	LinearLayout linAds;
	
	ImageView imgBack,imgSkinAddSongToPlaylist;
	TextView txtAlbumsTitle;
	RecyclerView allAudioSongRecycler_view;
		
	AdView mAdViewAdmob;

	/**
	 * Created only in GetSongsList.onPostExecute, so it is null until the song list has loaded;
	 * the row click handlers read its selection count.
	 */
	SetSongListAdapter songlistAdapte;
	/**
	 * Set in loadSongList to keep only music rows; selectionArgs stays null, so the query binds no
	 * arguments.
	 */
	String selection = null;
	String[] selectionArgs = null;
	PlaylistModel playlistModel;
	ImageView imgDone;
	/**
	 * Filled on the background thread, then read by the adapter, isCheckedItem and
	 * addSongToPlayList; each SongModel's in-list flag is what marks a song as picked.
	 */
	ArrayList<SongModel> listSongs = new ArrayList<SongModel>();
	/**
	 * IDs already in the playlist; when null, no picked song is skipped as a duplicate.
	 */
	int[] songIDs;	
	int playlistid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.add_song_to_playlist_activity);

		initializeView();
		setOnListenerToView();
		Intent intent=getIntent();
		if(intent!=null)
		{
			playlistModel=(PlaylistModel) intent.getSerializableExtra("playlist");
			songIDs=intent.getIntArrayExtra("songids");
			playlistid=Integer.valueOf(playlistModel.getPlaylistId());
		}
		// Loading runs in the background; the list stays empty until onPostExecute sets the
		// adapter.
		new GetSongsList().execute();
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The done button does nothing unless at least one song is flagged.
				if(isCheckedItem()){
					new AddSongToPlayList().execute();
				}
			}
		});
		
		addBannnerAdsAdmob();
	}
	
	/**
	 * Returns on the first flagged song found; an empty list gives false.
	 */
	private boolean isCheckedItem() {
		
		for(int i=0;i<listSongs.size();i++){
			System.out.println("listSong is Checked "+"["+i+"]"+listSongs.get(i).getIsInList());
			if(listSongs.get(i).getIsInList()){
				return true;
			}
		}
		return false;
	}

	private void initializeView() {
		linAds = findViewById(R.id.linAds);
		imgBack=findViewById(R.id.imgBack);
		imgSkinAddSongToPlaylist=findViewById(R.id.imgSkinAddSongToPlaylist);
		txtAlbumsTitle=findViewById(R.id.txtAlbumsTitle);
		allAudioSongRecycler_view=findViewById(R.id.allAudioSongRecycler_view);		
		allAudioSongRecycler_view.setLayoutManager(new LinearLayoutManager(this));
		imgDone=findViewById(R.id.imgDone);

		// The skin is applied through runOnUiThread.
		loadPlayerSkin();
	}

	private void setOnListenerToView() {
	}
	
	
	
	/**
	 * Shows a progress dialog while loadSongList runs. onPostExecute builds the adapter whatever
	 * the result, so after a failure it shows whatever songs were added before the exception.
	 */
	private class GetSongsList extends AsyncTask<Void, Void, Boolean> {
	    ProgressDialog pDialog;

	    protected void onPreExecute() {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(AddSongsToPlaylistActivity.this);
	        pDialog.setMessage("Wait...");
	        pDialog.show();
	    }
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				loadSongList();
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				
				if (pDialog.isShowing())
					pDialog.dismiss();

				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			songlistAdapte =new SetSongListAdapter();
			// Wrapping order is ScaleIn around AlphaIn around the real adapter; only the outermost
			// one is set on the RecyclerView.
			AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(songlistAdapte); // Wrap Adapter
		    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter); // Wrap Adapter
		    
		    allAudioSongRecycler_view.setAdapter(scaleAdapter);
			
		}
		
	}
	
	
	/**
	 * Keeps selected positions in a SparseBooleanArray alongside each song's in-list flag;
	 * toggleSelection updates both so they stay in step.
	 */
	class SetSongListAdapter extends RecyclerView.Adapter<AllAudioSongViewHolder> {
		private SparseBooleanArray selectedItems;

	    public SetSongListAdapter() {
	        selectedItems = new SparseBooleanArray();
	  
	    }

	    boolean isSelected(int pos) {
	        return getSelectedItems().contains(pos);
	    }

	    /**
	     * Example: tapping position 3 once puts (3, true) and sets the song's flag; tapping again
	     * deletes key 3 and clears the flag. notifyItemChanged rebinds the row so its icon and
	     * overlay follow.
	     */
	    void toggleSelection(final int pos) {
	        if (selectedItems.get(pos, false)) {
	            selectedItems.delete(pos);
	            listSongs.get(pos).setInList(false);
	        }
	        else {
	            selectedItems.put(pos, true);
	            listSongs.get(pos).setInList(true);
	        }
	        
	        notifyItemChanged(pos);
	    }
	    

	    public void clearSelection() {
	        // The keys are copied before clear() so the rows that were selected can still be
	        // notified.
	        List<Integer> selection = getSelectedItems();
	        selectedItems.clear();
	        for (Integer i : selection) {
	            notifyItemChanged(i);
	        }
	    }

	    /**
	     * Builds a fresh list on every call, in the array's ascending key order; isSelected calls
	     * this for each bound row.
	     */
	    List<Integer> getSelectedItems() {
	        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
	        for (int i = 0; i < selectedItems.size(); ++i) {
	            items.add(selectedItems.keyAt(i));
	        }
	        return items;
	    }
	    

	    int getSelectedItemCount() {
	    	
	        return selectedItems.size();
	    }

		
		@Override
		public int getItemCount() {
			return listSongs != null? listSongs.size() : 0;
		}

		@Override
		public void onBindViewHolder(AllAudioSongViewHolder holder, final int  position) {
			
			{
			holder.img.setImageResource(R.drawable.ic_all_music);
			
			holder.txtTitle.setText(listSongs.get(position).getSongName());
			holder.txtArtist.setText(listSongs.get(position).getSongArtistName());
			// The check icon follows the song's flag, while the overlay follows the adapter's
			// selection map.
			if(listSongs.get(position).getIsInList())
			{
				holder.imgAddToList.setImageResource(R.drawable.ic_check_on);
			}
			else
				holder.imgAddToList.setImageResource(R.drawable.ic_check_off);
			 holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
	            // The check icon and the whole row both toggle the same position.
	            holder.imgAddToList.setOnClickListener(new OnClickListener() {

					
					@Override
					public void onClick(View v) {
						 toggleSelection(position);
						 // Count 0 after a toggle hides the button with GONE, so it frees its
						 // space.
						 if(songlistAdapte.getSelectedItemCount()>0){
								imgDone.setVisibility(View.VISIBLE);
							}else{
								imgDone.setVisibility(View.GONE);
							}
						
					}
				});
		
		holder.itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelection(position);
				 if(songlistAdapte.getSelectedItemCount()>0){
						imgDone.setVisibility(View.VISIBLE);
					}else{
						imgDone.setVisibility(View.GONE);
					}
			}
		});
			

		}
			
		}
		
		@Override
		public AllAudioSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with a null parent, so the item root gets no layout params from the
			// RecyclerView.
			View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_select_songitem, null);
			AllAudioSongViewHolder audioSongViewHolder = new AllAudioSongViewHolder(view);
			return audioSongViewHolder;
		}
	}
	
	
	private void loadSongList() {
		String[] cusrsor_colums = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, };
		// Rows whose IS_MUSIC value is 0 are left out.
		selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		// External storage
		if (Constant.isSDAvailable()) {
			System.out.println("Sd Card is available");
			Cursor cursor;
				cursor = AddSongsToPlaylistActivity.this.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						cusrsor_colums, selection, selectionArgs,
						MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndexOrThrow(
							MediaStore.Audio.Media.DISPLAY_NAME));
					long id=cursor.getLong(cursor.getColumnIndexOrThrow(
							MediaStore.Audio.Media._ID));
					System.out.println(id);
					long albumid = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					String artistName = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String data = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

					Uri uri = ContentUris.withAppendedId(
							Uri.parse("content://media/external/audio/albumart"), albumid);

					// Strip the file extension from the display name
					int cut = title.lastIndexOf('.');
					// "song.mp3" becomes "song"; a name starting with its only dot, like ".mp3",
					// stays whole since cut is 0; a name without a dot gives -1 and stays whole.
					if (cut > 0) {
						title = title.substring(0, cut);
					}
					// Every song starts unflagged; the long media ID is narrowed to int.
					SongModel songModel=new SongModel(((int) id), title, artistName, data, uri.toString(),false);
					listSongs.add(songModel);

				}
				cursor.close();
		} else {
			System.out.println("Sd card is not available");
		}

		// Internal Storage
		Cursor cursor = AddSongsToPlaylistActivity.this.getContentResolver()
				.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cusrsor_colums, selection, selectionArgs,
						MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
		System.out.println("Songs List " + cursor.getCount() + "External Storage");
		// Internal songs are appended after the external ones, so the list is two sorted runs, not
		// one merged order.
		while (cursor.moveToNext()) {
			String title = cursor
					.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
			long id=cursor.getLong(cursor.getColumnIndexOrThrow(
					MediaStore.Audio.Media._ID));
			System.out.println(id);
			long albumid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			String artistName = cursor
					.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

			// Same album-art pattern, but under the internal volume.
			Uri uri = ContentUris.withAppendedId(
					Uri.parse("content://media/internal/audio/albumart"), albumid);

			int cut = title.lastIndexOf('.');
			if (cut > 0) {
				title = title.substring(0, cut);
			}

			SongModel songModel=new SongModel(((int) id), title, artistName,data, uri.toString(),false);
			listSongs.add(songModel);
		}
		cursor.close();
	}
	/**
	 * Loads the skin file path stored in preferences into the background image with Picasso; a
	 * null or empty path leaves the layout's own image.
	 */
	public void loadPlayerSkin() {
		AddSongsToPlaylistActivity.this.runOnUiThread(new Runnable() {	
			  
			@Override
			public void run() {
				
				if(Constant.getSkinPathToPref(AddSongsToPlaylistActivity.this)!=null){
					if(!Constant.getSkinPathToPref(AddSongsToPlaylistActivity.this).equals(""))
					{
						File file = new File(Constant.getSkinPathToPref(AddSongsToPlaylistActivity.this));
						Picasso.get().load(file).into(imgSkinAddSongToPlaylist);
					}
				}
			}
		});
	}

	/**
	 * The banner is only built when a connection is reported; it is added to linAds before loadAd,
	 * and onResume, onPause and onDestroy act on it only if it exists.
	 */
	void addBannnerAdsAdmob() {

		if (Constant.isConnected(this)) {

			mAdViewAdmob = new AdView(this);
			AdSize adSize = getAdSize();
			mAdViewAdmob.setAdSize(adSize);
			mAdViewAdmob.setAdUnitId(getResources().getString(
					R.string.ADMOB_BANNER_ID));
			AdRequest adRequest = new AdRequest.Builder().build();
			linAds.addView(mAdViewAdmob);
			mAdViewAdmob.loadAd(adRequest);
		}
	}

	/**
	 * Converts screen width to dp for the adaptive anchored banner. Example: 1080 px at density
	 * 3.0 gives 360.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdViewAdmob != null) {
			mAdViewAdmob.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdViewAdmob != null) {
			mAdViewAdmob.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Exceptions from the insert are caught and printed, so onPostExecute always sets RESULT_OK
	 * and finishes.
	 */
	class AddSongToPlayList extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				addSongToPlayList();
			}catch (ArrayIndexOutOfBoundsException e2) {
				e2.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setResult(RESULT_OK);

			finish();
		}
	}
	/**
	 * For each flagged song, a linear search over songIDs decides whether to insert it. Example:
	 * songIDs {5, 9} with flagged IDs 9 and 12 inserts only 12. Each insert has its own catch, so
	 * one failure does not stop the rest.
	 */
	private void addSongToPlayList() {
		boolean songIsInList;
		for(int i=0;i<listSongs.size();i++)
		{

			if(listSongs.get(i).getIsInList())
			{
				// Skip songs that are already in the playlist
				songIsInList=false;
				if(songIDs!=null)
				{
				for(int j=0;j<songIDs.length;j++)
				{
					if(listSongs.get(i).getSongId()==songIDs[j])
					{
						songIsInList=true;
						break;
					}
				}
				}
				if(!songIsInList){
				try{

					PlayerUtils.addToPlaylist(this,playlistid,
							String.valueOf(listSongs.get(i).getSongId()));

				}catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		if (mAdViewAdmob != null) {
			mAdViewAdmob.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// When the stream service's player is playing, it sets mShowingNotification and sends
		// ACTION_UPDATE_NOTIFICATION to the service through startService.
		if (StreamService.stream != null) {
			if (StreamService.stream.isPlaying())
				try {
					StreamService.mShowingNotification = true;
					Intent serviceIntent = new Intent(this, StreamService.class);
					serviceIntent.putExtra("cmd",
							StreamService.ACTION_UPDATE_NOTIFICATION);
					startService(serviceIntent);

				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		super.onStop();
	}
	
}
