/*
 * Shows the albums of one artist passed in the launching intent, in a searchable list that opens a
 * second screen for the tapped album. onCreate binds the views, loads the albums into listAlbums
 * and wraps an AlbumsAdapter in fade and scale animation adapters. The adapter keeps its own full
 * copy and rewrites listAlbums in place as search text changes, so the click handler and the
 * adapter read the same filtered list. A banner ad is added only when online, and the lifecycle
 * methods pause, resume and destroy it; onStop asks StreamService to update its notification while
 * a stream plays.
 */
package com.tormerex.mp3musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.AlbumsModel;
import com.tormerex.mp3musicplayer.model.ArtistsModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.tormerex.mp3musicplayer.utils.RecyclerItemClickListener;
import com.tormerex.mp3musicplayer.viewholder.AlbumeViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumsOfArtisActivity extends AppCompatActivity {
    LinearLayout linAds;
    TextView txtArtistName;
    ImageView imgBack;
    ImageView imgAlbumOfArtistSkin;
    RecyclerView allAlbumeRecycler_view;
    EditText edtAlbumSearch;
    RelativeLayout relSearchBar;
    ImageView imgSearchIcon, imgSearchRemove;
    /**
     * Albums currently displayed; filter clears and refills this same list, so its indexes match
     * the visible rows.
     */
    ArrayList<AlbumsModel> listAlbums;
    AlbumsAdapter albumsAdapter;
    /**
     * Stays -1 unless the intent carries an artist whose ID is not -1; it is passed unchanged to
     * PlayerUtils.getAlbumsList.
     */
    int artistiD = -1;
    /**
     * Null whenever the device was offline at creation, which is why each lifecycle override
     * checks it first.
     */
    AdView mAdViewAdmob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide title bar of android
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FULL SCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView has to follow requestWindowFeature above, because Android rejects window
        // feature requests once content is set.
        setContentView(R.layout.albums_of_artis_activity);

        // Views must be bound here, before the artist name is written into txtArtistName below.
        initializeView();



        // The artist arrives as a Serializable extra under the key "artist"; a missing extra gives
        // null and the generic title is shown instead.
        ArtistsModel artist = (ArtistsModel) getIntent().getSerializableExtra("artist");

        if (artist != null && artist.getArtistID() != -1) {
            artistiD = artist.getArtistID();


            txtArtistName.setText(artist.getArtistName());

        } else {
            txtArtistName.setText("Artis Albums");
        }

        // Any exception from loading is printed and swallowed, leaving listAlbums null and the
        // adapter unbuilt.
        try {
            listAlbums = PlayerUtils.getAlbumsList(this, artistiD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (albumsAdapter == null && listAlbums != null) {

            albumsAdapter = new AlbumsAdapter(listAlbums);
        }

        // The album adapter is wrapped twice, so rows get both an alpha and a scale entry
        // animation.
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(albumsAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        allAlbumeRecycler_view.setAdapter(scaleInAnimationAdapter);

        allAlbumeRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(this, allAlbumeRecycler_view, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                Intent intent = new Intent(AlbumsOfArtisActivity.this, SongsOfAlbumsActivity.class);
                // position indexes the filtered listAlbums, so after a search this still picks the
                // album the user tapped; it travels as the "album" extra.
                intent.putExtra("album", listAlbums.get(position));
                startActivity(intent);
                // Replaces the default transition with the app's slide animations; it must come
                // right after startActivity to take effect.
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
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

        edtAlbumSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (albumsAdapter != null) {
                    // Each change refilters with trimmed text, so typing " rock " filters by
                    // "rock"; the null check covers a failed load where no adapter was built.
                    albumsAdapter.filter(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        addBannnerAdsAdmob();



    }

    void hideSearchBar() {
        // Clearing the text fires the TextWatcher, which calls filter with an empty string and
        // restores the full list before the bar is hidden.
        edtAlbumSearch.setText("");
        relSearchBar.setVisibility(View.GONE);
    }

    void showSearchBar() {

        relSearchBar.setVisibility(View.VISIBLE);
    }

    private void initializeView() {

        linAds= findViewById(R.id.linAds);
        txtArtistName = findViewById(R.id.txtArtistName);
        imgBack = findViewById(R.id.imgBack);
        imgAlbumOfArtistSkin = findViewById(R.id.imgAlbumOfArtistSkin);
        allAlbumeRecycler_view = findViewById(R.id.allAlbumeRecycler_view);
        allAlbumeRecycler_view.setLayoutManager(new LinearLayoutManager(this));
        edtAlbumSearch = findViewById(R.id.edtAlbumSearch);
        relSearchBar = findViewById(R.id.relSearchBar);
        imgSearchIcon = findViewById(R.id.imgSearchIcon);
        imgSearchRemove = findViewById(R.id.imgSearchRemove);


        loadPlayerSkin();
    }

    /**
     * Reads the stored skin path and, when it is neither null nor empty, loads that file with
     * Picasso as the screen's background image; otherwise the layout's own image stays.
     */
    public void loadPlayerSkin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constant.getSkinPathToPref(AlbumsOfArtisActivity.this) != null &&
                        !Constant.getSkinPathToPref(AlbumsOfArtisActivity.this).equals("")) {

                    Picasso.get().load(new File(Constant.getSkinPathToPref(AlbumsOfArtisActivity.this))).
                            into(imgAlbumOfArtistSkin);
                }
            }
        });
    }
    void addBannnerAdsAdmob() {

        // Offline devices get no ad view at all, leaving mAdViewAdmob null for the lifecycle
        // methods.
        if (!Constant.isConnected(this)) {
            return;
        }
        mAdViewAdmob = new AdView(this);
        AdSize adSize = getAdSize();
        // Set the ad size and ad unit ID for the AdView object.
        mAdViewAdmob.setAdSize(adSize);

        mAdViewAdmob.setAdUnitId(getResources().getString(R.string.ADMOB_BANNER_ID));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The view is attached to the linAds container before the request is sent.
        linAds.addView(mAdViewAdmob);
        mAdViewAdmob.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner;
     * for example 1080 px at density 2.75 gives 392.7, truncated by the int cast to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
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
        // The ad view is destroyed before the activity's own teardown; pause likewise runs before
        // super.onPause, while resume runs after super.onResume.
        if (mAdViewAdmob != null) {
            mAdViewAdmob.destroy();
        }
        super.onDestroy();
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


        // for showing stream notification;
        if (StreamService.stream != null && StreamService.stream.isPlaying()) {
            // Only while a stream is playing, the notification flag is set and an update command
            // is sent to StreamService; a failure to start the service is printed and does not
            // stop the activity from stopping.
            try {
                StreamService.mShowingNotification = true;
                Intent startServiceCMD = new Intent(AlbumsOfArtisActivity.this,
                        StreamService.class);
                startServiceCMD.putExtra("cmd",
                        StreamService.ACTION_UPDATE_NOTIFICATION);
                startService(startServiceCMD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }



    /**
     * Holds the unfiltered albums in listAdapter and displays listAlbums, which filter rebuilds
     * from that copy; every row uses the album_list_item layout with an AlbumeViewHolder.
     */
    class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



        private int POST_TYPE = 1;
        private int AD_TYPE = 2;
        ArrayList<AlbumsModel> listAdapter;

        AlbumsAdapter(ArrayList<AlbumsModel> list) {
            listAdapter = new ArrayList<>();
            // Copies the activity's listAlbums at construction, so later clears of listAlbums in
            // filter cannot lose albums.
            listAdapter.addAll(listAlbums);

        }

        // Filters the shown albums by name
        public void filter(String searchText) {
            // Matching is a case-insensitive substring test in the default locale: "rock" matches
            // "Classic Rock Hits" but not "Jazz". Empty text restores every album, and null
            // entries are skipped.
            searchText = searchText.toLowerCase(Locale.getDefault());
            listAlbums.clear();
            if (searchText.length() == 0) {
                listAlbums.addAll(listAdapter);
            } else {

                for (AlbumsModel modelsItem : listAdapter) {

                    if (modelsItem != null) {
                        if (modelsItem.getAlbumName().toLowerCase(Locale.getDefault())
                                .contains(searchText)) {


                            listAlbums.add(modelsItem);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }



        @Override
        public int getItemCount() {
            // Reports zero rather than failing when no album list exists.
            return listAlbums != null ? listAlbums.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            ((AlbumeViewHolder) holder).bindView(listAlbums.get(position));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_list_item, parent, false);

            // Every view type gets an AlbumeViewHolder, which is what lets onBindViewHolder cast
            // the holder without checking.
            return new AlbumeViewHolder(v);

        }
    }

}
