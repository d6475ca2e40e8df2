/*
 * Runs the app's main screen: a six-tab music library pager, a bottom bar and an expandable full
 * player that control playback by sending commands to StreamService. Playback state lives in
 * static fields: play_position indexes Constant.PLAY_LIST, status tells playPuaseAudio which
 * command to send, and Constant.repeateActiveState sets the play order. Buttons, swipes, shakes,
 * the song popup and the progress loop all move play_position through playNext, playPrevious or
 * playSpecific, which end in setSongToPlayer and then playPuaseAudio.
 * primarySeekBarProgressUpdater polls the static stream every 900 ms to draw progress and to move
 * on when a track ends. Skin images are copied from assets to storage and drawn behind the player,
 * and a banner ad is added when a connection is reported.
 */
package com.tormerex.mp3musicplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.mp3musicplayer.adapters.MainAdapter;
import com.tormerex.mp3musicplayer.fragmets.AlbumsFragment;
import com.tormerex.mp3musicplayer.fragmets.AllMusicFragment;
import com.tormerex.mp3musicplayer.fragmets.ArtistsFragment;
import com.tormerex.mp3musicplayer.fragmets.FavoriteFragment;
import com.tormerex.mp3musicplayer.fragmets.FolderFragmet;
import com.tormerex.mp3musicplayer.fragmets.PlaylistFragment;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.DatabaseHelper;
import com.tormerex.mp3musicplayer.utils.OnSwipeTouchListener;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Acts as the click listener for every tappable control and as the accelerometer listener for
 * shake control. initializeView must find the views before setListenerToView runs, because the
 * listener setup reads those fields.
 */
public class PlayerMainActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {
    /**
     * Set to the running activity in initializeView. playPuaseAudio sends its service commands
     * through it, and setSongDataToPlayer passes it to StreamService, so it refers to the most
     * recently created instance.
     */
    public static PlayerMainActivity context;
    /**
     * Index into Constant.PLAY_LIST of the current song. It is static, so it outlives the
     * activity. initializeView treats -1 as no song, and setSongToPlayer resets any other
     * out-of-range value to 0 except in single-cycle mode.
     */
    public static int play_position;
    DatabaseHelper helper;
    LinearLayout linAds;
    com.google.android.gms.ads.AdView mAdViewAdmob;
    AdView mAdViewFacebook;
    private TabLayout tab_layout_fragments;
    public ViewPager viewPagerFragments;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private float mLastX, mLastY, mLastZ;
    private boolean mInitialized;
    public MainAdapter mainAdapter;
    /**
     * Track length in ms, used for the seek bar percentage, the end-of-track test and the seek
     * target. primarySeekBarProgressUpdater fills it from the stream only while it is zero or less
     * and the stream is playing.
     */
    public int mediaFileLengthInMilliseconds;
    private InterstitialAd interstitialAd;
    /**
     * Command selector read by playPuaseAudio. It is static and starts empty; callers set it just
     * before setSongToPlayer.
     */
    public static String status = "";

    /**
     * The pending progress tick, kept so it can be removed before a new one is posted and again in
     * onDestroy.
     */
    Runnable notification;
    /**
     * Built when the activity is constructed on the main thread, so posted ticks run on the UI
     * thread, where they may touch views.
     */
    Handler handler = new Handler();
    /**
     * Values stored in status by playNext, playPrevious and playSpecific. playPuaseAudio compares
     * against them with equals, so only the text matters.
     */
    String NEXT = "next", PREVIOUS = "previous", SPECIFIC = "specific";
    public String PLAY_PAUSE = "play_pause", PLAY_STOP = "play_stop";

    ImageView imgMoreOptionMenu, imgSearchRemove;

    /**
     * Parallel to tabName and to the fragment order in setupViewPager: index i gives the icon and
     * title of page i, so all three must change together.
     */
    private int[] tabIcons = {
            R.drawable.ic_all_music,
            R.drawable.ic_music_artist,
            R.drawable.ic_music_albums,
            R.drawable.ic_music_folder,
            R.drawable.ic_music_playlist,
            R.drawable.ic_music_favorite,
    };

    /**
     * The song list popup that is currently or was last shown. It is kept so a row tap and
     * hideFullPlayer can dismiss it.
     */
    PopupWindow popupWindowSongs;
    EditText edtSearchFragments;
    ImageView imgSearchIcon;
    RelativeLayout relSearchBar;

    private String[] tabName = {"All Music", "Artists", "Albums", "Folder",
            "Playlist", "Favorite"};
    ImageView imgFragmentIcon;
    TextView txtFragmentName;

    // PlayerSkin
    ImageView playerSkinBg;

    //Bottom Bar Start
    RelativeLayout relBottomPlayerBar;
    ImageView imgSongAlbumArtBottom;
    TextView txtSongTitleBottom, txtSongArtistBottom;
    ImageView imgpreviousBottom;
    public ImageView imgPlayBottom;
    ImageView imgNextBottom;
    //Bottom Bar End

    //FullPlayer Start
    RelativeLayout reltiveFullPlayer;

    TextView txtSongTitlePlayer, txtSongArtistPlayer;

    ImageView imgFavorite, ImgFadePlayButton;

    CircularSeekBar seekbarProgress;
    LinearLayout linTopPlayerLayout;
    TextView txtStartTime, txtEndTime, txtSwipText;
    ImageView imgPlayOrder;
    ImageView imgpreviousFullplayer;
    public ImageView imgPlayFullplayer;
    ImageView imgNextFullplayer;

    ImageView imgPlaylist;

