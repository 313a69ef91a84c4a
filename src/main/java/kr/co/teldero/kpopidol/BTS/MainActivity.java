/*
 * Runs the app's main screen: a frame of fragments under a top bar that doubles as a search box, a
 * mini player bar with an embedded YouTube player, and banner and interstitial ads. The go*
 * methods add or show a fragment and set the top bar. They keep mNavigationList ordered so its
 * last entry is the visible screen, and goBack pops that list. Playback moves between the mini
 * player and PlayerService: broadcasts show or hide the bar with a track and position, and onPause
 * hands the track to the service's floating player. Opening a full video goes through goYTPlayer,
 * which may show an interstitial before goRealYTPlayer starts YouTubeActivity.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import java.util.ArrayList;

/**
 * onClick dispatches by view id for every clickable view of this screen; onTouch returns false, so
 * it never consumes a touch and normal handling continues.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private final static String TAG = "MainActivity";

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // General
    private DBHelper mDBHelper;
    /**
     * Describe the track held by the mini player. They are set from OVERLAY_PLAYER_SHOW broadcasts
     * and, except mListID, from getNextSong, and are read by showFloatingPlayer and showYTPlayer.
     * mMainTitle holds the app name, which onBackPressed and goBack compare against the top bar to
     * tell whether home is showing.
     */
    private String mTitle, mMainTitle, mArtist, mVideoID, mListID;
    /**
     * Position in milliseconds from the last show broadcast or queue item; showYTPlayer uses it in
     * place of the player's own second when the player is paused while mIsPlaying is still true.
     */
    private int mCurPlayingTimeFromBigPlayer;
    private UtilCls mUtilCls;
    private CommonAPI mCommonAPI;
    /**
     * Navigation stack with one entry per added fragment, tagged with the title its top bar should
     * show. The last entry is the current screen: move2Front keeps it there, and goBack reads the
     * last two entries.
     */
    private ArrayList<NavigationCls> mNavigationList;
    public CloudProcessCls mCloudCls;

    //7. New UI
    private TextView mTVAppTitle;
    private ImageView mIVTopLeftMenu, mIVPlay, mIVExit, mIVAlbumart;;
    private Button mBTTopLeftExit;

    /**
     * mLayoutRoot is watched for soft keyboard changes and animated when the bar hides;
     * mLayoutPlayer is the mini player bar whose visibility also decides isPlayMode and onPause.
     */
    private LinearLayout mLayoutRoot, mLayoutPlayer;
    /**
     * Container for all fragments; its layout weight shrinks by 8 while the player bar shows and
     * grows back when it hides.
     */
    private FrameLayout mLayoutFrameMain;
    private TextView mTVTitle, mTVArtist;
    private ConstraintLayout mLayoutSearchBox;
    private AutoCompleteTextView mETSearch;

    /**
     * Flipped by the global layout listener in initViews when the visible window frame shrinks or
     * grows past 15% of the root view's height.
     */
    private boolean mKeypadShown = false;

    //2. New YouTube API
    private YouTubePlayerStateTracker mYTPTracker;
    private YouTubePlayerView mYTPlayerViewer;
    /**
     * Null until the embedded player fires onReady; closePlayer returns early while it is still
     * null.
     */
    private YouTubePlayer mYTPlayer;
    /**
     * mIsPlaying says whether playback is wanted: when the player reports playing while it is
     * false, mYTPlayerListener pauses again. mISManualBack marks that this screen is being left
     * for the full player or for exit, so onPause does not start the floating player; onResume
     * clears it.
     */
    private boolean mIsPlaying, mISManualBack;

    /**
     * Built during field initialisation on the main thread, so every runnable posted here (delayed
     * banner load, notification retries, interstitial show) runs on the UI thread.
     */
    private Handler handler = new Handler();

    //5. Fragment
    public Fragment mCurFragment;
    private Fragment mSearchOwner;
    /**
     * Reused fragment instances. resetFragment nulls every one of them except mMainFragment when
     * goBack removes it, so the next visit through a go* method builds a fresh one.
     */
    public MainFragment mMainFragment;
    public MyListFragment mMyListFragment;
    public ArtistFragment mArtistFragment;
    public MultiListFragment mMultiListFragment;
    public SearchFragment mSearchFragment;

    //3. Overlay Player
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "+++ action : " + action + " +++");

            // Actions are compared case-insensitively. Position arrives in milliseconds and
            // isPlaying defaults to false, so a broadcast without it loads the track paused.
            if (action.equalsIgnoreCase("kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_SHOW")) {
                int playTime = intent.getIntExtra("playTime", 0);
                String title = intent.getStringExtra("title");
                String artist = intent.getStringExtra("artist");
                String videoID = intent.getStringExtra("videoID");
                String listID = intent.getStringExtra("listID");
                String imgPath = intent.getStringExtra("imgPath");
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);

                Log.d(TAG, "+++ playTime : " + playTime + " +++");

                if (mLayoutPlayer.getVisibility() == View.GONE) showPlayerLayer();

                // showPlayer runs before the fields are updated because it compares the incoming
                // video ID with the old mVideoID. For example, the same ID sent at playTime 65000
                // only seeks to 65.0 s instead of reloading.
                showPlayer(playTime, title, artist, imgPath, videoID, isPlaying);

                mVideoID = videoID;
                mListID = listID;
                mTitle = title;
                mArtist = artist;
                mCurPlayingTimeFromBigPlayer = playTime;
                mIsPlaying = isPlaying;
            } else if (action.equalsIgnoreCase("kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_HIDE")) {
                hidePlayerLayer();
            } else if (action.equalsIgnoreCase("kr.co.teldero.kpopidol.BTS.TERMINATE_APP")) {
                // showExitDialog sends this action itself, so the activity's own receiver gets it
                // as well as any other receiver for that action.
                finish();
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off passes false, which pauses only if the tracker currently reports
                // playing.
                ctlBannerPlayer(false);
            }
        }
    };
    /**
     * Null until onServiceConnected; setMusicList, onResume and showFloatingPlayer skip the
     * service while it is null.
     */
    private PlayerService mService;
    private boolean mWasPlayingBeforeTurnOff;
    /**
     * Local binding: the binder is cast to PlayerService.LocalBinder to reach the service object
     * directly. Disconnection only logs and leaves mService as it was.
     */
    ServiceConnection mSrvConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "+++ RemoteService connected +++");

            PlayerService.LocalBinder mb = (PlayerService.LocalBinder) binder;
            mService = mb.getService();
        }
    };

    //9. Ad
    private AdView mAdView;

    /**
     * One interstitial object serves every full-screen ad; initFullAd loads it and each onAdClosed
     * requests the next one.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Stetho.initializeWithDefaults(this);

        startYTPService();

        //General
        mCloudCls = new CloudProcessCls(this);
        mUtilCls = new UtilCls(MainActivity.this);
        mCommonAPI = new CommonAPI(MainActivity.this);
        // Database helper; this class uses it only to store each submitted search query.
        mDBHelper = new DBHelper(this, "KPP_DB", null, 7);
        mMainTitle = getString(R.string.app_name);
        // Default artist; onClick passes it to goMultiList for every list button.
        mArtist = getString(R.string.idol_uniqe_name);
        mNavigationList = new ArrayList<>();

        initViews();
        initYTPlayer();

        goHome();

        //9. Ad
        //force to init.
        mCommonAPI.setFullAdVal(true);
        mAdView = (AdView) findViewById(R.id.adView);
        AdView adBanner = new AdView(this);
        adBanner.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The first banner request waits one second on the handler; onResume also loads a new
        // request on every resume, including the one right after this onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdView.loadAd(adRequest);
            }
        }, 1000);

        initFullAd();

        //10. Firebase
        //Google Play Service 확인
        if (checkPlayServices()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            Log.d(TAG, "+++ newToken : " + newToken + " +++");
                        }
                    });
        }

        //3. Overlay Player
        bindService(new Intent(this, PlayerService.class), mSrvConn, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_SHOW");
        filter.addAction("kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_HIDE");
        filter.addAction("kr.co.teldero.kpopidol.BTS.TERMINATE_APP");
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        filter.setPriority(1000);

        // Registered here and unregistered in onDestroy, so broadcasts still reach this activity
        // while it is paused, for example while YouTubeActivity is in front.
        registerReceiver(mReceiver, filter);

        //12. Whats new
        checkNShowWhatsNewPopup();

        //10. Firebase
        checkNGoNotiLink(getIntent());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");

        mYTPlayerViewer.release();

        unbindService(mSrvConn);

        unregisterReceiver(mReceiver);
        stopYTPService();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mISManualBack = false;

        //9. Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        super.onResume();

        //3. Overlay Player
        AppController.activityResumed();

        if (mService != null) {
            mService.ISetBigPlayerConnected(false);
            mService.ICheckNSwitchOverlayPlayer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //10. Firebase
        checkNGoNotiLink(intent);
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();

        super.onPause();

        if (!mISManualBack && mLayoutPlayer.getVisibility() == View.VISIBLE) showFloatingPlayer();
    }

    @Override
    public void onBackPressed() {
        if (mLayoutSearchBox.getVisibility() == View.VISIBLE) goBack();
        else {
            Log.d(TAG, "+++ onBackPressed:mCurFragment : " + mCurFragment + " +++");
            Log.d(TAG, "+++ onBackPressed:mMyListFragment : " + mMyListFragment + " +++");

            if (mMyListFragment != null && mCurFragment == mMyListFragment) {
                if (mMyListFragment.isCreateListMode()) {
                    mMyListFragment.ctlAddPlayListLayer(false);
                    return;
                } else if (mMyListFragment.getCurType() == 1) {
                    mMyListFragment.getMylist(0);
                    mTVAppTitle.setText(getString(R.string.bottom_menu_library));
                    return;
                }
            }

            // Home is recognised by title text alone, so any screen whose title matches the app
            // name case-insensitively also opens the exit dialog.
            if (!mTVAppTitle.getText().toString().equalsIgnoreCase(mMainTitle)) {
                if (mCurFragment == mMultiListFragment && mMultiListFragment.isFilterMode())
                    mMultiListFragment.returnNormalMode();
                else goBack();
            } else showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "+++ onClick:id : " + v.getId() + " +++");

        switch (v.getId()) {
            //7. New UI
            case R.id.bt_exit:
                goBack();
                break;
            case R.id.layout_library:
                goMyList();
                break;
            case R.id.layout_home:
                goHome();
                break;
            case R.id.layout_song:
                // Switches the list to songs unless the multi list is already current and the top
                // bar already reads the song string.
                if (!(mCurFragment != null && mCurFragment == mMultiListFragment
                        && mTVAppTitle.getText().toString().equalsIgnoreCase(getString(R.string.song))))
                    goMultiList(0, mArtist);

                break;
            case R.id.bt_search:
                goSearch();
                break;
            case R.id.iv_exit:
                closePlayer();
                break;
            case R.id.iv_play:
                ctlPlayerStatus();
                break;
            case R.id.layout_music_info:
            case R.id.iv_albumart:
                // Both the track info area and the album art open the full player with isFloating
                // false.
                showYTPlayer(false);
                break;
            case R.id.iv_search_reset:
                mETSearch.setText("");
                break;
            case R.id.layout_history_item:
                // A history row's text view autoCompleteItem holds the past query, which is
                // searched again at once.
                TextView tvItem = (TextView) v.findViewById(R.id.autoCompleteItem);
                setSearchTxtFromHistory(tvItem.getText().toString());
                break;

            //5. Fragment
            case R.id.bt_logo_title:
                showDetailInfo(getDrawable(R.mipmap.bts_logo_title_white), getString(R.string.idol_logo_title));
                break;
            case R.id.bt_song_btn:
                goMultiList(0, mArtist);
                break;
            case R.id.bt_mv_btn:
                goMultiList(1, mArtist);
                break;
            case R.id.bt_show_btn:
                goMultiList(2, mArtist);
                break;
            case R.id.bt_tv_btn:
                goMultiList(3, mArtist);
                break;
            case R.id.bt_choreography_btn:
                goMultiList(4, mArtist);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    //12. Whats new
    private void checkNShowWhatsNewPopup() {
        if (mCommonAPI.getIsFirstWhatsNew()) {
            PopupWhatsNewDlg popupDlg = new PopupWhatsNewDlg(this);
            popupDlg.setCanceledOnTouchOutside(true);
            popupDlg.show();
        }
    }

    //11. Immediate Play
    public void setMusicList(ArrayList<MusicInfoCls> data) {
        if (mService != null) {
            mService.ISetMusicList(data);
        }
    }

    public void showDetailInfo(Drawable detailImg, String detailTxt) {
        PopupDetailInfoDlg popupDlg = new PopupDetailInfoDlg(this, detailImg, detailTxt);
        popupDlg.setCanceledOnTouchOutside(true);
        popupDlg.show();
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows Play services' own dialog and
     * returns false. Any other error logs, finishes the activity and also returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    //10. Firebase
    private void checkNGoNotiLink(Intent intent) {
        String videoID = intent.getStringExtra("videoID");
        String artist = intent.getStringExtra("artist");
        String title = intent.getStringExtra("title");
        int type = intent.getIntExtra("type", -1);
        String container = null;
        int callerID = Constants.MAIN_ACTIVITY_CALLER_ID;

        switch (type) {
            case 2:
                container = getString(R.string.idol_name) + " - "
                        + getString(R.string.idol_music_video);
                break;
            case 4:
                container = getString(R.string.idol_name) + " - "
                        + getString(R.string.idol_show_video);
                break;
            case 5:
                container = getString(R.string.idol_name) + " - "
                        + getString(R.string.idol_tv);
                break;
            case 3:
                container = getString(R.string.idol_name) + " - "
                        + getString(R.string.idol_practice_video);
                break;

            case 1:
                container = getString(R.string.idol_name) + " - "
                        + getString(R.string.idol_album);
                // Album links report the multi list as caller, while every other type keeps the
                // main activity's caller ID.
                callerID = Constants.MULTI_LIST_CALLER_ID;

                // retry until the album data is created
                if (mMainFragment.getAlbumDataList() == null) {
                    // The retry re-reads the same intent one second later; nothing opens until a
                    // retry finds the album data.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkNGoNotiLink(intent);
                        }
                    }, 1000);
                    return;
                }
                break;
            case 0:
                container = getString(R.string.idol_name) + " - "
                        + getString(R.string.idol_song);
                break;
        }

        // The thumbnail address is built from the video ID alone; it is computed before the null
        // check, but only used when an ID exists.
        String imgPath = "https://i.ytimg.com/vi/" + videoID + "/hqdefault.jpg";

        Log.d(TAG, "+++ checkNGoNotiLink:videoID, title, artist, imgPath, callerID, container, type : "
                + videoID + ", " + title + ", " + artist + ", " + imgPath + ", " + callerID + ", " + container + ", " + type + " +++");

        if (videoID == null) return;

        goYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
    }

    /**
     * Exit happens on dismiss, and only when ExitDlg's getType returns 0. mISManualBack keeps
     * onPause from starting the floating player, the terminate broadcast goes out, and the
     * activity finishes. Any other type just closes the dialog.
     */
    private void showExitDialog() {
        ExitDlg dlg = new ExitDlg(this);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int popupType = ((ExitDlg) dialog).getType();
                Log.d(TAG, "+++ getType : " + popupType + " +++");
                if (popupType == 0) {
                    mISManualBack = true;
                    Intent intent = new Intent("kr.co.teldero.kpopidol.BTS.TERMINATE_APP");
                    sendBroadcast(intent);
                    finish();
                }
            }
        });

        dlg.show();
    }

    /**
     * Only the screen-off call acts: it pauses the player when the tracker reports playing (state
     * 1), and does nothing before the tracker exists.
     */
    private void ctlBannerPlayer(boolean isScreenOn) {
        // 1 : playing
        if (!isScreenOn && mYTPTracker != null
                && mYTPTracker.getCurrentState() == 1)
            mYTPlayer.pause();
    }

    /**
     * On API 23 and later it needs the draw-over-other-apps permission; without it, it returns and
     * leaves the mini player as it is. The position goes over in milliseconds, so 42.5 s is sent
     * as 42500. Afterwards the embedded player is paused.
     */
    private void showFloatingPlayer() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Check if the application has draw over other apps permission or not?
            // This permission is by default available for API<23. But for API > 23
            // you have to ask for the permission in runtime.
            if (!Settings.canDrawOverlays(this))
                return;
        }

        if (mService != null) {
            boolean isPlaying = mYTPTracker.getCurrentState() == 1;
            mService.IShowFloatingPlayer(mVideoID, mListID, mTitle, mArtist, mYTPTracker.getCurrentSecond() * 1000, isPlaying, true);
            mYTPlayer.pause();
        }
    }

    /**
     * Started as well as bound, so the service keeps running after unbinding until stopYTPService
     * in onDestroy.
     */
    private void startYTPService() {
        PlayerService ytService = new PlayerService();
        startService(new Intent(this, ytService.getClass()));
    }

    private void stopYTPService() {
        stopService(new Intent(this, PlayerService.class));
    }

    /**
     * Looks up the views the rest of the class uses and wires the search field: a tap shows its
     * cursor, and the keyboard's search action runs checkNGoSearch. It ends with hidePlayerLayer,
     * which adds 8 to the frame's weight only if the layout inflates the bar visible.
     */
    private void initViews() {
        //7. New UI
        mTVAppTitle = (TextView) findViewById(R.id.tv_app_title);
        mTVAppTitle.setText(getString(R.string.app_name));

        mLayoutRoot = (LinearLayout) findViewById(R.id.layout_root);
        mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // r will be populated with the coordinates of your view that area still visible.
                Rect r = new Rect();
                mLayoutRoot.getWindowVisibleDisplayFrame(r);

                // Example: a 2000 px root with visible bottom at 1200 gives a difference of 800,
                // above the 300 px threshold (15%), so the keyboard counts as shown. The flag only
                // changes when the state actually crosses the threshold.
                int heightDiff = mLayoutRoot.getRootView().getHeight() - r.bottom;
                if (heightDiff > mLayoutRoot.getRootView().getHeight() * 0.15 && !mKeypadShown) {
                    mKeypadShown = true;
                } else if (heightDiff <= mLayoutRoot.getRootView().getHeight() * 0.15 && mKeypadShown) {
                    mKeypadShown = false;
                }
            }
        });
        mIVTopLeftMenu = (ImageView) findViewById(R.id.iv_topleft_menu);

        mBTTopLeftExit = (Button) findViewById(R.id.bt_exit);

        mLayoutPlayer = (LinearLayout) findViewById(R.id.layout_player);
        mLayoutSearchBox = (ConstraintLayout) findViewById(R.id.layout_search_textbox);
        // INVISIBLE rather than GONE matters: goSearch tests for exactly INVISIBLE to tell opening
        // the box from submitting a query.
        mLayoutSearchBox.setVisibility(View.INVISIBLE);

        mETSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        mETSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mETSearch.setCursorVisible(true);
            }
        });
        mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action stays with the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    checkNGoSearch();
                    return true;
                }
                return false;
            }
        });
        mLayoutFrameMain = (FrameLayout) findViewById(R.id.frame_main);

        mIVAlbumart = (ImageView) findViewById(R.id.iv_albumart);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVArtist = (TextView) findViewById(R.id.tv_artist);
        mIVPlay = (ImageView) findViewById(R.id.iv_play);
        mIVExit = (ImageView) findViewById(R.id.iv_exit);

        hidePlayerLayer();
    }

    /**
     * Puts the past query in the field and submits it at once.
     */
    public void setSearchTxtFromHistory(String searchTxt) {
        mETSearch.setText(searchTxt);

        checkNGoSearch();
    }

    /**
     * Empty text shows a toast and leaves the box open. Otherwise a search opened from the multi
     * list lets that list filter itself, and any result except 0 counts as filtered, so -1 (still
     * loading) also closes the box through goBack. A 0 result or any other screen sends the query
     * to mSearchFragment's cloud search. Every non-empty query is saved to history whichever path
     * ran.
     */
    private void checkNGoSearch() {
        String searchTxt = mETSearch.getText().toString();
        Log.d(TAG, "+++ checkNGoSearch:searchTxt : " + searchTxt + " +++");
        if (searchTxt == null || searchTxt.equalsIgnoreCase("")) {
            Toast.makeText(this, getString(R.string.input_search_keyword), Toast.LENGTH_SHORT).show();
        } else {
            mETSearch.setCursorVisible(false);
            mETSearch.clearFocus();

            boolean isFilterSearch = false;

            if (mSearchOwner != null) {
                if (mSearchOwner == mMultiListFragment) {
                    // -1 : still loading (the list shows its hint), 0 : no match, 1 : filtered
                    isFilterSearch = mMultiListFragment.filterWithSearchTxt(searchTxt) != 0;
                }
            }

            if (!isFilterSearch) {
                mSearchFragment.queryCloudYTSearchData(searchTxt);
            } else goBack();

            hideKeyboard();

            // Cleared so the next opening of the search box works out its owner afresh.
            mSearchOwner = null;

            mDBHelper.addSearchHistory(searchTxt);
        }
    }

    /**
     * Moves the mini player's track into YouTubeActivity. State and position are read before
     * closePlayer pauses the player. The tracker's second becomes milliseconds by int cast, so
     * 12.34 s gives 12340. Paused with mIsPlaying still true, the saved big-player position is
     * used instead.
     */
    private void showYTPlayer(boolean isFloating) {
        mISManualBack = true;
        int curState = mYTPTracker.getCurrentState();
        int seekMils = (int) (mYTPTracker.getCurrentSecond() * 1000);

        // 2 : paused
        if (mYTPTracker.getCurrentState() == 2 && mIsPlaying)
            seekMils = mCurPlayingTimeFromBigPlayer;

        closePlayer();

        Intent intent = new Intent(getBaseContext(), YouTubeActivity.class);
        intent.putExtra("videoID", mVideoID);
        intent.putExtra("listID", mListID);
        intent.putExtra("title", mTitle);
        intent.putExtra("artist", mArtist);
        intent.putExtra("seekMils", seekMils);
        intent.putExtra("state", curState);
        intent.putExtra("isFloating", isFloating);
        intent.putExtra("type", 0);

        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the base context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

        getBaseContext().startActivity(intent);
    }

    /**
     * Runs when a track ends. With no repeat, the last queue item leaves the play icon showing;
     * otherwise the next song loads. Repeat all always loads the next song, and repeat one plays
     * the same video again.
     */
    private void checkNGoNextSong() {
        // repeat value 0 : no repeat, 1 : repeat all, otherwise : repeat one
        if (mCommonAPI.getRepeatVal() == 0) {
            if (mService.IgetIsLast()) mIVPlay.setImageResource(R.mipmap.ic_play);
            else getNextSong();

        } else if (mCommonAPI.getRepeatVal() == 1) getNextSong();
        else mYTPlayer.play();
    }

    /**
     * Asks the service for the next queue item and loads it the way a show broadcast does, but
     * mListID stays unchanged. Fields are updated after showPlayer for the same old-versus-new
     * video comparison.
     */
    private void getNextSong() {
        MusicDataCls data = mService.IgetNextSong(true);
        // null : there is no queue to go on with
        if (data == null) return;

        int playTime = data.getPlayTime();
        String title = data.getTitle();
        String artist = data.getArtist();
        String videoID = data.getVideoID();
        String imgPath = data.getImgPath();
        boolean isPlaying = data.getIsPlaying();

        showPlayer(playTime, title, artist, imgPath, videoID, isPlaying);

        mVideoID = videoID;
        mTitle = title;
        mArtist = artist;
        mCurPlayingTimeFromBigPlayer = playTime;
        mIsPlaying = isPlaying;
    }

    /**
     * Before the player is ready it returns without hiding the bar; afterwards it pauses and hides
     * the bar.
     */
    private void closePlayer() {
        if (mYTPlayer == null) return;

        mYTPlayer.pause();

        hidePlayerLayer();
    }

    /**
     * Toggles on the tracker's state. mIsPlaying must be set before play, or mYTPlayerListener
     * would pause the track again. Pausing leaves mIsPlaying true, which showYTPlayer uses to pick
     * the saved position. Any other state, such as buffering, is ignored.
     */
    private void ctlPlayerStatus() {
        // 1 : playing, 2 : paused, 0 : ended
        if (mYTPTracker.getCurrentState() == 1) {
            mYTPlayer.pause();
            mIVPlay.setImageResource(R.mipmap.ic_play);
        } else if (mYTPTracker.getCurrentState() == 2
                || mYTPTracker.getCurrentState() == 0) {
            mIsPlaying = true;

            mYTPlayer.play();
            mIVPlay.setImageResource(R.mipmap.ic_pause);
        }
    }

    /**
     * Keeps the bar's controls in step with the player. While playing, the album art is fully
     * transparent so the video shows; when a track ends it is opaque again and the next song is
     * chosen. A playing state while mIsPlaying is false is undone at once by pause.
     */
    private AbstractYouTubePlayerListener mYTPlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onStateChange(int state) {
            super.onStateChange(state);
            Log.d(TAG, "+++ YTPlayer state : " + state + " +++");
            // 0 : ended, 1 : playing, 2 : paused
            if (state == 0) {
                mIVPlay.setImageResource(R.mipmap.ic_play);
                mIVAlbumart.setAlpha(1.0f);
                checkNGoNextSong();
            } else if (state == 1) {
                if (!mIsPlaying) mYTPlayer.pause();

                else {
                    mIVPlay.setImageResource(R.mipmap.ic_pause);
                    mIVAlbumart.setAlpha(0.0f);
                }
            } else if (state == 2) {
                mIVPlay.setImageResource(R.mipmap.ic_play);
            }
        }

        @Override
        public void onReady() {
            Log.d(TAG, "+++ YTPlayer onReady +++");
        }

        @Override
        public void onCurrentSecond(float second) {
        }
    };

    /**
     * Hides the library's own controls and YouTube button. The player object becomes usable only
     * in onReady. There it is stored in mYTPlayer, set to the system volume, and given the tracker
     * and mYTPlayerListener, so no state is tracked before that point.
     */
    private void initYTPlayer() {
        mYTPlayerViewer = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        PlayerUIController playerUIController = mYTPlayerViewer.getPlayerUIController();
        playerUIController.showUI(false);
        playerUIController.showYouTubeButton(false);

        mYTPTracker = new YouTubePlayerStateTracker();

        //2. New YouTube API
        YouTubePlayerInitListener initListener = new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        mYTPlayer = initializedYouTubePlayer;
                        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());

                        mYTPlayer.addListener(mYTPTracker);
                        mYTPlayer.addListener(mYTPlayerListener);
                    }
                });
            }
        };

        mYTPlayerViewer.initialize(initListener, true);
    }

    /**
     * Only the multi list supplies autocomplete words, and it becomes mSearchOwner so
     * checkNGoSearch filters it. On any other screen this returns null and the field keeps
     * whatever adapter it had.
     */
    private String[] getSearchBaseData() {
        String[] data = null;
        if (mCurFragment == mMultiListFragment) {
            data = mMultiListFragment.getSearchBaseData();
            mSearchOwner = mMultiListFragment;
        }
        return data;
    }

    /**
     * Swaps the title for the search box, clears the text, focuses the field and forces the soft
     * keyboard up, then loads autocomplete words from the current screen when it has any.
     */
    private void setSearchEnv() {
        mLayoutSearchBox.setVisibility(View.VISIBLE);
        mTVAppTitle.setVisibility(View.INVISIBLE);

        mETSearch.setText("");
        mETSearch.setCursorVisible(true); //for soft keyboard show
        mETSearch.requestFocus();

        //for soft keyboard show
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(mETSearch, InputMethodManager.SHOW_FORCED);

        String[] data = getSearchBaseData();
        if (data != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.custom_list_item, R.id.autoCompleteItem, data);
            mETSearch.setAdapter(adapter);
        }
    }

    /**
     * Uses the search field's window token; every go* method except goSearch calls it before
     * switching screens.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mETSearch.getWindowToken(), 0);
    }

    /**
     * Leaves the box INVISIBLE, which is the state goSearch expects for opening it again.
     */
    private void hideSearchBox() {
        mETSearch.setCursorVisible(false);
        mLayoutSearchBox.setVisibility(View.INVISIBLE);

        mTVAppTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Takes 8 from the frame's weight before showing the bar; hidePlayerLayer gives the 8 back.
     * The receiver calls this only while the bar is GONE, so the pair stays balanced; with a
     * weight of 10, for example, the frame has 2 while the bar shows.
     */
    private void showPlayerLayer() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutFrameMain.getLayoutParams();
        params.weight -= 8.0f;
        mLayoutFrameMain.setLayoutParams(params);

        mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the album art on the thread-pool executor, and the artist line always shows the
     * idol_name string. playTime is converted to seconds, so 65000 becomes 65.0. The same video ID
     * only seeks, while a different one loads at that second. The volume is re-synced to the
     * system value, and the track plays only when isPlaying is true.
     */
    private void showPlayer(int playTime, String title, String artist, String imgPath, String videoID, boolean isPlaying) {
        new DownloadImageTask(this, mIVAlbumart, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        mTVTitle.setText(title);
        mTVArtist.setText(getString(R.string.idol_name));

        float sec = playTime / 1000f;
        if (mVideoID != null && mVideoID.equalsIgnoreCase(videoID)) mYTPlayer.seekTo(sec);
        else mYTPlayer.loadVideo(videoID, sec);

        //sync volume
        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());

        if (isPlaying) mYTPlayer.play();
    }

    /**
     * Acts only while the bar is visible, so repeated calls never add the weight twice; the change
     * is animated on the root layout.
     */
    private void hidePlayerLayer() {
        if (mLayoutPlayer.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(mLayoutRoot);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutFrameMain.getLayoutParams();
            params.weight += 8.0f;
            mLayoutFrameMain.setLayoutParams(params);

            mLayoutPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Matches by identity and returns -1 when the fragment has no entry.
     */
    private int getNavigationClsIdx(Fragment frm) {
        int idx = -1;
        for (int i = 0; i < mNavigationList.size(); i++) {
            if (mNavigationList.get(i).getFragment() == frm) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * Returns the first entry holding this exact fragment, or null.
     */
    private NavigationCls getNavigationCls(Fragment frm) {
        NavigationCls tmp = null;
        for (NavigationCls tmpCls : mNavigationList) {
            if (tmpCls.getFragment() == frm) {
                tmp = tmpCls;
                break;
            }
        }

        return tmp;
    }

    /**
     * Checks the fragment manager rather than mNavigationList; because commits run later, a
     * fragment added moments ago may not be listed yet.
     */
    private boolean isAdded(Fragment frm) {
        boolean tmp = false;
        for (Fragment tmpFrm : getSupportFragmentManager().getFragments()) {
            if (tmpFrm == frm) {
                tmp = true;
                break;
            }
        }

        return tmp;
    }

    /**
     * Uses its own transaction, which hides every fragment in the navigation list and shows frm,
     * so frm must already be added.
     */
    private void showFragment(Fragment frm) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        for (NavigationCls tmpCls : mNavigationList) {
            ft.hide(tmpCls.getFragment());
        }

        ft.show(frm);
        ft.commit();
    }

    /**
     * Nulls the matching field so the next visit builds a new instance; mMainFragment is never
     * reset here.
     */
    private void resetFragment(Fragment frm) {
        if (frm == mSearchFragment) mSearchFragment = null;
        else if (frm == mMyListFragment) mMyListFragment = null;
        else if (frm == mMultiListFragment) mMultiListFragment = null;
        else if (frm == mArtistFragment) mArtistFragment = null;
    }

    /**
     * Pops the current screen. It is hidden and removed, the entry below it becomes current with
     * its tag as title ("main" restores the home bar), and the popped entry is dropped. Example:
     * [main, Library, Songs] with Songs current shows Library and leaves [main, Library], with
     * mMultiListFragment nulled. With fewer than two entries mCurFragment becomes null and the
     * method returns without committing.
     */
    private void goBack() {
        if (mLayoutSearchBox.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            hideSearchBox();
        }

        Log.d(TAG, "+++ before delete mCurFragment : " + mCurFragment + " +++");


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        ft.hide(mCurFragment);

        Fragment removedFrm = mCurFragment;
        // The screen left behind goes from the manager too; a later visit builds a new one.
        ft.remove(removedFrm);

        String cur_tag = null, below_tag = null;
        int curIdx = mNavigationList.size() - 1;
        int belowIdx = mNavigationList.size() - 2;

        if (curIdx > -1) cur_tag = mNavigationList.get(curIdx).getTag();
        mCurFragment = null;
        if (belowIdx > -1) {
            below_tag = mNavigationList.get(belowIdx).getTag();
            mCurFragment = mNavigationList.get(belowIdx).getFragment();
        }

        if (mCurFragment == null) return;

        Log.d(TAG, "+++ goBack():cur_tag : " + cur_tag + " +++");
        Log.d(TAG, "+++ goBack():below_tag : " + below_tag + " +++");
        Log.d(TAG, "+++ goBack():mNavigationList.get(belowIdx).getFragment() : "
                + mNavigationList.get(belowIdx).getFragment() + " +++");

        // Only the home entry carries the tag "main"; every other tag is the title that screen
        // showed.
        if (below_tag.equalsIgnoreCase("main")) setTopBarEnv(mMainTitle, true);
        else setTopBarEnv(below_tag, false);

        showFragment(mCurFragment);
        // The shown screen moves to the end of the list before the popped one is dropped, so the
        // list again ends with the current screen.
        move2Front(mCurFragment);

        removeFragment(removedFrm);

        ft.commit();
    }

    /**
     * The first press opens the search box and the search fragment; a press while the box is open
     * submits the text instead. A null title keeps the current text but switches the bar to its
     * non-home look.
     */
    private void goSearch() {
        setTopBarEnv(null, false);

        if (mLayoutSearchBox.getVisibility() == View.INVISIBLE) {
            // This runs while mCurFragment is still the screen search was opened from, which is
            // how getSearchBaseData finds the multi list.
            setSearchEnv();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

            if (mSearchFragment == null) mSearchFragment = new SearchFragment();

            String tag = getString(R.string.search);

            if (isAdded(mSearchFragment)) {
                showFragment(mSearchFragment);
                move2Front(mSearchFragment);
            } else {
                ft.add(R.id.frame_main, mSearchFragment);

                NavigationCls nCls = new NavigationCls(tag, mSearchFragment);
                mNavigationList.add(nCls);
            }

            // onBackPressed never calls super, so these back-stack entries are not popped by the
            // back key; goBack manages screens through mNavigationList instead.
            ft.addToBackStack(null);
            ft.commit();

            mCurFragment = mSearchFragment;
        } else checkNGoSearch();
    }

    /**
     * Returns early when home is current. The first call adds mMainFragment tagged "main", which
     * goBack uses to restore the home top bar; later calls show it and move its entry to the end.
     */
    private void goHome() {
        if (mCurFragment != null && mCurFragment == mMainFragment) return;

        hideKeyboard();
        hideSearchBox();

        setTopBarEnv(mMainTitle, true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        if (mMainFragment == null) mMainFragment = new MainFragment();

        if (getNavigationCls(mMainFragment) == null) {
            ft.add(R.id.frame_main, mMainFragment, "main");

            NavigationCls nCls = new NavigationCls("main", mMainFragment);
            mNavigationList.add(nCls);
        } else {
            showFragment(mMainFragment);
            move2Front(mMainFragment);
        }

        ft.addToBackStack(null);
        ft.commit();

        mCurFragment = mMainFragment;
    }

    /**
     * Opens the library with type 0 in its arguments, reusing the fragment and its entry when it
     * is already added.
     */
    private void goMyList() {
        if (mCurFragment == mMyListFragment) return;

        hideKeyboard();
        hideSearchBox();

        setTopBarEnv(getString(R.string.bottom_menu_library), false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        if (mMyListFragment == null) mMyListFragment = new MyListFragment();

        String tag = getString(R.string.bottom_menu_library);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        mMyListFragment.setArguments(bundle);

        if (isAdded(mMyListFragment)) {
            showFragment(mMyListFragment);
            move2Front(mMyListFragment);
        } else {
            ft.add(R.id.frame_main, mMyListFragment);

            NavigationCls nCls = new NavigationCls(tag, mMyListFragment);
            mNavigationList.add(nCls);
        }

        ft.addToBackStack(null);
        ft.commit();

        mCurFragment = mMyListFragment;
    }

    /**
     * A reused artist screen gets the new bundle through loadData, and its entry is replaced so
     * the tag matches the new artist name that goBack would show as title.
     */
    public void goArtistDetail(String artistName, String genres, String desc, String thumbDef, String thumbStd) {
        hideKeyboard();
        hideSearchBox();

        setTopBarEnv(artistName, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        Bundle bundle = new Bundle();
        bundle.putString("artist", artistName);
        bundle.putString("genres", genres);
        bundle.putString("description", desc);
        bundle.putString("thumbDef", thumbDef);
        bundle.putString("thumbStd", thumbStd);

        if (mArtistFragment == null) mArtistFragment = new ArtistFragment();
        else mArtistFragment.loadData(bundle);

        mArtistFragment.setArguments(bundle);

        if (isAdded(mArtistFragment)) {
            mNavigationList.set(getNavigationClsIdx(mArtistFragment), new NavigationCls(artistName, mArtistFragment));
            showFragment(mArtistFragment);
            move2Front(mArtistFragment);
        } else {
            ft.add(R.id.frame_main, mArtistFragment);

            NavigationCls nCls = new NavigationCls(artistName, mArtistFragment);
            mNavigationList.add(nCls);
        }

        ft.addToBackStack(null);
        ft.commit();

        mCurFragment = mArtistFragment;
    }

    /**
     * Maps list indexes 0 to 4 to their titles; any other index gives null, which makes
     * setTopBarEnv keep the old title.
     */
    private String getMultiDlgTitle(int idx) {
        String title = null;

        switch (idx) {
            case 0:
                title = getString(R.string.idol_song);
                break;
            case 1:
                title = getString(R.string.idol_music_video);
                break;
            case 2:
                title = getString(R.string.idol_show_video);
                break;
            case 3:
                title = getString(R.string.idol_tv);
                break;
            case 4:
                title = getString(R.string.idol_practice_video);
                break;
        }

        return title;
    }

    /**
     * The single multi-list fragment serves all five kinds: a reused one reloads through
     * loadData(idx), and its entry's tag changes to the new title.
     */
    private void goMultiList(int idx, String artist) {
        hideKeyboard();
        hideSearchBox();

        String title = getMultiDlgTitle(idx);

        setTopBarEnv(title, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        if (mMultiListFragment == null) mMultiListFragment = new MultiListFragment();
        else mMultiListFragment.loadData(idx);

        Bundle bundle = new Bundle();
        bundle.putInt("type", idx);
        bundle.putString("artist", artist);

        mMultiListFragment.setArguments(bundle);

        if (isAdded(mMultiListFragment)) {
            mNavigationList.set(getNavigationClsIdx(mMultiListFragment), new NavigationCls(title, mMultiListFragment));
            showFragment(mMultiListFragment);
            move2Front(mMultiListFragment);
        } else {
            ft.add(R.id.frame_main, mMultiListFragment);

            NavigationCls nCls = new NavigationCls(title, mMultiListFragment);
            mNavigationList.add(nCls);
        }

        ft.addToBackStack(null);
        ft.commit();

        mCurFragment = mMultiListFragment;
    }

    /**
     * Drops the fragment's entry and nulls its field; a fragment without an entry is ignored.
     */
    private void removeFragment(Fragment frm) {
        NavigationCls delCls = getNavigationCls(frm);
        int delIdx = getNavigationClsIdx(frm);

        if (delCls == null || delIdx == -1) return;

        mNavigationList.remove(delIdx);

        resetFragment(frm);
    }

    /**
     * Moves the entry to the end, making it current in the list's terms; for example, [main,
     * Songs, Library] with Songs moved gives [main, Library, Songs]. Absent fragments are ignored.
     */
    private void move2Front(Fragment frm) {
        NavigationCls moveCls = getNavigationCls(frm);
        int moveIdx = getNavigationClsIdx(frm);

        if (moveCls == null || moveIdx == -1) return;

        mNavigationList.remove(moveIdx);

        mNavigationList.add(moveCls);
    }

    /**
     * Reports whether the mini player bar is visible.
     */
    public boolean isPlayMode() {
        return mLayoutPlayer.getVisibility() == View.VISIBLE;
    }

    //5. Fragment
    private void setTopBarEnv(String title, boolean isMain) {
        if (isMain) {
            mTVAppTitle.setText(getString(R.string.app_name));
            mIVTopLeftMenu.setImageResource(R.mipmap.round_title_logo);
            mIVTopLeftMenu.setBackground(null);
            mBTTopLeftExit.setVisibility(View.INVISIBLE);
        } else {
            if (title != null) mTVAppTitle.setText(title);
            mIVTopLeftMenu.setImageResource(R.mipmap.ic_exit);

            mIVTopLeftMenu.setBackground(getDrawable(R.drawable.round_go_nor));
            mBTTopLeftExit.setVisibility(View.VISIBLE);
        }
    }

    public String getCurContainerTitle() {
        return mTVAppTitle.getText().toString();
    }

    /**
     * Changes only the text, and onBackPressed compares this text with mMainTitle, so setting the
     * app name here makes back offer exit.
     */
    public void setContainerTitle(String title) {
        mTVAppTitle.setText(title);
    }

    //9. Ad
    private void initFullAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Posts the show attempt to the handler. When no ad is loaded yet the video opens straight
     * away and CommonAPI's flag stays on, so the next goYTPlayer call tries the ad again. Each
     * call replaces the ad listener, so closing the ad opens the video of the latest call.
     */
    private void setFullAd(final String videoID, final String title, final String artist, final String imgPath, final int callerID, final String container, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isLoaded()) interstitialAd.show();
                else goRealYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
            }
        });

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);

                goRealYTPlayer(videoID, title, artist, imgPath, callerID, container, type);

                // With the flag off, later videos open without an ad until CommonAPI turns it back
                // on.
                mCommonAPI.setFullAdVal(false);
            }
        });
    }

    /**
     * List-based variant of the overload above, with the same show-or-skip logic and the same
     * listener replacement.
     */
    private void setFullAd(final int opt, final String videoID, final String listID, final String title, final String artist, final String imgPath, final int callerID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isLoaded()) interstitialAd.show();
                else goRealYTPlayer(opt, videoID, listID, title, artist, imgPath, callerID);
            }
        });

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);

                goRealYTPlayer(opt, videoID, listID, title, artist, imgPath, callerID);

                mCommonAPI.setFullAdVal(false);
            }
        });
    }

    /**
     * Opens a single video in YouTubeActivity after closing the mini player. chnID comes from
     * mMainFragment's current channel index for type 0 and is -1 for type 1; other types send no
     * chnID.
     */
    private void goRealYTPlayer(String videoID, String title, String artist, String imgPath, int callerID, String container, int type) {
        mISManualBack = true;
        closePlayer();
        Intent intent = new Intent(this, YouTubeActivity.class);
        intent.putExtra("videoID", videoID);
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("callerID", callerID);
        intent.putExtra("container", container);
        if (type == 0) intent.putExtra("chnID", mMainFragment.mCurChannelIdx);
        else if (type == 1) intent.putExtra("chnID", -1);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Opens a video with its list ID; container is the current title plus a suffix. For example,
     * title "X" with opt 0 becomes "X(" + song string + ")", while opt values other than 0 and 1
     * leave the title as it is. chnID is always -1.
     */
    public void goRealYTPlayer(int opt, String videoID, String listID, String title, String artist, String imgPath, int callerID) {
        mISManualBack = true;
        closePlayer();
        String container = mTVAppTitle.getText().toString();

        switch (opt) {
            case 0:
                container += "(" + getString(R.string.song) + ")";
                break;
            case 1:
                container += "(" + getString(R.string.album) + ")";
        }

        Intent intent = new Intent(this, YouTubeActivity.class);
        intent.putExtra("videoID", videoID);
        intent.putExtra("listID", listID);
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("callerID", callerID);
        intent.putExtra("chnID", -1);
        intent.putExtra("container", container);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Entry point for opening a single video: through the interstitial while CommonAPI's flag is
     * on, otherwise directly.
     */
    public void goYTPlayer(final String videoID, final String title, final String artist, final String imgPath, final int callerID, final String container, final int type) {
        Log.d(TAG, "+++ mCommonAPI.getFullAdVal() : " + mCommonAPI.getFullAdVal() + "+++");

        if (mCommonAPI.getFullAdVal()) setFullAd(videoID, title, artist, imgPath, callerID, container, type);
        else goRealYTPlayer(videoID, title, artist, imgPath, callerID, container, type);
    }

    /**
     * Entry point for opening a video with its list, choosing between the interstitial and direct
     * start the same way.
     */
    public void goYTPlayer(final int opt, final String videoID, final String listID, final String title, final String artist, final String imgPath, final int callerID) {
        Log.d(TAG, "+++ mCommonAPI.getFullAdVal() : " + mCommonAPI.getFullAdVal() + "+++");

        if (mCommonAPI.getFullAdVal()) setFullAd(opt, videoID, listID, title, artist, imgPath, callerID);
        else goRealYTPlayer(opt, videoID, listID, title, artist, imgPath, callerID);
    }
}