    /**
     * Per-axis accelerometer change between two readings below which that axis is treated as
     * still.
     */
    private static final float NOISE = 2.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudienceNetworkAds.initialize(this);
        AdmobAds.ShowInterstitialAds(this);
        // A window feature must be requested before setContentView, so removing the title bar has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_main_activity);
        AudienceNetworkAds.initialize(this);
        helper = new DatabaseHelper(this);
        // Views are looked up, and the pager, tabs, skin and restored song are set up, before any
        // listener is attached.
        initializeView();
        setListenerToView();
        seekbarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

            }

            // Seeking happens only when the finger lifts, so dragging moves the dial without
            // issuing a seek for each step.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                System.out.println("onStopTrackingTouch:" + seekBar.getProgress());
                int totalDuration = mediaFileLengthInMilliseconds;
                // Turns the 0-100 dial back into ms. The duration is divided by 100 first in
                // integer math and then scaled by the float progress: 200000 ms at 50 gives 2000 *
                // 50 = 100000 ms, and a 199999 ms track steps by 1999 ms. A length of 0 seeks to
                // 0.
                int currentPosition = (int) (totalDuration / 100 * seekBar.getProgress());
                // forward or backward to certain seconds
                if (StreamService.stream != null)
                    StreamService.stream.seekTo(currentPosition);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        // Horizontal swipes on the full player change tracks, right to the previous song and left
        // to the next. Each swipe flashes the swipe label, which setSongDataToPlayer has just
        // filled with the new song's name. Vertical swipes do nothing.
        reltiveFullPlayer.setOnTouchListener(new OnSwipeTouchListener() {

            public boolean onSwipeRight() {

                playPrevious();
                final Animation animation = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
                final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);
                txtSwipText.setAnimation(animation);
                txtSwipText.setVisibility(View.VISIBLE);
                // When the fade-in ends, the label is hidden with the fade-out attached, so the
                // name shows only briefly.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        txtSwipText.setAnimation(animationFadeOut);
                        txtSwipText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return true;
            }

            public boolean onSwipeLeft() {
                playNext();
                final Animation animation = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
                final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);
                txtSwipText.setAnimation(animation);
                txtSwipText.setVisibility(View.VISIBLE);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        txtSwipText.setAnimation(animationFadeOut);
                        txtSwipText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return true;
            }

            // Vertical swipes are accepted but do nothing.
            public boolean onSwipeTop() {
                return true;
            }

            public boolean onSwipeBottom() {
                return true;
            }

        });


        // After 3000 ms, the bundled skin images are copied to storage on an AsyncTask background
        // thread. onPostExecute runs on the UI thread, where it is safe to touch the skin view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        new AsyncTask<String, String, String>() {

                            @Override
                            protected String doInBackground(String... strings) {

                                try {
                                    // IO and other failures are only logged, so onPostExecute
                                    // still runs and shows whatever skin is already there.
                                    storeSkinBackgroundToSD();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                // A null preference means no skin has been saved yet, so the
                                // copied 1.jpg becomes the default before loading. An empty string
                                // is kept as is, and loadPlayerSkin then draws nothing.
                                if (Constant.getSkinPathToPref(PlayerMainActivity.this) == null) {
                                    Constant.setSkinPathToPref(PlayerMainActivity.this, Constant.SKIN_BG_PATH + "1.jpg");
                                    loadPlayerSkin();
                                } else {
                                    loadPlayerSkin();
                                }
                            }
                        }.execute();


                    }
                });
            }
        }, 3000);

        // Each text change sends the trimmed query to whichever fragment is on screen. The query
        // is not stored here, which is why page changes clear the field through hideSearchBar.
        edtSearchFragments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Fragment fragment = mainAdapter.getItem(viewPagerFragments.getCurrentItem());
                if (fragment instanceof AllMusicFragment) {
                    ((AllMusicFragment) fragment).setEditTextVisibility(s.toString().trim());
                } else if (fragment instanceof AlbumsFragment) {
                    ((AlbumsFragment) fragment).setEditTextVisibility(s.toString().trim());
                } else if (fragment instanceof ArtistsFragment) {
                    ((ArtistsFragment) fragment).setEditTextVisibility(s.toString().trim());
                } else if (fragment instanceof FolderFragmet) {
                    ((FolderFragmet) fragment).setEditTextVisibility(s.toString().trim());
                } else if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).setEditTextVisibility(s.toString().trim());
                } else if (fragment instanceof FavoriteFragment) {
                    ((FavoriteFragment) fragment).setEditTextVisibility(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Tints tab icons as the selection moves: the tab being entered gets the selected color and
     * the tab being left gets the unselected one.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int tabIconColor = ContextCompat.getColor(PlayerMainActivity.this, R.color.tabSelectedIconColor);
            tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int tabIconColor = ContextCompat.getColor(PlayerMainActivity.this, R.color.tabUnselectedIconColor);
            tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    /**
     * Keeps the header, search bar and page data in step with the pager.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Closing the search bar clears its text, and the text watcher passes the empty query
            // to the fragment now on screen.
            hideSearchBar();
            loadPlayerSkin();
            Fragment fragment = mainAdapter.getItem(viewPagerFragments.getCurrentItem());
            // The header title and icon use the same index as the page, relying on the parallel
            // order of tabName, tabIcons and the adapter.
            txtFragmentName.setText(tabName[viewPagerFragments.getCurrentItem()]);
            imgFragmentIcon.setImageResource(tabIcons[viewPagerFragments.getCurrentItem()]);
            // Each page reloads its data whenever it becomes current, rather than only once at
            // creation.
            if (fragment instanceof AllMusicFragment) {
                ((AllMusicFragment) fragment).loadDataToView();
            } else if (fragment instanceof ArtistsFragment) {
                ((ArtistsFragment) fragment).loadDataToView();
            } else if (fragment instanceof AlbumsFragment) {
                ((AlbumsFragment) fragment).loadDataToView();
            } else if (fragment instanceof FolderFragmet) {
                ((FolderFragmet) fragment).loadDataToView();
            } else if (fragment instanceof PlaylistFragment) {
                ((PlaylistFragment) fragment).loadDataToView();
            } else if (fragment instanceof FavoriteFragment) {
                ((FavoriteFragment) fragment).loadDataToView();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Needs the six tabs that setupWithViewPager creates from the adapter. Tabs 1 to 5 start with
     * the unselected tint. Tab 0, the first page shown, keeps its drawable's own colors until a
     * selection change tints it.
     */
    private void setupTabIcons() {
        tab_layout_fragments.getTabAt(0).setIcon(tabIcons[0]);
        tab_layout_fragments.getTabAt(1).setIcon(tabIcons[1]);
        tab_layout_fragments.getTabAt(2).setIcon(tabIcons[2]);
        tab_layout_fragments.getTabAt(3).setIcon(tabIcons[3]);
        tab_layout_fragments.getTabAt(4).setIcon(tabIcons[4]);
        tab_layout_fragments.getTabAt(5).setIcon(tabIcons[5]);
        int tabIconColor = ContextCompat.getColor(this, R.color.tabUnselectedIconColor);
        tab_layout_fragments.getTabAt(1).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        tab_layout_fragments.getTabAt(2).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        tab_layout_fragments.getTabAt(3).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        tab_layout_fragments.getTabAt(4).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        tab_layout_fragments.getTabAt(5).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The order of the fragments added here sets the page indices used by tabIcons, tabName,
     * setupTabIcons and the instanceof chains.
     */
    private void setupViewPager(ViewPager viewPager) {
        mainAdapter = new MainAdapter(getSupportFragmentManager());
        mainAdapter.addFragment(new AllMusicFragment(), "All Music");
        mainAdapter.addFragment(new ArtistsFragment(), "Artists");
        mainAdapter.addFragment(new AlbumsFragment(), "Albums");
        mainAdapter.addFragment(new FolderFragmet(), "Folder");
        mainAdapter.addFragment(new PlaylistFragment(), "Playlist");
        mainAdapter.addFragment(new FavoriteFragment(), "Favorite");
        viewPager.setAdapter(mainAdapter);
    }

    /**
     * Every control sends its taps to onClick, which switches on the view id. This must run after
     * initializeView, or these fields are still null.
     */
    private void setListenerToView() {

        relBottomPlayerBar.setOnClickListener(this);
        imgpreviousBottom.setOnClickListener(this);
        imgpreviousFullplayer.setOnClickListener(this);
        imgPlayBottom.setOnClickListener(this);
        imgPlayFullplayer.setOnClickListener(this);
        imgNextBottom.setOnClickListener(this);
        imgNextFullplayer.setOnClickListener(this);
        imgPlayOrder.setOnClickListener(this);
        imgPlaylist.setOnClickListener(this);
        imgFavorite.setOnClickListener(this);
        linTopPlayerLayout.setOnClickListener(this);
        imgMoreOptionMenu.setOnClickListener(this);
        imgSearchRemove.setOnClickListener(this);

        imgSearchIcon.setOnClickListener(this);

    }

    /**
     * Order matters here. The adapter must be set before the tab layout links to the pager, and
     * setupTabIcons needs the tabs that link creates. The bottom bar and full player views must
     * exist before the play-order icon and song data are applied below. context is set before
     * setSongDataToPlayer passes it on.
     */
    void initializeView() {
        linAds = findViewById(R.id.linAds);
        imgMoreOptionMenu = findViewById(R.id.imgMoreOptionMenu);
        imgFragmentIcon = findViewById(R.id.imgFragmentIcon);
        txtFragmentName = findViewById(R.id.txtFragmentName);

        imgSearchIcon = findViewById(R.id.imgSearchIcon);
        relSearchBar = findViewById(R.id.relSearchBar);
        edtSearchFragments = findViewById(R.id.edtSearchFragments);
        imgSearchRemove = findViewById(R.id.imgSearchRemove);

        tab_layout_fragments = findViewById(R.id.tab_layout_fragments);
        viewPagerFragments = findViewById(R.id.viewPagerFragments);
        setupViewPager(viewPagerFragments);
        tab_layout_fragments.setupWithViewPager(viewPagerFragments);
        viewPagerFragments.addOnPageChangeListener(onPageChangeListener);
        tab_layout_fragments.addOnTabSelectedListener(onTabSelectedListener);
        setupTabIcons();
        context = this;

        // Cleared so that the next accelerometer event only records a baseline; see
        // onSensorChanged.
        mInitialized = false;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered here at creation, and again in each onResume.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        //Player Skin;
        playerSkinBg = findViewById(R.id.playerSkinBg);
        loadPlayerSkin();

        initializeBottomBar();

        initializeFullPlayerView();

        // Shows the static play order, which outlives the activity, on the play-order button. An
        // unknown value leaves the layout's icon.
        if (Constant.repeateActiveState == Constant.SHUFFLE) {
            imgPlayOrder.setImageResource(R.drawable.ic_shuffle);
        } else if (Constant.repeateActiveState == Constant.ORDER) {
            imgPlayOrder.setImageResource(R.drawable.ic_order);
        } else if (Constant.repeateActiveState == Constant.SINGLECYCLE) {
            imgPlayOrder.setImageResource(R.drawable.ic_single_cycles);
        } else if (Constant.repeateActiveState == Constant.LISTCYCLE) {
            imgPlayOrder.setImageResource(R.drawable.ic_list_cycle);
        }


        // When a valid song index survives from earlier, the labels are filled again. If the
        // stream is still playing, the buttons show pause and the progress loop is restarted.
        if (play_position != -1 && Constant.PLAY_LIST != null && play_position < Constant.PLAY_LIST.size()) {

            setSongDataToPlayer(Constant.PLAY_LIST.get(play_position));
            if (StreamService.stream != null && StreamService.stream.isPlaying()) {
                toggleButtons(imgPlayBottom, StreamService.STOP);
                toggleButtons(imgPlayFullplayer, StreamService.STOP);

                try {
                    primarySeekBarProgressUpdater();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        addBannnerAdsAdmob();

    }

    /**
     * Always posts to the UI thread, so it may be called from the background task or any callback.
     * Picasso loads the saved skin file into the background view. A null or empty path leaves the
     * view unchanged.
     */
    public void loadPlayerSkin() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Constant.getSkinPathToPref(PlayerMainActivity.this) != null && !Constant.getSkinPathToPref(PlayerMainActivity.this).equals("")) {

                    Picasso.get().load(new File(Constant.getSkinPathToPref(PlayerMainActivity.this))).into(playerSkinBg);
                }
            }
        });

    }

    void initializeBottomBar() {

        relBottomPlayerBar = findViewById(R.id.relBottomPlayerBar);
        imgSongAlbumArtBottom = findViewById(R.id.imgSongAlbumArtBottom);
        txtSongTitleBottom = findViewById(R.id.txtSongTitleBottom);
        txtSongArtistBottom = findViewById(R.id.txtSongArtistBottom);

        imgpreviousBottom = findViewById(R.id.imgpreviousBottom);
        imgPlayBottom = findViewById(R.id.imgPlayBottom);
        imgNextBottom = findViewById(R.id.imgNextBottom);
    }

    /**
     * Looks up the full player views. Selecting the four title and artist labels is what lets a
     * TextView run a marquee when its layout asks for one. The bottom bar labels are used here, so
     * initializeBottomBar must run first.
     */
    void initializeFullPlayerView() {
        reltiveFullPlayer = findViewById(R.id.reltiveFullPlayer);
        txtSongTitlePlayer = findViewById(R.id.txtSongTitlePlayer);
        txtSongArtistPlayer = findViewById(R.id.txtSongArtistPlayer);
        imgFavorite = findViewById(R.id.imgFavorite);
        seekbarProgress = findViewById(R.id.seekbarProgress);
        linTopPlayerLayout = findViewById(R.id.linTopPlayerLayout);
        txtStartTime = findViewById(R.id.txtStartTime);
        txtEndTime = findViewById(R.id.txtEndTime);
        imgPlayOrder = findViewById(R.id.imgPlayOrder);
        imgpreviousFullplayer = findViewById(R.id.imgpreviousFullplayer);
        imgPlayFullplayer = findViewById(R.id.imgPlayFullplayer);
        imgNextFullplayer = findViewById(R.id.imgNextFullplayer);
        imgPlaylist = findViewById(R.id.imgPlaylist);
        txtSwipText = findViewById(R.id.txtSwipText);
        ImgFadePlayButton = findViewById(R.id.ImgFadePlayButton);

        txtSongTitlePlayer.setSelected(true);
        txtSongArtistPlayer.setSelected(true);
        txtSongTitleBottom.setSelected(true);
        txtSongArtistBottom.setSelected(true);

        if (Constant.getSkinPathToPref(PlayerMainActivity.this) != null && !Constant.getSkinPathToPref(PlayerMainActivity.this).equals("")) {
            loadPlayerSkin();
        }
    }


    @Override
    protected void onStop() {
        // While audio is playing, leaving the screen sets the service's notification flag and asks
        // the service to update its notification. onResume sends the same command with the flag
        // cleared.
        if (StreamService.stream != null && StreamService.stream.isPlaying()) {
            try {
                StreamService.mShowingNotification = true;
                Intent intent = new Intent(this, StreamService.class);
                intent.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Copies every file listed in the skin asset folder to Constant.SKIN_BG_PATH, creating the
     * folder when needed. Files that already exist are skipped, so repeat runs only fill in
     * missing ones. Each image is decoded and written again as JPEG at quality 85 under its
     * original name. An IO failure on one file is logged and the loop moves on to the next.
     */
    void storeSkinBackgroundToSD() throws IOException {

        List<String> nameList = getImage();

        for (int j = 0; j < nameList.size(); j++) {


            File file = new File(Constant.SKIN_BG_PATH);

            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, nameList.get(j));
            if (!file2.exists()) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(file2);
                    Bitmap bitmap = getBitmapFromAsset(nameList.get(j));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns bare file names inside the skin asset folder, which the copy and getBitmapFromAsset
     * use unchanged.
     */
    private List<String> getImage() throws IOException {
        return Arrays.asList(getAssets().list("skin"));
    }

    /**
     * Opens skin/<name> from the app's assets and decodes it. The stream is closed here when it
     * was opened. A failed open is only logged.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open("skin" + "/" + strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Whether the current song is a favorite. setSongToPlayer sets it from the database, and the
     * heart button flips it together with the database row.
     */
    boolean isLike = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the bottom bar opens the full player.
            case R.id.relBottomPlayerBar:
                showFullPlayer();
                break;

            case R.id.imgPlayBottom:
            case R.id.imgPlayFullplayer:

                // Chooses the command for either play button. If the service holds a song with the
                // same id as the one at play_position, the tap uses PLAY_PAUSE for that track.
                // Every other case, including an invalid index, uses PLAY_STOP, which stops a
                // playing stream or starts a stopped one.
                if (Constant.PLAY_LIST != null && play_position >= 0 && play_position <= (Constant.PLAY_LIST.size() - 1)) {
                    if (StreamService.stream != null && StreamService.sItem != null &&
                            (Constant.PLAY_LIST.get(play_position) != null && StreamService.sItem.getSongId() == Constant.PLAY_LIST.get(play_position).getSongId())) {
                        status = PLAY_PAUSE;
                    } else {
                        status = PLAY_STOP;
                    }

                } else {

                    status = PLAY_STOP;
                }
                setSongToPlayer();

                // The overlay flashes the play icon if the stream reports playing right after the
                // command is sent, and the pause icon otherwise. It then fades out.
                if (StreamService.stream != null && StreamService.stream.isPlaying()) {
                    final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                    ImgFadePlayButton.setImageResource(R.drawable.ic_play);
                    ImgFadePlayButton.setAnimation(animation);
                    ImgFadePlayButton.setVisibility(View.VISIBLE);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ImgFadePlayButton.setAnimation(animationFadeOut);
                            ImgFadePlayButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                    ImgFadePlayButton.setImageResource(R.drawable.ic_pause);
                    ImgFadePlayButton.setAnimation(animation);
                    ImgFadePlayButton.setVisibility(View.VISIBLE);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ImgFadePlayButton.setAnimation(animationFadeOut);
                            ImgFadePlayButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;

            // Both next buttons share this case. The play order rules live in playNext, and the
            // overlay flashes the next icon.
            case R.id.imgNextBottom:
            case R.id.imgNextFullplayer:
                playNext();
                final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.ic_next);
                ImgFadePlayButton.setAnimation(animation);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut);
                        ImgFadePlayButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            // Both previous buttons share this case. playPrevious does nothing at index 0, but the
            // previous icon still flashes.
            case R.id.imgpreviousBottom:
            case R.id.imgpreviousFullplayer:
                playPrevious();
                final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation animationFadeOut2 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.ic_previous);
                ImgFadePlayButton.setAnimation(animation2);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut2);
                        ImgFadePlayButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case R.id.imgFavorite:
                // isLike follows the heart set by setSongToPlayer. It uses play_position without a
                // range check.
                if (isLike) {
                    isLike = false;
                    imgFavorite.setImageResource(R.drawable.ic_heat_default);
                    helper.delete(Constant.PLAY_LIST.get(play_position).getSongId());
                } else {
                    isLike = true;
                    imgFavorite.setImageResource(R.drawable.ic_menu_fav);
                    helper.addFavorite(Constant.PLAY_LIST.get(play_position).getSongId());
                }


                break;

            case R.id.imgPlayOrder:
                // Cycle the play order: Order -> Shuffle -> List cycle -> Single cycle -> Order
                switch (Constant.repeateActiveState) {
                    case Constant.ORDER:
                        Constant.repeateActiveState = Constant.SHUFFLE;
                        imgPlayOrder.setImageResource(R.drawable.ic_shuffle);
                        // Each step of the cycle names the new mode in a long toast and flashes
                        // its icon on the overlay.
                        showToast("Shuffle");
                        final Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut3 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        ImgFadePlayButton.setImageResource(R.drawable.ic_shuffle);
                        ImgFadePlayButton.setAnimation(animation3);
                        ImgFadePlayButton.setVisibility(View.VISIBLE);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ImgFadePlayButton.setAnimation(animationFadeOut3);
                                ImgFadePlayButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                    case Constant.SHUFFLE:
                        Constant.repeateActiveState = Constant.LISTCYCLE;
                        imgPlayOrder.setImageResource(R.drawable.ic_list_cycle);

                        showToast("List cycle");
                        final Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        ImgFadePlayButton.setImageResource(R.drawable.ic_list_cycle);
                        ImgFadePlayButton.setAnimation(animation4);
                        ImgFadePlayButton.setVisibility(View.VISIBLE);
                        animation4.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ImgFadePlayButton.setAnimation(animationFadeOut4);
                                ImgFadePlayButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                    case Constant.LISTCYCLE:
                        Constant.repeateActiveState = Constant.SINGLECYCLE;
                        imgPlayOrder.setImageResource(R.drawable.ic_single_cycles);
                        showToast("Single cycle");
                        final Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut5 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        ImgFadePlayButton.setImageResource(R.drawable.ic_single_cycles);
                        ImgFadePlayButton.setAnimation(animation5);
                        ImgFadePlayButton.setVisibility(View.VISIBLE);
                        animation5.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ImgFadePlayButton.setAnimation(animationFadeOut5);
                                ImgFadePlayButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                    case Constant.SINGLECYCLE:
                        Constant.repeateActiveState = Constant.ORDER;
                        imgPlayOrder.setImageResource(R.drawable.ic_order);
                        showToast("Order");
                        final Animation animation6 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut6 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        ImgFadePlayButton.setImageResource(R.drawable.ic_order);
                        ImgFadePlayButton.setAnimation(animation6);
                        ImgFadePlayButton.setVisibility(View.VISIBLE);
                        animation6.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ImgFadePlayButton.setAnimation(animationFadeOut6);
                                ImgFadePlayButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                }
                break;

            // Tapping the header strip of the full player closes it.
            case R.id.linTopPlayerLayout:
                if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
                    hideFullPlayer();
                }
                break;
            case R.id.imgMoreOptionMenu:
                // Builds the overflow menu each time it is tapped. The skin and settings entries
                // open activities, two entries open store links through ACTION_VIEW, and exit
                // finishes only this activity.
                PopupMenu popup = new PopupMenu(this, imgMoreOptionMenu);
                popup.getMenuInflater()
                        .inflate(R.menu.option_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.action_player_skin) {
                            Intent i = new Intent(PlayerMainActivity.this, SelectPlayerSkinActivity.class);
                            startActivity(i);
                        } else if (item.getItemId() == R.id.action_settings) {
                            Intent i = new Intent(PlayerMainActivity.this, SettingActivity.class);
                            startActivity(i);
                        } else if (item.getItemId() == R.id.action_more_app) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                            startActivity(i);
                        } else if (item.getItemId() == R.id.action_rate_us) {
                            // The rating link is built from this app's own package name.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(i);
                        } else if (item.getItemId() == R.id.action_exit) {
                            finish();
                        }


                        return true;
                    }
                });
                popup.show();
                break;

            // Rebuilt on every tap so the rows match the current play list and the highlight
            // follows the current song. It opens 5 px left of the button.
            case R.id.imgPlaylist:
                popupWindowSongs = popupWindowSongs();
                popupWindowSongs.showAsDropDown(v, -5, 0);

                break;

            case R.id.imgSearchRemove:
                hideSearchBar();
                break;
            case R.id.imgSearchIcon:
                showSearchBar();
                break;
        }
    }

    /**
     * Clearing the text first fires the text watcher, so the current fragment gets an empty query
     * before the bar disappears.
     */
    void hideSearchBar() {
        edtSearchFragments.setText("");
        relSearchBar.setVisibility(View.GONE);
    }

    void showSearchBar() {
        relSearchBar.setVisibility(View.VISIBLE);
    }

    void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Slides the full player in from the top only while it is hidden, so repeated taps do not
     * restart the animation.
     */
    void showFullPlayer() {
        if (reltiveFullPlayer.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            reltiveFullPlayer.setVisibility(View.VISIBLE);
            reltiveFullPlayer.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Hides the full player with the slide-out animation and closes the song popup, which is
     * anchored to a button inside it.
     */
    void hideFullPlayer() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

        reltiveFullPlayer.setVisibility(View.GONE);
        reltiveFullPlayer.setAnimation(animation);
        if (popupWindowSongs != null && popupWindowSongs.isShowing()) {
            popupWindowSongs.dismiss();
        }
    }

    /**
     * Refreshes the seek bar and time labels from the static stream and decides what happens next.
     * Progress is a percentage: 30000 ms into a 120000 ms track gives 30000 / 120000 * 100 = 25.
     * Nothing happens while StreamService.stream is null. Both callers shown here catch exceptions
     * from it.
     */
    public void primarySeekBarProgressUpdater() {
        if (StreamService.stream != null) {
            // The length is read only while unset and playing, and it stays fixed for later ticks.
            if (mediaFileLengthInMilliseconds <= 0 && StreamService.stream.isPlaying()) {

                mediaFileLengthInMilliseconds = StreamService.stream.getDuration();
            }

            int progress = 0;
            if (StreamService.stream != null) {
                progress = (int) (((float) StreamService.stream.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
            }

            txtEndTime.setText(Constant.getTotleDuration(mediaFileLengthInMilliseconds));
            txtStartTime.setText(Constant.getTotleDuration(StreamService.stream.getCurrentPosition()));
            // A position within 5 ms of the end counts as finished. The next track is then chosen
            // by the active play order, and nothing more is done in this call, so a track's end
            // advances once.
            if (StreamService.stream.getCurrentPosition() > mediaFileLengthInMilliseconds - 5) {
                toggleButtons(imgPlayBottom, StreamService.PLAY);
                toggleButtons(imgPlayFullplayer, StreamService.PLAY);
                if (Constant.repeateActiveState == Constant.SHUFFLE) {

                    // Shuffle draws random indices until one holds a song. With an empty list, n
                    // becomes 1 so nextInt always gets a positive bound.
                    do {
                        Random rand = new Random();
                        int n = Constant.PLAY_LIST.size();

                        if (n <= 0) {
                            n = 1;
                        }

                        int randomNum = rand.nextInt(n);
                        play_position = randomNum;
                    } while (Constant.PLAY_LIST.get(play_position) == null);
                    playSpecific(play_position);
                } else if (Constant.repeateActiveState == Constant.LISTCYCLE) {
                    // List cycle wraps from the last index to the first non-null entry. Order and
                    // single cycle both fall through to playNext, which steps forward one song and
                    // does nothing at the last index.
                    if (play_position == (Constant.PLAY_LIST.size() - 1)) {
                        play_position = -1;
                        do {
                            play_position++;
                        } while (Constant.PLAY_LIST.get(play_position) == null);
                        playSpecific(play_position);
                    } else {
                        playNext();
                    }
                } else {
                    playNext();
                }
                return;
            }
            // Reached only while the track has not ended.
            seekbarProgress.setProgress(progress);

            if (StreamService.stream.isPlaying()) {

                toggleButtons(imgPlayBottom, StreamService.STOP);
                toggleButtons(imgPlayFullplayer, StreamService.STOP);
                // This method reschedules itself every 900 ms only while the stream is playing, so
                // the seek bar and time labels track playback. A pending tick is removed first, so
                // one loop runs however often this is called. When playback stops, the loop ends
                // on its own.
                handler.removeCallbacks(notification);
                notification = new Runnable() {
                    public void run() {
                        // Updating progress bar
                        try {
                            primarySeekBarProgressUpdater();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                handler.postDelayed(notification, 900);
            } else {

                // A stream that is neither playing nor paused counts as finished: the dial resets
                // to 0 and the next song starts. A paused stream posts nothing, so the loop ends
                // until something calls this again.
                if (StreamService.mState != StreamService.State.Paused) {


                    seekbarProgress.setProgress(0);
                    toggleButtons(imgPlayBottom, StreamService.PLAY);
                    toggleButtons(imgPlayFullplayer, StreamService.PLAY);

                    playNext();

                }
            }


        }
    }

    /**
     * PLAY shows the play icon, while STOP and PAUSE both show the pause icon. Any other value, or
     * a null view, leaves the icon unchanged.
     */
    public void toggleButtons(ImageView imgView, String buttonStatus) {

        if (imgView != null) {

            if (buttonStatus.equals(StreamService.PLAY)) {
                imgView.setImageResource(R.drawable.ic_play);
            } else if (buttonStatus.equals(StreamService.STOP)) {
                imgView.setImageResource(R.drawable.ic_pause);
            } else if (buttonStatus.equals(StreamService.PAUSE)) {
                imgView.setImageResource(R.drawable.ic_pause);
            }

        }
    }

    /**
     * Plays a chosen index. SPECIFIC makes playPuaseAudio send the same next-track command as
     * NEXT. The index is not checked here; setSongToPlayer resets one that is out of range.
     */
    public void playSpecific(int pos) {
        StreamService.mState = StreamService.State.Retrieving;
        status = SPECIFIC;
        play_position = pos;

        setSongToPlayer();

    }

    /**
     * Moves play_position according to the play order and starts that song. Nothing happens
     * without a list or when the index is already past its end. Shuffle may pick the current index
     * again. The other modes step forward over null entries, so in [A, null, C] index 0 moves to
     * 2, and at the last index they return without playing.
     */
    public void playNext() {
        if (Constant.PLAY_LIST != null && (play_position < Constant.PLAY_LIST.size())) {
            if (Constant.repeateActiveState == Constant.SHUFFLE) {


                Random rand = new Random();
                int n = Constant.PLAY_LIST.size();

                do {
                    if (n <= 0) {
                        n = 1;
                    }

                    int randomNum = rand.nextInt(n);
                    play_position = randomNum;
                } while (Constant.PLAY_LIST.get(play_position) == null);

            } else {
                if (play_position == (Constant.PLAY_LIST.size() - 1)) {
                    return;
                }
                do {
                    play_position++;
                } while (Constant.PLAY_LIST.get(play_position) == null);
            }
            // Marking the service as retrieving before the command tells
            // primarySeekBarProgressUpdater's state check that a new track is on its way.
            StreamService.mState = StreamService.State.Retrieving;
            status = NEXT;
            setSongToPlayer();
        }
    }

    /**
     * Shows the song on both bars and in the swipe label, resets the bottom art to the default
     * icon, and passes the song and the activity to StreamService. A null song is only logged.
     */
    public void setSongDataToPlayer(SongModel item) {
        if (item == null) {
            System.out.println("Song Item is Null setSongDataToPlayer");
            return;
        }
        System.out.println("Song Item" + item.getSongUrl());
        txtSongTitleBottom.setText(item.getSongName());
        txtSongArtistBottom.setText(item.getSongArtistName());
        txtSongTitlePlayer.setText(item.getSongName());
        txtSongArtistPlayer.setText(item.getSongArtistName());
        txtSwipText.setText(item.getSongName());
        imgSongAlbumArtBottom.setImageResource(R.drawable.ic_all_music);


        StreamService.setSongItem(item, context);

    }

    /**
     * Loads the song at play_position, sends the command chosen by status, and updates the heart.
     * Callers set status and play_position first. An empty list does nothing.
     */
    public void setSongToPlayer() {
        if (Constant.PLAY_LIST == null) return;
        if (Constant.PLAY_LIST.size() > 0) {

            // An out-of-range index is left alone in single-cycle mode. Otherwise it is reset, and
            // after the increment it becomes 0, the first song.
            if (play_position < 0 || play_position >= Constant.PLAY_LIST.size()) {
                if (Constant.repeateActiveState == Constant.SINGLECYCLE) {
                    return;
                }
                play_position = -1;
                if (++play_position < Constant.PLAY_LIST.size()) {
                    Constant.PLAY_LIST.get(play_position);
                }
            }


            System.out.println("SIZE OF PLAY LIST :" + Constant.PLAY_LIST.size());

            SongModel item = Constant.PLAY_LIST.get(play_position);
            setSongDataToPlayer(item);

            // The command depends on the status the caller set just before, which is why every
            // entry point assigns status first.
            playPuaseAudio();
            // The heart and isLike reflect the database state of the song just loaded.
            isLike = item != null && helper.isFavorite(item.getSongId());
            if (isLike) {
                imgFavorite.setImageResource(R.drawable.ic_menu_fav);
            } else {
                imgFavorite.setImageResource(R.drawable.ic_heat_default);
            }
        }
    }

    /**
     * Steps back to the previous non-null song, and does nothing at index 0. When the walk reaches
     * 0 on a null entry, it turns forward to the next song instead. Example: in [null, null, C] at
     * index 2 it tries 1 and 0, then walks forward through 1 back to 2, so C is loaded again.
     */
    public void playPrevious() {
        if (play_position > 0) {

            do {
                if (play_position > 0) {

                    play_position--;
                } else {
                    do {
                        play_position++;
                    } while (Constant.PLAY_LIST.get(play_position) == null);
                }

            } while (Constant.PLAY_LIST.get(play_position) == null);
            status = PREVIOUS;
            StreamService.mState = StreamService.State.Retrieving;
            setSongToPlayer();
        }
    }

    /**
     * Turns status into one service command, sent by startService with a cmd extra. PLAY_STOP
     * stops a playing stream or starts a stopped one, and PLAY_PAUSE sends pause. NEXT, PREVIOUS
     * and SPECIFIC all send ACTION_NEXT, and any other value, such as the empty start value, sends
     * ACTION_PLAY.
     */
    void playPuaseAudio() {
        System.out.println("Play Status " + status);
        if (status.equals(PLAY_STOP)) {
            if (StreamService.stream != null && StreamService.stream.isPlaying()) {
                Intent intent = new Intent(this, StreamService.class);
                intent.putExtra("cmd", StreamService.ACTION_STOP);
                context.startService(intent);
            } else {
                Intent intent = new Intent(this, StreamService.class);
                intent.putExtra("cmd", StreamService.ACTION_PLAY);
                context.startService(intent);
            }
        } else if (status.equals(PLAY_PAUSE)) {
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.ACTION_PAUSE);
            context.startService(intent);
        } else if (status.equals(NEXT) || status.equals(PREVIOUS)) {

            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.ACTION_NEXT);
            context.startService(intent);
            System.out.println("Next Previous Specific");
        } else if (status.equals(SPECIFIC)) {
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.ACTION_NEXT);
            context.startService(intent);
            System.out.println("Play Specific");

        } else {
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.ACTION_PLAY);
            context.startService(intent);
        }

    }


    /**
     * Builds a focusable dropdown with one row per play list entry, in list order, so a row
     * position is also a play list index. Its width and height come from two dimension resources.
     */
    public PopupWindow popupWindowSongs() {


        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_listview, null);
        PopupWindow popupWindow = new PopupWindow(this);
        ListView listView = view.findViewById(R.id.listView1);

        //List of objects
        final String[] array = new String[Constant.PLAY_LIST.size()];

        // A null entry, which the play loops skip, shows as an empty row.
        for (int i = 0; i < Constant.PLAY_LIST.size(); i++) {
            array[i] = Constant.PLAY_LIST.get(i) == null ? "" : Constant.PLAY_LIST.get(i).getSongName();
        }
        listView.setAdapter(songNamesAdapter(array));
        // Scrolls the list so the current song is in view when its index is valid.
        if (play_position >= 0 && play_position < Constant.PLAY_LIST.size()) {
            listView.setSelection(play_position);
            listView.setSelected(true);
        }

        // A row tap closes the stored popup, then plays that row's index with status SPECIFIC.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (popupWindowSongs != null && popupWindowSongs.isShowing()) {
                    popupWindowSongs.dismiss();
                }

                play_position = position;
                status = SPECIFIC;
                setSongToPlayer();

            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen._200sdp));
        popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen._320sdp));
        popupWindow.setContentView(view);

        return popupWindow;
    }

    // custom array adapter
    private ArrayAdapter<String> songNamesAdapter(final String[] songNames) {

        // A new TextView with 12 sp white single-line text is built for every row. The row at
        // play_position gets a light grey background and black text. Its position is stored as a
        // tag and read back for that check.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1,
                songNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String string = getItem(position);
                TextView textView = new TextView(PlayerMainActivity.this);
                textView.setText(string);
                textView.setTag(position);
                textView.setTextSize(12);
                textView.setSingleLine();
                // Set the color text here
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.WHITE);
                if (play_position >= 0 && play_position < Constant.PLAY_LIST.size()) {
                    int positionT = (int) textView.getTag();

                    if (play_position == positionT) {
                        textView.setBackgroundColor(Color.parseColor("#c4c4c4"));
                        textView.setTextColor(Color.BLACK);

                    }
                }
                return textView;
            }
        };

        return adapter;
    }

    /**
     * The first event only records a baseline. Each later event measures how far every axis moved
     * from that baseline and zeroes any change smaller than NOISE. With shake control on and
     * sideways motion larger than vertical motion, an x drop of more than 20 plays the next song
     * and a rise of more than 20 plays the previous one. Example: a last x of 5 and a new x of -18
     * give 23, so playNext runs and the song name flashes.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {

            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;

        } else {
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            float deltaZ = Math.abs(mLastZ - z);

            if (deltaX < NOISE) deltaX = 0.0f;
            if (deltaY < NOISE) deltaY = 0.0f;
            if (deltaZ < NOISE) deltaZ = 0.0f;

            int direction = deltaZ == NOISE ? 0 : deltaZ < NOISE ? -1 : 1;

            if (Constant.getShakeOnOff(PlayerMainActivity.this)) {
                // Sideways shake: next or previous song
                if (deltaX > deltaY) {
                    if (mLastX - x > 20) {
                        playNext();
                        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        txtSwipText.setAnimation(animation);
                        txtSwipText.setVisibility(View.VISIBLE);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtSwipText.setAnimation(animationFadeOut);
                                txtSwipText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else if (mLastX - x < -20) {
                        playPrevious();
                        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        txtSwipText.setAnimation(animation);
                        txtSwipText.setVisibility(View.VISIBLE);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtSwipText.setAnimation(animationFadeOut);
                                txtSwipText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
                // The baseline is updated only while shake control is on. With it off, the stored
                // values stay at the last baseline.
                mLastX = x;
                mLastY = y;
                mLastZ = z;
            }
        }
    }

    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100
                    + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {

        System.out.println("Back stack Entry count " + getSupportFragmentManager().getBackStackEntryCount());
        // Both branches only hide the full player when it is showing. super.onBackPressed is never
        // called, so the back key does not close this activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
                hideFullPlayer();
            }

        } else {

            if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
                hideFullPlayer();

            }
        }
    }

    /**
     * Adds a banner only when Constant.isConnected reports a connection. The ad view is created in
     * code, sized by getAdSize, added to linAds and then loaded. onPause, onResume and onDestroy
     * forward to it when it exists.
     */
    void addBannnerAdsAdmob() {


        if (Constant.isConnected(this)) {
            // Create a new ad view.
            mAdViewAdmob = new com.google.android.gms.ads.AdView(this);
            AdSize adSize = getAdSize();
            // Set the adaptive ad size on the ad view.
            mAdViewAdmob.setAdSize(adSize);
            // Set the ad unit ID on the ad view.
            mAdViewAdmob.setAdUnitId(getResources().getString(R.string.ADMOB_BANNER_ID));
            AdRequest adRequest =
                    new AdRequest.Builder().build();

            linAds.addView(mAdViewAdmob);

            mAdViewAdmob.loadAd(adRequest);
        }

    }

    @Override
    public void onDestroy() {
        if (mAdViewAdmob != null) {
            mAdViewAdmob.destroy();
        }
        // The accelerometer listener is removed only here, so shake handling continues while the
        // activity is stopped but not destroyed. The progress loop stops with the activity.
        mSensorManager.unregisterListener(this);
        handler.removeCallbacks(notification);
        super.onDestroy();
    }

    /**
     * Registers the accelerometer listener again, then clears the flag set in onStop and sends the
     * notification update command again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        try {
            StreamService.mShowingNotification = false;
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            super.onResume();
        }

        super.onResume();
        if (mAdViewAdmob != null) {
            mAdViewAdmob.resume();
        }

    }

    /**
     * Pauses the banner before the activity itself pauses.
     */
    @Override
    protected void onPause() {
        if (mAdViewAdmob != null) {
            mAdViewAdmob.pause();
        }
        super.onPause();

    }

    /**
     * The ad width in dp is the screen width in pixels divided by density: 1080 px at density
     * 2.625 gives 411 dp after the cast. That width is used for an anchored adaptive banner in the
     * current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }
}
