/*
 * Keeps one embedded YouTube player view in a service and moves it between two system overlay
 * windows: a full-width banner and a draggable disc with a pop-out button menu. Bound clients get
 * the service through LocalBinder and call the public I-prefixed methods to show or hide either
 * window, hand over the playing position in milliseconds, and set the queue. The queue, an
 * optional shuffled copy and one index into whichever is active are shared by the next/previous,
 * shuffle and end-of-video paths. Playback calls rely on onReady having set mYTPlayer, so several
 * entry points return early until then.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

/**
 * Every bind receives the same LocalBinder, so all clients drive one player, one queue and the
 * same two windows.
 */
public class PlayerService extends Service {

    private final IBinder mBinder = new LocalBinder();

    private UtilCls mUtilCls;
    private DisplaySupportCls mDisplayCls;

    /**
     * Id of the loaded video, compared ignoring case with incoming ids to choose between seeking
     * and reloading, and used to pin the playing song to the front when shuffling.
     */
    private String mVideoID;
    /**
     * Playlist id forwarded to YouTubeActivity as the listID extra.
     */
    private String mListID;

    /**
     * Created when the service object is constructed, so it posts to the thread that built the
     * service, the main thread for Android services; the delayed seeks, loads and visibility
     * checks run there.
     */
    private Handler handler = new Handler();

    public boolean mIsMusicOverlay;

    private CommonAPI mCommonAPI;

    /**
     * The single player view; it is reparented between the banner's mLayoutYTPlayer and the disc's
     * mLayoutFloatingYTPlayer, and comparing getParent() with those two is how the code tells
     * which window holds it.
     */
    private YouTubePlayerView mYTPlayerViewer;
    /**
     * Set in onReady or by ISetYTPlayer and null before either; every play, pause, seek and load
     * goes through it.
     */
    private YouTubePlayer mYTPlayer;

    /**
     * Title and artist of the current song; getCurSelIdx finds the queue index by matching these,
     * and clearing mTitle makes the next banner request reload the video.
     */
    private String mTitle;
    private String mArtist;
    
    /**
     * Thumbnail path sent with the banner-show broadcast.
     */
    private String mImgPath;

    private TextView mTVTitle;
    private TextView mTVArtist;

    /**
     * Banner play/pause button, separate from mPlayImg on the disc.
     */
    private ImageView mImgPlay;
    /**
     * Album-art covers laid over the player view in the banner and in the disc; alpha 1 hides the
     * video behind the art, alpha 0 lets it show.
     */
    private ImageView mAlbumartLayout;
    private ImageView mFloatingAlbumartLayout;

    /**
     * Record which window is attached to the WindowManager; hideYTPlayer and the show paths rely
     * on them so that only an attached view is removed.
     */
    private boolean mIsFloatingPlayerShowing;
    private boolean mIsOverlayPlayerShowing;

    /**
     * Shuffled copy of the queue with the current song first; null until shuffle builds it or
     * after the queue is reset.
     */
    private ArrayList<MusicInfoCls> mMediaShuffledData;

    /**
     * Position in milliseconds last handed over by the big player, used instead of the tracker's
     * time while playback is held paused for it.
     */
    private int mCurPlayingTimeFromBigPlayer;

    /**
     * Set on a paused hand-over; while true, a playing state from the player is paused again at
     * once, so an auto-starting load stays paused. The play buttons clear it before playing.
     */
    private boolean mIsPausedFromBigPlayer;

    private ConstraintLayout mLayoutYTPlayer;
    private ConstraintLayout mLayoutFloatingYTPlayer;

    /**
     * Tracker state saved when the banner is hidden for a search, so showing it again resumes only
     * if it was playing (state 1).
     */
    private int mYTPlayerStatusBeforeSearch;

    private WindowManager mWm;
    /**
     * Window params of the banner and the disc; the disc's x and y change while dragging and are
     * persisted by saveMusicOverlayPos.
     */
    private WindowManager.LayoutParams mWparams;
    private WindowManager.LayoutParams mWFloatingparams;

    /**
     * Repeat mode 0, 1 or 2, mirroring the value stored through CommonAPI; setRepeatVal cycles it.
     */
    public int mRepeatIdx;

    private ConstraintLayout mLayout_disk;
    private LinearLayout mMusicContainer;
    private LinearLayout mFloatingContainer;

    /**
     * The seven menu buttons around the disc, in the order the cascade animation reveals them:
     * player, close, repeat, next, play, prev, shuffle.
     */
    private ArrayList<ImageView> mOverlayMenuArray;
    private LinearLayout mLayoutFloatingYTPlayerCover;

    /**
     * Index of the next button the cascade animation shows or hides, 0 to 6 while it runs.
     */
    private int mMenuAniCount;

    private ImageView mMenuShowImg;
    private ImageView mCloseImg;
    private ImageView mRepeatImg;
    private ImageView mNextImg;
    private ImageView mPlayImg;
    private ImageView mPrevImg;
    private ImageView mShuffleImg;

    private ImageView mAlbumArtImg;
    private ImageView mPlayerImg;

    private Drawable mAlbumart;

    /**
     * Holds the latest state and second reported by the player; read wherever the code needs to
     * know whether it is playing (1), paused (2) or ended (0).
     */
    private YouTubePlayerStateTracker mYTPTracker;

    /**
     * The queue in list order; ISetMusicList stores a shallow copy, so later changes to the
     * caller's list don't reach it.
     */
    private ArrayList<MusicInfoCls> mMusicList;

    /**
     * Index of the current song into mMediaShuffledData when shuffle is on, otherwise into
     * mMusicList.
     */
    private int mCurSelIdx;

    /**
     * Set by ISetBigPlayerConnected; lets the no-argument ICheckNShowFloatingPlayer proceed and
     * sends switchFloating2Overlay to the full player instead.
     */
    private boolean mConnectedWithBigPlayer;

    private static final String TAG = "PlayerService";

    /**
     * -1 when the menu is closed and idle, 0 after opening with the random slide-in, 1 after
     * opening with the cascade; closing uses the matching animation, and the end of the closing
     * spin sets it back to -1.
     */
    private int mOverlayMenuAniMode = -1;

    /**
     * Caller-supplied type, passed to YouTubeActivity as the type extra.
     */
    private int mType;

    /**
     * False between screen-off and screen-on broadcasts; while false, any switch to playing is
     * paused again.
     */
    private boolean mScreenOn = true;

    public class LocalBinder extends Binder {
        /**
         * Returns the service object itself, which serves clients in the same process.
         */
        PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "+++ ON CREATE +++");

        // The helpers are built before initYTPlayer because its onReady callback reads the system
        // volume through mUtilCls.
        mUtilCls = new UtilCls(this);
        mCommonAPI = new CommonAPI(this);
        mDisplayCls = new DisplaySupportCls(this);

        mWm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Starts the asynchronous player setup; mYTPlayer stays null until it completes.
        initYTPlayer();

        // Screen on and off broadcasts reach only receivers registered at run time, hence the
        // registration here; onDestroy unregisters it.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.setPriority(1000);
        registerReceiver(mReceiver, screenStateFilter);

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            Log.d(TAG, "+++ action : " + strAction + " +++");

            // Screen off mutes before pausing and sets the flag that makes the state listener
            // pause any later attempt to play.
            if (strAction.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                mScreenOn = false;
                if (mYTPlayer != null) {
                    mYTPlayer.setVolume(0);
                    mYTPlayer.pause();
                }
            } else if (strAction.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                // Screen on restores the system volume but does not resume; playback stays paused
                // until a play button or a hand-over starts it.
                mScreenOn = true;
                if (mYTPlayer != null) {
                    mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());
                }
            }

        }
    };

    /**
     * Detaches the player view and its album-art cover from the banner layout so the disc can
     * adopt them; a view can have only one parent and a second addView throws. Nothing happens
     * when the banner was never built or the view sits elsewhere.
     */
    private void resetPlayerViewer() {
        if (mMusicContainer != null) {
            if (mYTPlayerViewer.getParent() == mLayoutYTPlayer) {
                mLayoutYTPlayer.removeView(mAlbumartLayout);

                mLayoutYTPlayer.removeView(mYTPlayerViewer);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "+++ ON DESTROY +++");

        unregisterReceiver(mReceiver);

        // The banner or the floating window leaves the screen with the service.
        hideYTPlayer();

        // The player view is released after its window is gone.
        if (mYTPlayerViewer != null) {
            mYTPlayerViewer.release();
        }
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "+++ onBind +++");
        return mBinder;
    }

    /**
     * Closes everything from the disc's close button: the disc position is saved before the window
     * goes, the queue is dropped, and a broadcast asks the app to terminate. Needs mYTPlayer to be
     * set.
     */
    private void stopFloatingPlayer() {
        mYTPlayer.pause();

        saveMusicOverlayPos();

        hideYTPlayer();

        resetList();

        sendBroadcast(new Intent("kr.co.teldero.kpopidol.BTS.TERMINATE_APP"));
    }

    /**
     * Clears and nulls both lists, so goNextSong and IgetNextSong return at their null checks
     * until a new queue arrives.
     */
    private void resetList() {
        Log.d(TAG, "+++ PlayerService:resetList +++");

        if (mMediaShuffledData != null) {
            mMediaShuffledData.clear();
            mMediaShuffledData = null;
        }

        if (mMusicList != null) {
            mMusicList.clear();
            mMusicList = null;
        }
    }

    /**
     * Pauses and removes whichever window is attached, the banner first if both flags are set.
     * Only the banner's removal is announced by broadcast. Returns at once when neither is
     * showing, so a second call does nothing.
     */
    private void hideYTPlayer() {
        Log.d(TAG, "+++ hideYTPlayer:mIsOverlayPlayerShowing : " + mIsOverlayPlayerShowing + " +++");

        if (!mIsOverlayPlayerShowing && !mIsFloatingPlayerShowing) return;

        mYTPlayer.pause();

        if (mIsOverlayPlayerShowing) {
            mWm.removeViewImmediate(mMusicContainer);
            sendBroadcast(new Intent("kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_HIDE"));
            mIsOverlayPlayerShowing = false;
        } else if (mIsFloatingPlayerShowing) {
            mWm.removeViewImmediate(mFloatingContainer);
            mIsFloatingPlayerShowing = false;
            Log.d(TAG, "+++ hideYTPlayer:hideYTPlayer = false +++");
        }
    }

    /**
     * Hands playback to YouTubeActivity: the disc position is saved, the state is read before
     * hideYTPlayer pauses the player, and the start point is computed in milliseconds.
     */
    private void showYTPlayer(boolean isFloating) {
        saveMusicOverlayPos();

        int state = mYTPTracker.getCurrentState();

        hideYTPlayer();

        // Tracker seconds to milliseconds: 42.3 s gives 42300.
        int seekMils = (int) (mYTPTracker.getCurrentSecond() * 1000);

        Log.d(TAG, "+++ showYTPlayer:seekMils, mCurPlayingTimeFromBigPlayer, state : " + seekMils + ", " + mCurPlayingTimeFromBigPlayer + ", " + state + " +++");

        // state 2: paused
        if (mYTPTracker.getCurrentState() == 2) {
            // When the pause was requested by the big player, the time it handed over wins over
            // the tracker's second.
            if (mIsPausedFromBigPlayer) {
                seekMils = mCurPlayingTimeFromBigPlayer;
            }
        }

        // Extras carry the video, list, title and artist, the start point in milliseconds, the
        // state read before hiding, which window the call came from, and the type.
        Intent showYouTubePlayer = new Intent(getBaseContext(), YouTubeActivity.class);
        showYouTubePlayer.putExtra("videoID", mVideoID);
        showYouTubePlayer.putExtra("listID", mListID);
        showYouTubePlayer.putExtra("title", mTitle);
        showYouTubePlayer.putExtra("artist", mArtist);
        showYouTubePlayer.putExtra("seekMils", seekMils);
        showYouTubePlayer.putExtra("state", state);
        showYouTubePlayer.putExtra("isFloating", isFloating);
        showYouTubePlayer.putExtra("type", mType);

        // NEW_TASK is required to start an activity from a service context; REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking another.
        showYouTubePlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        getBaseContext().startActivity(showYouTubePlayer);
    }

    /**
     * Acts only while the player view sits in the disc; playing makes the art cover transparent so
     * the video shows, otherwise the art is refreshed and made opaque.
     */
    private void setPlayBtnState(boolean isPlaying) {
        if (mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer) {
            if (isPlaying) {
                mPlayImg.setImageResource(R.mipmap.pause_btn);
                mFloatingAlbumartLayout.setAlpha(0f);
            } else {
                mFloatingAlbumartLayout.setImageDrawable(mAlbumart);
                mPlayImg.setImageResource(R.mipmap.play_btn);
                mFloatingAlbumartLayout.setAlpha(1f);
            }
        }
    }

    /**
     * Builds the single player view with the library's controls and YouTube button hidden, and
     * registers the tracker and mYTPlayerListener once the player is ready, so no state events
     * arrive before mYTPlayer is set.
     */
    public void initYTPlayer() {
        mYTPlayerViewer = new YouTubePlayerView(this);
        mYTPlayerViewer.setId(R.id.layout_ytp_viewer);

        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mYTPlayerViewer.setLayoutParams(ps);

        PlayerUIController mYTPPlayerUIController = mYTPlayerViewer.getPlayerUIController();
        mYTPPlayerUIController.showUI(false);
        mYTPPlayerUIController.showYouTubeButton(false);

        mYTPTracker = new YouTubePlayerStateTracker();

        mYTPlayerViewer.initialize(new YouTubePlayerInitListener() {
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
        }, true);
    }

    /**
     * True when the current index is the last entry or beyond it, or there is no queue. With 5
     * songs, index 4 returns true and index 3 returns false.
     */
    public boolean IgetIsLast() {
        if (mMusicList == null || mCurSelIdx + 1 >= mMusicList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Playback state listener; the numbers are the YouTube IFrame API states, 1 playing, 2 paused
     * and 0 ended.
     */
    private AbstractYouTubePlayerListener mYTPlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onStateChange(int state) {
            super.onStateChange(state);

            Log.d(TAG, "+++ YTPlayer state : " + state + " +++");

            // A load starts playing on its own, so while a paused hand-over is held or the screen
            // is off, playing is stopped again at once; otherwise the disc shows the pause icon.
            if (state == 1) {
                if (mIsPausedFromBigPlayer || !mScreenOn) {
                    mYTPlayer.pause();
                } else {
                    setPlayBtnState(true);
                }
            } else if (state == 2) {
                if (mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer) {
                    mPlayImg.setImageResource(R.mipmap.play_btn);
                }
            } else if (state == 0) {
                // When a video ends the disc shows the album art again before the repeat rules
                // pick what comes next.
                if (mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer) {
                    mFloatingAlbumartLayout.setImageDrawable(mAlbumart);
                    mPlayImg.setImageResource(R.mipmap.play_btn);
                    mFloatingAlbumartLayout.setAlpha(1f);
                }

                checkNGoNextSong();
            }
        }

        @Override
        public void onCurrentSecond(float second) {
        }

        @Override
        public void onReady() {
            Log.d(TAG, "+++ YTPlayer onReady +++");
        }

        // Any player error skips forward one song, wrapping at the end of the queue.
        @Override
        public void onError(int error) {
            Log.d(TAG, "+++ error : " + error + " +++");
            goNextSong(true);
        }
    };

    /**
     * Decides what follows an ended video. With 5 songs at index 4, mode 0 stops and shows the
     * play icon, mode 1 wraps to index 0 through goNextSong, mode 2 asks the player to play the
     * ended video again. Mode 0 reads mMusicList, which must be set.
     */
    private void checkNGoNextSong() {
        // repeat 0: play through once, 1: repeat all, 2: repeat one
        if (mCommonAPI.getRepeatVal() == 0) {
            if (mCurSelIdx + 1 < mMusicList.size()) {
                goNextSong(true);
            } else {
                setPlayBtnState(false);
            }
        } else if (mCommonAPI.getRepeatVal() == 1) {
            goNextSong(true);
        } else {
            mYTPlayer.play();
        }
    }

    /**
     * Builds the 49 dp banner, with the player and art cover, title and artist, and play and close
     * buttons at weights 2.5, 5 and 2.5 of 10, and attaches it as an overlay window. Later
     * requests reuse these views instead of building again.
     */
    private void initOverlayPlayer(String title, String artist) {
        mMusicContainer = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mUtilCls.convertDpToPixel(49f));
        mMusicContainer.setLayoutParams(layoutParams);
        mMusicContainer.setWeightSum(10f);
        mMusicContainer.setGravity(Gravity.CENTER_VERTICAL);
        mMusicContainer.setOrientation(LinearLayout.HORIZONTAL);
        mMusicContainer.setBackground(getDrawable(R.drawable.rectangle_overlay_player_border));
        // Tapping anywhere on the banner opens the full player.
        mMusicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showYTPlayer(false);
            }
        });

        LinearLayout mLayoutTitle = new LinearLayout(this);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lpTitle.weight = 5f;
        lpTitle.setMargins((int) mUtilCls.convertDpToPixel(5f), 0, 0, 0);
        mLayoutTitle.setLayoutParams(lpTitle);
        mLayoutTitle.setOrientation(LinearLayout.VERTICAL);
        mLayoutTitle.setGravity(Gravity.CENTER_VERTICAL);

        mTVTitle = new TextView(this);
        ViewGroup.LayoutParams mLpTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTVTitle.setLayoutParams(mLpTitle);
        mTVTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTVTitle.setTypeface(null, Typeface.NORMAL);
        mTVTitle.setTextSize(13);
        mTVTitle.setTextColor(Color.WHITE);
        mTVTitle.setSingleLine(true);
        // Marquee scrolling runs only while the TextView is selected, which is why
        // setSelected(true) follows.
        mTVTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTVTitle.setHorizontalFadingEdgeEnabled(true);
        mTVTitle.setText(title);
        mTVTitle.setFocusable(true);
        mTVTitle.setSelected(true);
        mTVTitle.setPadding(5, 0, 15, 0);

        mTVArtist = new TextView(this);
        ViewGroup.LayoutParams mLpSubTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTVArtist.setLayoutParams(mLpSubTitle);
        mTVArtist.setGravity(Gravity.CENTER_VERTICAL);
        mTVArtist.setTypeface(null, Typeface.NORMAL);
        mTVArtist.setTextSize(12);
        mTVArtist.setTextColor(getResources().getColor(R.color.colorContents));
        mTVArtist.setSingleLine(true);
        mTVArtist.setEllipsize(TextUtils.TruncateAt.END);
        mTVArtist.setText(artist);
        mTVArtist.setFocusable(true);
        mTVArtist.setPadding(5, 0, 15, 0);
        mLayoutTitle.addView(mTVTitle);
        mLayoutTitle.addView(mTVArtist);

        LinearLayout mLayoutBtnControl = new LinearLayout(this);
        LinearLayout.LayoutParams lpPlayCtl = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lpPlayCtl.weight = 2.5f;
        lpPlayCtl.setMargins((int) mUtilCls.convertDpToPixel(0f), 0, 0, 0);
        mLayoutBtnControl.setLayoutParams(lpPlayCtl);
        mLayoutBtnControl.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutBtnControl.setGravity(Gravity.CENTER);

        mImgPlay = new ImageView(this);

        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                (int) mUtilCls.convertDpToPixel(35f),
                (int) mUtilCls.convertDpToPixel(35f)
        );
        mImgPlay.setLayoutParams(imgLayoutParams);
        mImgPlay.setImageResource(R.mipmap.ic_play);
        mImgPlay.setBackground(getDrawable(R.drawable.ripple_oval_white_btn));
        // Toggles from the tracker's state; a paused or ended video clears the big-player pause
        // flag first, otherwise the state listener would pause the play that follows.
        mImgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "+++ YTP tracker:state : " + mYTPTracker.getCurrentState() + ", " + mYTPTracker.getCurrentSecond() + " +++");
                if (mYTPTracker.getCurrentState() == 1) {
                    mYTPlayer.pause();

                    mImgPlay.setImageResource(R.mipmap.ic_play);
                } else if (mYTPTracker.getCurrentState() == 0 || mYTPTracker.getCurrentState() == 2) {
                    mIsPausedFromBigPlayer = false;

                    mYTPlayer.play();

                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                }
            }
        });

        ImageView mImgTerminate = new ImageView(this);
        // imgLayoutParams is the same object the play button uses, so this margin applies to both
        // buttons.
        imgLayoutParams.setMargins((int) mUtilCls.convertDpToPixel(5f), 0, 5, 0);
        mImgTerminate.setLayoutParams(imgLayoutParams);
        mImgTerminate.setImageResource(R.mipmap.ic_terminate);
        mImgTerminate.setBackground(getDrawable(R.drawable.ripple_oval_white_btn));
        // Closing clears mTitle, so the next IShowOverlayPlaler for the same video fails its match
        // and reloads the video.
        mImgTerminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitle = null;

                hideYTPlayer();
            }
        });

        mLayoutBtnControl.addView(mImgPlay);
        mLayoutBtnControl.addView(mImgTerminate);

        mLayoutYTPlayer = new ConstraintLayout(this);
        LinearLayout.LayoutParams mLpYouTube = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        mLpYouTube.setMargins(0, (int) mUtilCls.convertDpToPixel(1f), 0, (int) mUtilCls.convertDpToPixel(1f));
        mLpYouTube.weight = 2.5f;
        mLayoutYTPlayer.setLayoutParams(mLpYouTube);

        // Added after the player view, the art cover is drawn on top of it; taps on it open the
        // full player.
        mAlbumartLayout = new ImageView(this);
        LinearLayout.LayoutParams mLpAlbumart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAlbumartLayout.setLayoutParams(mLpAlbumart);
        mAlbumartLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAlbumartLayout.setBackgroundColor(getResources().getColor(R.color.colorMainMenu));
        mAlbumartLayout.setImageDrawable(mAlbumart);
        mAlbumartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYTPlayer(false);
            }
        });

        mLayoutYTPlayer.addView(mYTPlayerViewer);
        mLayoutYTPlayer.addView(mAlbumartLayout);

        mMusicContainer.addView(mLayoutYTPlayer);
        mMusicContainer.addView(mLayoutTitle);
        mMusicContainer.addView(mLayoutBtnControl);

        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; earlier versions use
        // TYPE_PHONE.
        int layoutParamsType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not focusable, so keys still reach the app below; not touch-modal, so touches outside
        // the banner pass through.
        mWparams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mUtilCls.convertDpToPixel(49f),
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // x is minus half the screen width plus 49 dp: on a 1080 px wide screen where 49 dp
        // converts to 147 px, x = -540 + 147 = -393. getHeight() is 0 here because the container
        // has not been laid out, so y is half the screen height minus 86 dp.
        mWparams.x = (-mDisplayCls.mScreenWidth / 2) + (int) mUtilCls.convertDpToPixel(49f);
        mWparams.y = (mDisplayCls.mScreenHeight / 2) - mMusicContainer.getHeight() - ((int) mUtilCls.convertDpToPixel(86f));
        Log.d(TAG, "+++ mWparams.y : " + mWparams.y + " +++");

        mWm.addView(mMusicContainer, mWparams);

        mIsOverlayPlayerShowing = true;
    }

    /**
     * Shows the banner for a song handed over at pos milliseconds. The same video, title and
     * artist with an existing banner only re-attaches it and seeks; otherwise the banner is built
     * or retitled and the video loaded at the start second. Does nothing until the player is
     * ready.
     */
    public void IShowOverlayPlaler(float pos, String title, String artist, String videoID, boolean isPlaying, int type) {
        Log.d(TAG, "+++ IShowOverlayPlaler:pos, title, artist, isPlaying, type : " + pos + ", " + title + ", " + artist + ", " + isPlaying + ", " + type + " +++");
        Log.d(TAG, "+++ IShowOverlayPlaler:mTitle, mArtist : " + mTitle + ", " + mArtist + " +++");

        if (mYTPlayer == null) return;

        mType = type;

        // If the player view is inside the disc it moves back into the banner together with the
        // art cover.
        if (mFloatingContainer != null) {
            if (mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer) {
                mLayoutFloatingYTPlayer.removeView(mYTPlayerViewer);
                mLayoutFloatingYTPlayer.removeView(mLayoutFloatingYTPlayerCover);

                if (mLayoutYTPlayer != null) {
                    mLayoutYTPlayer.addView(mYTPlayerViewer);
                    mLayoutYTPlayer.addView(mAlbumartLayout);
                }
            }
        }

        // Kept in milliseconds: pos 83500 stores 83500 and the player starts at 83.5 s.
        mCurPlayingTimeFromBigPlayer = (int) pos;

        float startSecond = pos / 1000f;
        Log.d(TAG, "+++ IShowOverlayPlaler:startSecond, mVideoID : " + startSecond + ", " + mVideoID + " +++");

        // All three values are compared ignoring case; a mismatch, a null field or a missing
        // banner takes the reload branch.
        if (mMusicContainer != null
                && mVideoID != null && mVideoID.equalsIgnoreCase(videoID)
                && mTitle != null && mTitle.equalsIgnoreCase(title)
                && mArtist != null && mArtist.equalsIgnoreCase(artist)
        ) {
            // The banner must not be attached at this point, because WindowManager.addView throws
            // for a view it already holds.
            mWm.addView(mMusicContainer, mWparams);
            mYTPlayer.seekTo(startSecond);
        } else {
            if (mMusicContainer == null) {
                initOverlayPlayer(title, artist);
            } else {
                mTVTitle.setText(title);
                mTVArtist.setText(artist);

                mWm.addView(mMusicContainer, mWparams);
            }

            // The fields are updated after the load, so the next request for the same song takes
            // the seek branch.
            mYTPlayer.loadVideo(videoID, startSecond);
            mTitle = title;
            mArtist = artist;
            mVideoID = videoID;
        }

        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());

        // A paused hand-over sets the flag the state listener uses to pause the auto-playing load,
        // and shows the album art over the video.
        if (isPlaying) {
            mIsPausedFromBigPlayer = false;

            mYTPlayer.play();
        } else {
            mIsPausedFromBigPlayer = true;

            Log.d(TAG, "+++ mAlbumart : " + mAlbumart + " +++");

            mAlbumartLayout.setImageDrawable(mAlbumart);
            mAlbumartLayout.setAlpha(1f);
        }

        mIsFloatingPlayerShowing = false;
        mIsOverlayPlayerShowing = true;
    }

    /**
     * Removes whichever window is up, not only the banner.
     */
    public void IHideOverlayPlayer() {
        hideYTPlayer();
    }

    /**
     * Stored even before any window exists, so a banner or disc built later picks it up.
     */
    public void ISetAlbumArt(Drawable albumart) {
        mAlbumart = albumart;
        if (mAlbumartLayout != null)
            mAlbumartLayout.setImageDrawable(mAlbumart);
    }

    /**
     * Moves playback into the disc window, building it on first use, at curPlayingTime
     * milliseconds. A video different from the current one is loaded at once; the same video is
     * only seeked. Afterwards the banner window is removed and the disc becomes the showing
     * window.
     */
    public void IShowFloatingPlayer(final String videoID, final String listID, final String title, final String artist, final float curPlayingTime, boolean isPlaying, boolean isFromPlayer) {

        Log.d(TAG, "+++ IShowFloatingPlayer:curPlayingTime, isPlaying, isFromBigPlayer : " + curPlayingTime + ", " + isPlaying + ", " + isFromPlayer + " +++");
        Log.d(TAG, "+++ IShowFloatingPlayer:mIsOverlayPlayerShowing, mIsFloatingPlayerShowing : " + mIsOverlayPlayerShowing + ", " + mIsFloatingPlayerShowing + " +++");

        // Returns early until the player is ready.
        if (mYTPlayerViewer == null || mYTPlayer == null) return;

        mListID = listID;

        // Milliseconds to seconds: 45000 becomes 45.0.
        final float startSecond = curPlayingTime / 1000f;
        Log.d(TAG, " +++ startSecond : " + startSecond + " +++");

        boolean isNewVideo = false;
        // A video counts as new only when a different one was already set; isNewVideo then decides
        // between playing the fresh load and seeking.
        if (mVideoID != null
                && videoID != null && !mVideoID.equalsIgnoreCase(videoID)
        ) {
            mYTPlayer.loadVideo(videoID, startSecond);

            mVideoID = videoID;
            mTitle = title;
            mArtist = artist;

            isNewVideo = true;
            Log.d(TAG, "+++ IShowFloatingPlayer:new video +++");
        }

        // A zero time keeps a paused tracker's own second as the resume point; any other time
        // replaces it. Example: 0 while paused at 12.5 s stores 12500.
        if (curPlayingTime == 0f) {
            if (mYTPTracker != null && mYTPTracker.getCurrentState() == 2) {
                mCurPlayingTimeFromBigPlayer = (int) (mYTPTracker.getCurrentSecond() * 1000f);
            }
        } else {
            mCurPlayingTimeFromBigPlayer = (int) curPlayingTime;
        }

        if (mFloatingContainer != null) {
            // The player view is moved into the floating layout only if it is not already there,
            // because a second addView would fail; the banner lets it go first.
            if (mYTPlayerViewer.getParent() != mLayoutFloatingYTPlayer) {
                resetPlayerViewer();
                mLayoutFloatingYTPlayer.addView(mYTPlayerViewer);
                mLayoutFloatingYTPlayer.addView(mLayoutFloatingYTPlayerCover);
            }

            Log.d(TAG, "+++ IShowFloatingPlayer:mYTPTracker.getCurrentState() : " + mYTPTracker.getCurrentState() + " +++");

            // Playing is chosen when the caller asks for it or the player is already playing.
            if (isPlaying || mYTPTracker.getCurrentState() == 1) {
                mIsPausedFromBigPlayer = false;

                if (!isNewVideo) {
                    // For the same video, the seek and play run in a later main-thread message; a
                    // new video was already loaded at startSecond.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mYTPlayer.seekTo(startSecond);
                            mYTPlayer.play();
                        }
                    });
                } else {
                    mYTPlayer.play();
                }

                mPlayImg.setImageResource(R.mipmap.pause_btn);
                Log.d(TAG, "+++ IShowFloatingPlayer:0 +++");
            } else {
                if (isNewVideo == false) {
                    // A paused same-video hand-over seeks only for a positive time, so a zero time
                    // leaves the player where it paused.
                    if (curPlayingTime > 0f) {
                        mYTPlayer.seekTo(startSecond);
                    }
                }

                mPlayImg.setImageResource(R.mipmap.play_btn);
                mIsPausedFromBigPlayer = true;

                Log.d(TAG, "+++ IShowFloatingPlayer:1 +++");
            }

            // The disc reopens at the position saved when it was last closed or switched away.
            mWFloatingparams.x = mCommonAPI.getMusicOverlayPosX();
            mWFloatingparams.y = mCommonAPI.getMusicOverlayPosY();

            mWm.addView(mFloatingContainer, mWFloatingparams);
            musicOverlayShow();
        } else {
            // initFloatingPlayer attaches the new disc window itself, so no addView follows in
            // this branch.
            initFloatingPlayer();

            if (mYTPTracker.getCurrentState() == 1 || isPlaying) {
                mIsPausedFromBigPlayer = false;

                mPlayImg.setImageResource(R.mipmap.pause_btn);

                mYTPlayer.play();
            } else {
                mPlayImg.setImageResource(R.mipmap.play_btn);

                mIsPausedFromBigPlayer = true;
            }

            // The load runs 1000 ms later, after the new window is attached; play() above was
            // called before this load.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mYTPlayer.loadVideo(videoID, startSecond);
                }
            }, 1000);

            mVideoID = videoID;
            mTitle = title;
            mArtist = artist;
        }

        // Both side buttons are refreshed from the stored settings, which may have changed
        // elsewhere.
        setShuffleBtn();

        mRepeatIdx = mCommonAPI.getRepeatVal();

        setRepeatBtn(mRepeatIdx);

        // The banner's window goes when the disc takes its place.
        if (mIsOverlayPlayerShowing) mWm.removeViewImmediate(mMusicContainer);
        mIsOverlayPlayerShowing = false;
        mIsFloatingPlayerShowing = true;
    }

    /**
     * Shows the floating player only if the banner is showing or the big player is connected. It
     * passes the service's own video data, and the non-player branch below uses the tracker's own
     * time.
     */
    public void ICheckNShowFloatingPlayer() {
        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mIsOverlayPlayerShowing, mConnectedWithBigPlayer : " + mIsOverlayPlayerShowing + ", " + mConnectedWithBigPlayer + " +++");
        if (!(mIsOverlayPlayerShowing || mConnectedWithBigPlayer))
            return;

        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:need to show floating player +++");

        ICheckNShowFloatingPlayer(false, 0f, mVideoID, mListID, mTitle, mArtist, false, 0, mType);
    }

    /**
     * After delay milliseconds, and only when AppController reports no visible activity, shows the
     * disc. A hand-over from the player either builds the disc and loads the video or, when the
     * disc exists but is hidden, goes through IShowFloatingPlayer; otherwise the disc replaces a
     * showing banner at the tracker's own time.
     */
    public void ICheckNShowFloatingPlayer(
            final boolean isFromPlayer,
            final float curPlayingTime,
            final String videoID,
            final String listID,
            final String title,
            final String artist,
            final boolean isPlaying,
            int delay,
            int type) {

        // Type and list id are stored at once, before the delay.
        mType = type;

        mListID = listID;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean activityVisible = AppController.isActivityVisible();

                Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mIsFloatingPlayerShowing : " + mIsFloatingPlayerShowing + " +++");

                if (!activityVisible) {
                    if (isFromPlayer) {
                        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:after set +++ ");

                        // First disc: built here, then loaded at the handed-over second; a paused
                        // hand-over keeps its time in mCurPlayingTimeFromBigPlayer so later reads
                        // report it.
                        if (mFloatingContainer == null) {
                            Log.d(TAG, "+++ mFloatingContainer is null +++");

                            initFloatingPlayer();

                            float startSecond = curPlayingTime / 1000f;

                            if (mYTPlayer == null) return;

                            mYTPlayer.loadVideo(videoID, startSecond);

                            if (isPlaying) {
                                mIsPausedFromBigPlayer = false;

                                mYTPlayer.play();
                            } else {
                                mIsPausedFromBigPlayer = true;
                                mCurPlayingTimeFromBigPlayer = (int) curPlayingTime;
                                mYTPlayer.pause();
                            }

                            mTitle = title;
                            mArtist = artist;
                            mVideoID = videoID;

                            Log.d(TAG, "+++ ICheckNShowFloatingPlayer:after set +++ ");

                            mIsFloatingPlayerShowing = true;
                        } else {
                            if (!mIsFloatingPlayerShowing) {
                                Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mVideoID, videoID : " + mVideoID + ", " + videoID + " +++");

                                IShowFloatingPlayer(videoID, listID, title, artist, curPlayingTime, isPlaying, isFromPlayer);
                            }
                        }
                    } else {
                        Log.d(TAG, "+++ ICheckNShowFloatingPlayer:mIsOverlayPlayerShowing : " + mIsOverlayPlayerShowing + " +++");

                        if (mIsOverlayPlayerShowing) {
                            // The tracker decides playing and time; seconds become milliseconds,
                            // so 30.2 s passes 30200.
                            boolean isPlaying = mYTPTracker.getCurrentState() == 1;

                            IShowFloatingPlayer(videoID, listID, title, artist, mYTPTracker.getCurrentSecond() * 1000f, isPlaying, isFromPlayer);
                        }
                    }
                }
            }
        }, delay);
    }

    /**
     * Goes from the disc back to the banner, or to the full player while the big player is
     * connected.
     */
    public void ICheckNSwitchOverlayPlayer() {
        switchFloating2Overlay();
    }

    /**
     * While held paused for the big player, returns the handed-over milliseconds, otherwise the
     * tracker's second times 1000, so 61.75 s gives 61750.
     */
    public int IGetCurPlayingTime() {
        Log.d(TAG, "+++ IGetCurPlayingTime:mIsPausedFromBigPlayer : " + mIsPausedFromBigPlayer + " +++");

        return mIsPausedFromBigPlayer ? mCurPlayingTimeFromBigPlayer : (int) (mYTPTracker.getCurrentSecond() * 1000f);
    }

    public int IGetPlayerState() {
        // 0, the ended code, when no tracker exists.
        return mYTPTracker != null ? mYTPTracker.getCurrentState() : 0;
    }

    public void ISetBigPlayerConnected(boolean flConnected) {
        mConnectedWithBigPlayer = flConnected;
    }

    /**
     * Replaces both references, so later reparenting and playback use the given view and player;
     * this method registers no listeners on the new player.
     */
    public void ISetYTPlayer(YouTubePlayerView ytPlayerViewer, YouTubePlayer ytPlayer) {
        mYTPlayerViewer = ytPlayerViewer;
        mYTPlayer = ytPlayer;
    }

    /**
     * Builds the disc: a 130 dp square holding the album art, a disc image, the player view with
     * its touch cover, the menu toggle and seven menu buttons placed with ConstraintSets, then
     * attaches it as an overlay window at the saved position and plays the pop-in animation. The
     * player view is detached from the banner first, and all menu buttons start invisible.
     */
    private void initFloatingPlayer() {
        resetPlayerViewer();

        mOverlayMenuArray = new ArrayList<>();

        mMenuShowImg = new ImageView(this);
        mMenuShowImg.setId(R.id.showCustom);
        mMenuShowImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mMenuShowImg.setImageResource(R.mipmap.plus_btn);
        mMenuShowImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        // The toggle opens or closes the menu; its touch listener only swaps pressed images.
        mMenuShowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctlMusicOverlayMenu();
            }
        });
        mMenuShowImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // mPlayerImg's visibility serves as the menu-open flag: invisible shows
                        // the plus images, visible the minus images.
                        if (mPlayerImg.getVisibility() == View.INVISIBLE) {
                            mMenuShowImg.setImageResource(R.mipmap.plus_btn_over);
                        } else {
                            mMenuShowImg.setImageResource(R.mipmap.minus_btn_over);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mPlayerImg.getVisibility() == View.INVISIBLE) {
                            mMenuShowImg.setImageResource(R.mipmap.plus_btn);
                        } else {
                            mMenuShowImg.setImageResource(R.mipmap.minus_btn);
                        }
                        break;
                }

                // Returning false leaves the event unconsumed so the click listener still fires;
                // the same holds for each button's touch listener below.
                return false;
            }
        });

        mPlayerImg = new ImageView(this);
        mPlayerImg.setId(R.id.layout_player);
        mPlayerImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mPlayerImg.setImageResource(R.mipmap.overlay_show_btn);
        mPlayerImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mPlayerImg.setVisibility(View.INVISIBLE);
        mPlayerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showYTPlayer(true);
            }
        });

        mPlayerImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPlayerImg.setImageResource(R.mipmap.overlay_show_btn_over);
                        break;
                    case MotionEvent.ACTION_UP:
                        mPlayerImg.setImageResource(R.mipmap.overlay_show_btn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });

        mOverlayMenuArray.add(mPlayerImg);

        mCloseImg = new ImageView(this);
        mCloseImg.setId(R.id.bt_exit);
        mCloseImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mCloseImg.setImageResource(R.mipmap.overlay_close_btn);
        mCloseImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mCloseImg.setVisibility(View.INVISIBLE);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing mTitle first means a later banner request for this video reloads it.
                mTitle = null;

                stopFloatingPlayer();
            }
        });

        mCloseImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mCloseImg.setImageResource(R.mipmap.overlay_close_btn_over);
                        break;
                    case MotionEvent.ACTION_UP:
                        mCloseImg.setImageResource(R.mipmap.overlay_close_btn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mCloseImg);

        mRepeatImg = new ImageView(this);
        mRepeatImg.setId(R.id.iv_repeat);
        mRepeatImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mRepeatIdx = mCommonAPI.getRepeatVal();
        setRepeatBtn(mRepeatIdx);
        mRepeatImg.setVisibility(View.INVISIBLE);
        mRepeatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRepeatVal();
            }
        });
        mRepeatImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed image follows the stored repeat mode.
                        switch (mCommonAPI.getRepeatVal()) {
                            case 0:
                                mRepeatImg.setImageResource(R.mipmap.overlay_all_play_btn_over);
                                break;
                            case 1:
                                mRepeatImg.setImageResource(R.mipmap.overlay_all_repeat_btn_over);
                                break;
                            case 2:
                                mRepeatImg.setImageResource(R.mipmap.overlay_one_repeat_btn_over);
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (mCommonAPI.getRepeatVal()) {
                            case 0:
                                mRepeatImg.setImageResource(R.mipmap.overlay_all_play_btn);
                                break;
                            case 1:
                                mRepeatImg.setImageResource(R.mipmap.overlay_all_repeat_btn);
                                break;
                            case 2:
                                mRepeatImg.setImageResource(R.mipmap.overlay_one_repeat_btn);
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mRepeatImg);

        mNextImg = new ImageView(this);
        mNextImg.setId(R.id.iv_ff);
        mNextImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mNextImg.setImageResource(R.mipmap.overlay_next_btn);
        mNextImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mNextImg.setVisibility(View.INVISIBLE);
        mNextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextSong(true);
            }
        });

        mNextImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mNextImg.setImageResource(R.mipmap.overlay_next_btn_over);
                        break;
                    case MotionEvent.ACTION_UP:
                        mNextImg.setImageResource(R.mipmap.overlay_next_btn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });

        mOverlayMenuArray.add(mNextImg);

        mPlayImg = new ImageView(this);
        mPlayImg.setId(R.id.iv_play);
        mPlayImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mPlayImg.setVisibility(View.INVISIBLE);

        // The first icon follows the tracker; other states, such as buffering, leave it unset
        // until the state listener or a tap sets one.
        if (mYTPTracker.getCurrentState() == 1) {
            mPlayImg.setImageResource(R.mipmap.pause_btn);
        } else if (mYTPTracker.getCurrentState() == 0 || mYTPTracker.getCurrentState() == 2) {
            mPlayImg.setImageResource(R.mipmap.play_btn);
        }
        mPlayImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "+++ play:mYTPTracker.getCurrentState() : " + mYTPTracker.getCurrentState() + " +++");

                if (mYTPTracker.getCurrentState() == 1) {
                    mYTPlayer.pause();

                    mPlayImg.setImageResource(R.mipmap.play_btn);
                } else if (mYTPTracker.getCurrentState() == 0 || mYTPTracker.getCurrentState() == 2) {
                    mIsPausedFromBigPlayer = false;

                    mYTPlayer.play();

                    mPlayImg.setImageResource(R.mipmap.pause_btn);
                }
            }
        });
        mPlayImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed images show the icon the button will have after the tap: play
                        // while playing, pause while paused.
                        if (mYTPTracker.getCurrentState() == 1) {
                            mPlayImg.setImageResource(R.mipmap.play_btn_over);
                        } else if (mYTPTracker.getCurrentState() == 2) {
                            mPlayImg.setImageResource(R.mipmap.pause_btn_over);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mYTPTracker.getCurrentState() == 1) {
                            mPlayImg.setImageResource(R.mipmap.pause_btn);
                        } else if (mYTPTracker.getCurrentState() == 2) {
                            mPlayImg.setImageResource(R.mipmap.play_btn);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mPlayImg);

        mPrevImg = new ImageView(this);
        mPrevImg.setId(R.id.spread);
        mPrevImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        mPrevImg.setImageResource(R.mipmap.overlay_prev_btn);
        mPrevImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mPrevImg.setVisibility(View.INVISIBLE);
        mPrevImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous song, wrapping from the first to the last.
                goNextSong(false);
            }
        });
        mPrevImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPrevImg.setImageResource(R.mipmap.overlay_prev_btn_over);
                        break;
                    case MotionEvent.ACTION_UP:
                        mPrevImg.setImageResource(R.mipmap.overlay_prev_btn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mPrevImg);

        mShuffleImg = new ImageView(this);
        mShuffleImg.setId(R.id.iv_shuffle);
        mShuffleImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(25f), (int) mUtilCls.convertDpToPixel(25f)));
        setShuffleBtn();
        mShuffleImg.setBackground(getDrawable(R.drawable.round_btn_nor));
        mShuffleImg.setVisibility(View.INVISIBLE);
        mShuffleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommonAPI.getShuffleVal()) {
                    setShuffleVal(false);
                } else {
                    setShuffleVal(true);
                }
            }
        });
        mShuffleImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mCommonAPI.getShuffleVal()) {
                            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn_over);
                        } else {
                            mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn_over);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCommonAPI.getShuffleVal()) {
                            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn);
                        } else {
                            mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
        mOverlayMenuArray.add(mShuffleImg);

        // The disc image drawn over the album art; it has no listeners.
        ImageView disableHome = new ImageView(this);
        disableHome.setId(R.id.disableHome);
        disableHome.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(100f), (int) mUtilCls.convertDpToPixel(100f)));
        disableHome.setImageResource(R.mipmap.disk);

        mAlbumArtImg = new ImageView(this);
        mAlbumArtImg.setId(R.id.iv_albumart);
        mAlbumArtImg.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(100f), (int) mUtilCls.convertDpToPixel(100f)));
        mAlbumArtImg.setBackground(getDrawable(R.drawable.round_black));
        // The player view gets MATCH_PARENT params to fill the 83 x 50 dp disc slot.
        mYTPlayerViewer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mFloatingAlbumartLayout = new ImageView(this);
        LinearLayout.LayoutParams lpFloatingAlbumart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFloatingAlbumartLayout.setLayoutParams(lpFloatingAlbumart);
        mFloatingAlbumartLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mFloatingAlbumartLayout.setBackgroundColor(getResources().getColor(R.color.colorMainMenu));
        mFloatingAlbumartLayout.setImageDrawable(mAlbumart);
        // The disc's art cover starts transparent; setPlayBtnState and the state listener switch
        // it.
        mFloatingAlbumartLayout.setAlpha(0f);

        mLayoutFloatingYTPlayerCover = new LinearLayout(this);
        mLayoutFloatingYTPlayerCover.setId(R.id.layout_cast);
        LinearLayout.LayoutParams lpYouTubeCover = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutFloatingYTPlayerCover.setLayoutParams(lpYouTubeCover);
        mLayoutFloatingYTPlayerCover.setGravity(Gravity.CENTER);
        // The cover over the player takes every touch: a double tap opens the full player, and
        // down and move drag the window. Because it returns true, touches on it don't reach the
        // player view beneath.
        mLayoutFloatingYTPlayerCover.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(mLayoutFloatingYTPlayerCover.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d(TAG, "+++ onDoubleTap +++");

                    showYTPlayer(true);

                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                // drag the floating player window
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = mWFloatingparams.x;
                        initialY = mWFloatingparams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Returning true on ACTION_DOWN is what makes the view receive the MOVE
                        // events that follow.
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The window moves by the finger's raw-screen distance from where the drag
                        // began: start x 100, touch at 500 and finger now at 560 give x 160.
                        mWFloatingparams.x = initialX + ((int) (event.getRawX() - initialTouchX));
                        mWFloatingparams.y = initialY + ((int) (event.getRawY() - initialTouchY));
                        mWm.updateViewLayout(mFloatingContainer, mWFloatingparams);
                        return true;
                }
                return true;
            }
        });
        mLayoutFloatingYTPlayerCover.addView(mFloatingAlbumartLayout);

        mLayoutFloatingYTPlayer = new ConstraintLayout(this);
        mLayoutFloatingYTPlayer.setId(R.id.layout_control_panel);
        LinearLayout.LayoutParams aLayoutParams = new LinearLayout.LayoutParams((int) mUtilCls.convertDpToPixel(83f), (int) mUtilCls.convertDpToPixel(50f));
        mLayoutFloatingYTPlayer.setLayoutParams(aLayoutParams);
        // The player view and its cover share one 83 x 50 dp ConstraintLayout; the cover, added
        // second, lies on top.
        mLayoutFloatingYTPlayer.addView(mYTPlayerViewer);
        mLayoutFloatingYTPlayer.addView(mLayoutFloatingYTPlayerCover);

        mLayout_disk = new ConstraintLayout(this);
        mLayout_disk.setId(R.id.layout_topCtl);
        mLayout_disk.setLayoutParams(new ViewGroup.LayoutParams((int) mUtilCls.convertDpToPixel(130f), (int) mUtilCls.convertDpToPixel(130f)));

        // Children added later draw on top: art, disc image, player, then the buttons.
        mLayout_disk.addView(mAlbumArtImg);
        mLayout_disk.addView(disableHome);
        mLayout_disk.addView(mLayoutFloatingYTPlayer);
        mLayout_disk.addView(mMenuShowImg);
        mLayout_disk.addView(mPlayerImg);
        mLayout_disk.addView(mCloseImg);
        mLayout_disk.addView(mPrevImg);
        mLayout_disk.addView(mPlayImg);
        mLayout_disk.addView(mNextImg);
        mLayout_disk.addView(mShuffleImg);
        mLayout_disk.addView(mRepeatImg);

        // Each ConstraintSet clones the constraints applied so far, adds one view's connections
        // and applies them, so the sets accumulate. Each view involved has an id, which
        // ConstraintSet requires.
        ConstraintSet cpYouTube = new ConstraintSet();
        cpYouTube.clone(mLayout_disk);
        cpYouTube.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        cpYouTube.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        cpYouTube.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        cpYouTube.connect(mLayoutFloatingYTPlayer.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        cpYouTube.applyTo(mLayout_disk);

        ConstraintSet cpFloatAlbumart = new ConstraintSet();
        cpFloatAlbumart.clone(mLayout_disk);
        // The album art is centered in the 130 dp disc, leaving 15 dp on each side for the edge
        // buttons.
        cpFloatAlbumart.connect(mAlbumArtImg.getId(), ConstraintSet.LEFT, mLayout_disk.getId(), ConstraintSet.LEFT, 0);
        cpFloatAlbumart.connect(mAlbumArtImg.getId(), ConstraintSet.RIGHT, mLayout_disk.getId(), ConstraintSet.RIGHT, 0);
        cpFloatAlbumart.connect(mAlbumArtImg.getId(), ConstraintSet.TOP, mLayout_disk.getId(), ConstraintSet.TOP, 0);
        cpFloatAlbumart.connect(mAlbumArtImg.getId(), ConstraintSet.BOTTOM, mLayout_disk.getId(), ConstraintSet.BOTTOM, 0);
        cpFloatAlbumart.applyTo(mLayout_disk);

        ConstraintSet cpHCC = new ConstraintSet();
        cpHCC.clone(mLayout_disk);
        cpHCC.connect(disableHome.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        cpHCC.connect(disableHome.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        cpHCC.connect(disableHome.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        cpHCC.connect(disableHome.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        cpHCC.applyTo(mLayout_disk);

        // Button positions: toggle at the art's top-left, full-player button top center of the
        // disc, close top-right, previous bottom-left, play bottom center of the disc, next
        // bottom-right, shuffle and repeat vertically centered on the disc's left and right edges.
        ConstraintSet cpShowBtn = new ConstraintSet();
        cpShowBtn.clone(mLayout_disk);
        cpShowBtn.connect(mMenuShowImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        cpShowBtn.connect(mMenuShowImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        cpShowBtn.applyTo(mLayout_disk);

        ConstraintSet cpPlayer = new ConstraintSet();
        cpPlayer.clone(mLayout_disk);
        cpPlayer.connect(mPlayerImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        cpPlayer.connect(mPlayerImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        cpPlayer.connect(mPlayerImg.getId(), ConstraintSet.TOP, mLayout_disk.getId(), ConstraintSet.TOP, 0);
        cpPlayer.applyTo(mLayout_disk);

        ConstraintSet cpClose = new ConstraintSet();
        cpClose.clone(mLayout_disk);
        cpClose.connect(mCloseImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        cpClose.connect(mCloseImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        cpClose.applyTo(mLayout_disk);

        ConstraintSet cpPrev = new ConstraintSet();
        cpPrev.clone(mLayout_disk);
        cpPrev.connect(mPrevImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        cpPrev.connect(mPrevImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        cpPrev.applyTo(mLayout_disk);

        ConstraintSet cpPlay = new ConstraintSet();
        cpPlay.clone(mLayout_disk);
        cpPlay.connect(mPlayImg.getId(), ConstraintSet.LEFT, mAlbumArtImg.getId(), ConstraintSet.LEFT, 0);
        cpPlay.connect(mPlayImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        cpPlay.connect(mPlayImg.getId(), ConstraintSet.BOTTOM, mLayout_disk.getId(), ConstraintSet.BOTTOM, 0);
        cpPlay.applyTo(mLayout_disk);

        ConstraintSet cpNext = new ConstraintSet();
        cpNext.clone(mLayout_disk);
        cpNext.connect(mNextImg.getId(), ConstraintSet.RIGHT, mAlbumArtImg.getId(), ConstraintSet.RIGHT, 0);
        cpNext.connect(mNextImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        cpNext.applyTo(mLayout_disk);

        ConstraintSet cpShuffle = new ConstraintSet();
        cpShuffle.clone(mLayout_disk);
        cpShuffle.connect(mShuffleImg.getId(), ConstraintSet.LEFT, mLayout_disk.getId(), ConstraintSet.LEFT, 0);
        cpShuffle.connect(mShuffleImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        cpShuffle.connect(mShuffleImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        cpShuffle.applyTo(mLayout_disk);

        ConstraintSet cpRepeat = new ConstraintSet();
        cpRepeat.clone(mLayout_disk);
        cpRepeat.connect(mRepeatImg.getId(), ConstraintSet.RIGHT, mLayout_disk.getId(), ConstraintSet.RIGHT, 0);
        cpRepeat.connect(mRepeatImg.getId(), ConstraintSet.TOP, mAlbumArtImg.getId(), ConstraintSet.TOP, 0);
        cpRepeat.connect(mRepeatImg.getId(), ConstraintSet.BOTTOM, mAlbumArtImg.getId(), ConstraintSet.BOTTOM, 0);
        cpRepeat.applyTo(mLayout_disk);

        mFloatingContainer = new LinearLayout(this);
        mFloatingContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int layoutParamsType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mWFloatingparams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // Saved position from the last saveMusicOverlayPos; the drag listener moves it from here.
        mWFloatingparams.x = mCommonAPI.getMusicOverlayPosX();
        mWFloatingparams.y = mCommonAPI.getMusicOverlayPosY();

        // The window is attached before the disc goes into its container, whose size wraps its
        // content.
        mWm.addView(mFloatingContainer, mWFloatingparams);
        mFloatingContainer.addView(mLayout_disk);

        Log.d(TAG, "+++ initFloatingPlayer +++");

        musicOverlayShow();
    }

    /**
     * Pops the disc in over 300 ms: it scales from 0 to full size around its center with an
     * overshoot while fading in.
     */
    private void musicOverlayShow() {
        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scalingAni = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scalingAni.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
        scalingAni.setDuration(300);
        AlphaAnimation alphaAni = new AlphaAnimation(0f, 1f);
        alphaAni.setDuration(300);

        set.addAnimation(scalingAni);
        set.addAnimation(alphaAni);

        mLayout_disk.startAnimation(set);
    }

    /**
     * Shuffles a copy of the queue, so list order stays in mMusicList, with a nanoTime seed so
     * each call gives a new order; does nothing without a queue.
     */
    private void goShuffle() {
        Log.d(TAG, "+++ goShuffle:mMusicList : " + mMusicList + " +++");

        if (mMusicList == null) return;

        Log.d(TAG, "+++ goShuffle() +++");

        // clone gives a shallow copy: the songs are shared, only the order differs.
        ArrayList<MusicInfoCls> tArray = (ArrayList<MusicInfoCls>) mMusicList.clone();

        long seed = System.nanoTime();
        Collections.shuffle(tArray, new Random(seed));

        tuneShuffleList(tArray);
    }

    // moves the current video to the front of the shuffled list
    private void tuneShuffleList(ArrayList<MusicInfoCls> tArray) {
        MusicInfoCls retObj = null;

        Iterator<MusicInfoCls> iterator = tArray.iterator();

        // Removing through the list instead of the iterator works only because the loop breaks at
        // once; another next() would throw ConcurrentModificationException. Matches are by video
        // id ignoring case, first one only.
        while (iterator.hasNext()) {
            MusicInfoCls mSObj = iterator.next();
            if (mSObj.getVideoID().equalsIgnoreCase(mVideoID)) {
                retObj = mSObj;

                tArray.remove(mSObj);

                break;
            }
        }

        // The current video goes to index 0 and the index points at it, so the shuffled order
        // starts with what is already playing and goNextSong(true) moves on to the next in it.
        // A video that isn't in the list leaves the order as shuffled.
        if (retObj != null) tArray.add(0, retObj);
        mCurSelIdx = 0;

        Log.d(TAG, "+++ tArray : " + tArray + " +++");
        Log.d(TAG, "+++ tArray.size() : " + tArray.size() + " +++");

        mMediaShuffledData = (ArrayList<MusicInfoCls>) tArray.clone();

        Log.d(TAG, "+++ mMediaShuffledData : " + mMediaShuffledData + " +++");
    }

    /**
     * Shows the stored shuffle setting; mShuffleImg must already exist.
     */
    private void setShuffleBtn() {
        if (mCommonAPI.getShuffleVal()) {
            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn);
        } else {
            mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn);
        }
    }

    private void setShuffleVal(boolean flVal) {
        mCommonAPI.setShuffleVal(flVal);

        // Turning shuffle on builds a fresh order with the playing song first and the index at 0.
        if (flVal) {
            goShuffle();

            mShuffleImg.setImageResource(R.mipmap.overlay_shuffle_btn);
        } else {
            // The index goes back to the playing song's place in the list's own order.
            getCurSelIdx();

            mShuffleImg.setImageResource(R.mipmap.overlay_not_shuffle_btn);
        }
    }

    /**
     * Cycles 0, 1, 2, 0: from 2 the increment gives 3, which wraps to 0. The modulo repeats the
     * wrap and leaves the value unchanged.
     */
    private void setRepeatVal() {
        mRepeatIdx++;

        if (mRepeatIdx > 2) mRepeatIdx = 0;

        int val = mRepeatIdx % 3;
        mCommonAPI.setRepeatVal(val);

        setRepeatBtn(val);
    }

    /**
     * Values outside 0 to 2 leave the image as it was; the round background is reset each time.
     */
    private void setRepeatBtn(int val) {
        switch (val) {
            case 0:
                mRepeatImg.setImageResource(R.mipmap.overlay_all_play_btn);
                break;
            case 1:
                mRepeatImg.setImageResource(R.mipmap.overlay_all_repeat_btn);
                break;
            case 2:
                mRepeatImg.setImageResource(R.mipmap.overlay_one_repeat_btn);
                break;
        }

        mRepeatImg.setBackground(getDrawable(R.drawable.round_btn_nor));
    }

    /**
     * Only the disc's position is saved; nothing happens before the disc was first built.
     */
    private void saveMusicOverlayPos() {
        if (mWFloatingparams != null)
            mCommonAPI.setMusicOverlayPos(mWFloatingparams.x, mWFloatingparams.y);
    }

    /**
     * Window position and raw touch point captured on ACTION_DOWN, the base for each drag move.
     */
    int initialX;
    int initialY;
    float initialTouchX;
    float initialTouchY;

    /**
     * Half of the 1000 possible values are even, so the random slide-in and the cascade are each
     * picked about half the time.
     */
    private boolean wantRandomMode() {
        Random random = new Random();
        int rnd = random.nextInt(1000);

        Log.d(TAG, "+++ rnd : " + rnd + " ++++");

        boolean flRndMode = false;

        if (rnd%2 == 0) {
            flRndMode = true;
        } else {
            flRndMode = false;
        }

        Log.d(TAG, "+++ wantRandomMode : " + flRndMode + " ++++");

        return flRndMode;
    }

    /**
     * Opens only from the idle mode -1, so taps during an opening are ignored, and closes with the
     * animation that opened the menu. The cascade closes from the last index, 6 for seven buttons,
     * down to 0.
     */
    private void ctlMusicOverlayMenu() {
        Log.d(TAG, "+++ mOverlayMenuAniMode : " + mOverlayMenuAniMode + " ++++");

        if (mPlayerImg.getVisibility() == View.INVISIBLE) {
            if (mOverlayMenuAniMode == -1) {
                if (wantRandomMode()) {
                    showRndOverlayMenuAni(true);

                    mOverlayMenuAniMode = 0;
                } else {
                    showOverlayMenuAni(true);

                    mOverlayMenuAniMode = 1;
                }
            }
        } else {
            if (mOverlayMenuAniMode == 0) {
                showRndOverlayMenuAni(false);
            } else if (mOverlayMenuAniMode == 1) {
                mMenuAniCount = mOverlayMenuArray.size() - 1;
                showOverlayMenuAni(false);
            }
        }
    }

    /**
     * Shows or hides one button per step and re-posts itself every 50 ms. Opening walks indexes 0
     * to 6, so the seventh button appears about 350 ms in, then resets the counter to 0; closing
     * walks 6 down to 0 and stops once the counter drops below 0.
     */
    private void showOverlayMenuAni(final boolean isFoward) {
        showOverlayHandleMenuAni(isFoward);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAni;

                if (isFoward) {
                    // 7 is the number of menu buttons.
                    if (mMenuAniCount >= 7) {
                        mMenuAniCount = 0;

                        return;
                    }

                    mOverlayMenuArray.get(mMenuAniCount).setVisibility(View.VISIBLE);

                    alphaAni = new AlphaAnimation(0f, 1f);
                } else {
                    if (mMenuAniCount < 0) {
                        mMenuAniCount = 0;

                        return;
                    }

                    if (mMenuAniCount == mOverlayMenuArray.size()) return;

                    mOverlayMenuArray.get(mMenuAniCount).setVisibility(View.INVISIBLE);

                    alphaAni = new AlphaAnimation(1f, 0f);
                }
                // Each button fades over one second, so the fades overlap.
                alphaAni.setDuration(1000);
                mOverlayMenuArray.get(mMenuAniCount).setAnimation(alphaAni);

                if (isFoward)
                    mMenuAniCount++;
                else
                    mMenuAniCount--;

                // The recursion stops at the next step that finds the counter past its bound.
                showOverlayMenuAni(isFoward);

            }
        }, 50);
    }

    /**
     * Spins the toggle two full turns over one second, clockwise when opening and
     * counter-clockwise when closing, then swaps its icon. The end of a closing spin sets the mode
     * back to -1, which is what lets the menu open again.
     */
    private void showOverlayHandleMenuAni(final boolean isFoward) {
        Log.d(TAG, "+++ showOverlayHandleMenuAni:isFoward : " + isFoward + "+++");

        RotateAnimation ra;

        if (isFoward) {
            ra = new RotateAnimation(0f, 720f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            ra = new RotateAnimation(0f, -720f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        ra.setDuration(1000);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFoward) {
                    mMenuShowImg.setImageResource(R.mipmap.minus_btn);
                } else {
                    mMenuShowImg.setImageResource(R.mipmap.plus_btn);

                    mOverlayMenuAniMode = -1;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMenuShowImg.startAnimation(ra);
    }

    /**
     * Moves all buttons at once: each slides 1000 px vertically with an overshoot and fades, with
     * its own random duration from 0 to 999 ms, so they arrive in a random order. Visibility
     * changes when the animation starts, not when it ends.
     */
    private void showRndOverlayMenuAni(final boolean isFoward) {
        Log.d(TAG, "+++ showRndOverlayMenuAni:isFoward : " + isFoward + "+++");

        showOverlayHandleMenuAni(isFoward);

        AlphaAnimation alphaAni;
        TranslateAnimation transAni;

        for (ImageView aImageView : mOverlayMenuArray) {
            Random random = new Random();
            int rnd = random.nextInt(1000);

            AnimationSet set = new AnimationSet(true);

            if (isFoward) {
                // Plain numbers in TranslateAnimation are absolute pixels, so the start lies 1000
                // px below the final spot on any screen density.
                transAni  = new TranslateAnimation(0, 0, 1000, 0);
                alphaAni = new AlphaAnimation(0f, 1f);

                aImageView.setVisibility(View.VISIBLE);
            } else {
                transAni  = new TranslateAnimation(0, 0, 0, 1000);
                alphaAni = new AlphaAnimation(1f, 0f);

                aImageView.setVisibility(View.INVISIBLE);
            }

            transAni.setDuration(rnd);
            transAni.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));

            alphaAni.setDuration(rnd);

            set.addAnimation(transAni);
            set.addAnimation(alphaAni);

            aImageView.startAnimation(set);
        }
    }

    /**
     * A new list makes the old shuffle order stale, so it is dropped, and in shuffle mode a new
     * one is built from the new list.
     */
    public void ISetMusicList(ArrayList<MusicInfoCls> musicData) {
        // ArrayList.clone is shallow, so the queue shares its song objects with the caller.
        mMusicList = (ArrayList<MusicInfoCls>) musicData.clone();

        if (mMediaShuffledData != null) {
            mMediaShuffledData.clear();
            mMediaShuffledData = null;
        }

        if (getShuffleVal()) goShuffle();

        Log.d(TAG, "+++ ISetMusicList.size : " + mMusicList.size() + " +++");
    }

    /**
     * Returns the live queue, not a copy; changes made by the caller affect next and previous.
     */
    public ArrayList<MusicInfoCls> IGetMusicList() {
        if (mMusicList == null) {
            Log.d(TAG, "+++ IGetMusicList mMusicList is null +++");

            return null;
        }

        Log.d(TAG, "+++ IGetMusicList.size : " + mMusicList.size() + " +++");

        return mMusicList;
    }

    /**
     * Not checked against either list; an out-of-range index is only wrapped by the next next or
     * previous step.
     */
    public void ISetCurSelIdx(int idx) {
        mCurSelIdx = idx;
    }

    /**
     * Switches the current song in whichever window holds the player: the thumbnail is fetched on
     * a thread-pool task into that window's art cover, the video loads from 0 and plays, the
     * banner text is updated if built, and the index is looked up again by title and artist.
     */
    public void IGoFloatingPlayer(String videoID, String listID, String title, String artist, String imgPath) {
        Log.d(TAG, "+++ IGoFloatingPlayer:videoID, title, artist, imgPath : " + videoID + ", " + title + ", " + artist + ", " + imgPath + " +++");

        // With the player view in neither window, no image is fetched.
        if (mYTPlayerViewer.getParent() == mLayoutYTPlayer) {
            new DownloadImageTask(this, mAlbumartLayout, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else if (mYTPlayerViewer.getParent() == mLayoutFloatingYTPlayer) {
            new DownloadImageTask(this, mFloatingAlbumartLayout, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        mYTPlayer.loadVideo(videoID, 0);

        mYTPlayer.play();

        if (mTVTitle != null)
            mTVTitle.setText(title);

        if (mTVArtist != null)
            mTVArtist.setText(artist);

        mTitle = title;
        mArtist = artist;
        mVideoID = videoID;
        mListID = listID;

        getCurSelIdx();
    }

    /**
     * Sets the index to the first song whose title and artist match the current ones, ignoring
     * case, in the shuffled list when shuffle is on and in list order otherwise. Returns without
     * change when either list is missing, even with shuffle off, or when no song matches.
     */
    private void getCurSelIdx() {
        if (mMusicList == null || mMediaShuffledData == null) return;

        if (mTitle == null || mArtist == null) return;

        int idx = -1;
        if (mCommonAPI.getShuffleVal()) {
            for(int i = 0; i < mMediaShuffledData.size(); i++) {
                if(mMediaShuffledData.get(i).getTitle().equalsIgnoreCase(mTitle)
                        && mMediaShuffledData.get(i).getArtist().equalsIgnoreCase(mArtist)) {
                    idx = i;

                    break;
                }
            }

            if (idx != -1) mCurSelIdx = idx;
        } else {
            for(int i = 0; i < mMusicList.size(); i++) {
                if(mMusicList.get(i).getTitle().equalsIgnoreCase(mTitle)
                        && mMusicList.get(i).getArtist().equalsIgnoreCase(mArtist)) {
                    idx = i;

                    break;
                }
            }

            if (idx != -1) mCurSelIdx = idx;
        }
    }

    /**
     * Steps one song forward or back with wraparound and loads it. With 5 songs, forward from
     * index 4 gives 0 and back from 0 gives 4. The list stepped through is the shuffled copy when
     * shuffle is on, which then must exist.
     */
    private void goNextSong(boolean isNext) {
        if (mMusicList == null || mMusicList.size() == 0) return;

        Log.d(TAG, "+++ goNextSong:mCurSelIdx : " + mCurSelIdx + " +++");

        int nextSong = mCurSelIdx;
        if (isNext) {
            nextSong++;
        } else {
            nextSong--;
        }

        Log.d(TAG, "+++ goNextSong:shuffle val : " + mCommonAPI.getShuffleVal() + " +++");

        // These locals shadow the fields of the same names; the fields are set in
        // IGoFloatingPlayer.
        String mVideoID;
        String mListID;
        String mTitle;
        String mArtist;
        String mImagePath;

        if (mCommonAPI.getShuffleVal()) {
            if (nextSong >= mMediaShuffledData.size()) {
                nextSong = 0;
            } else if (nextSong < 0) {
                nextSong = mMediaShuffledData.size() - 1;
            }

            mVideoID = mMediaShuffledData.get(nextSong).getVideoID();
            mListID = mMediaShuffledData.get(nextSong).getListID();
            mTitle = mMediaShuffledData.get(nextSong).getTitle();
            mArtist = mMediaShuffledData.get(nextSong).getArtist();
            mImagePath = mMediaShuffledData.get(nextSong).getThumbStdPath();
        } else {
            if (nextSong >= mMusicList.size()) {
                nextSong = 0;
            } else if (nextSong < 0) {
                nextSong = mMusicList.size() - 1;
            }

            mVideoID = mMusicList.get(nextSong).getVideoID();
            mListID = mMusicList.get(nextSong).getListID();
            mTitle = mMusicList.get(nextSong).getTitle();
            mArtist = mMusicList.get(nextSong).getArtist();
            mImagePath = mMusicList.get(nextSong).getThumbStdPath();
        }

        mCurSelIdx = nextSong;

        mImgPath = mImagePath;

        IGoFloatingPlayer(mVideoID, mListID, mTitle, mArtist, mImagePath);

        Log.d(TAG, "+++ goNextSong:mMusicList.size() : " + mMusicList.size() + " +++");
    }

    /**
     * Same wraparound step as goNextSong but loads nothing: it moves the index and returns the
     * target song's data for the caller to play. Returns null without a queue.
     */
    public MusicDataCls IgetNextSong(boolean isNext) {
        if (mMusicList == null || mMusicList.size() == 0) return null;

        int nextSong = mCurSelIdx;
        if (isNext) {
            nextSong++;
        } else {
            nextSong--;
        }

        Log.d(TAG, "+++ shuffle val : " + mCommonAPI.getShuffleVal() + " +++");

        String mVideoID;
        String mTitle;
        String mArtist;
        String mImagePath;

        if (mCommonAPI.getShuffleVal()) {
            if (nextSong >= mMediaShuffledData.size()) {
                nextSong = 0;
            } else if (nextSong < 0) {
                nextSong = mMediaShuffledData.size() - 1;
            }

            mVideoID = mMediaShuffledData.get(nextSong).getVideoID();
            mTitle = mMediaShuffledData.get(nextSong).getTitle();
            mArtist = mMediaShuffledData.get(nextSong).getArtist();
            mImagePath = mMediaShuffledData.get(nextSong).getThumbStdPath();
        } else {
            if (nextSong >= mMusicList.size()) {
                nextSong = 0;
            } else if (nextSong < 0) {
                nextSong = mMusicList.size() - 1;
            }

            mVideoID = mMusicList.get(nextSong).getVideoID();
            mTitle = mMusicList.get(nextSong).getTitle();
            mArtist = mMusicList.get(nextSong).getArtist();
            mImagePath = mMusicList.get(nextSong).getThumbStdPath();
        }

        MusicDataCls mMDCls = new MusicDataCls(0, mVideoID, mTitle, mArtist, mImagePath, true);

        mCurSelIdx = nextSong;

        Log.d(TAG, "+++ goNextSong2SmallPlayer:mMusicList.size() : " + mMusicList.size() + " +++");

        return mMDCls;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void ISetShuffleData(ArrayList<MusicInfoCls> shuffleData) {
        mMediaShuffledData = shuffleData;
    }

    /**
     * Returns the live shuffled list, or null when none is built.
     */
    public ArrayList<MusicInfoCls> getShuffleData() {
        return mMediaShuffledData;
    }

    public void IresetList() {
        resetList();
    }

    /**
     * Stores the ids only; nothing is loaded.
     */
    public void ISetVideoID(String vID, String lID) {
        mVideoID = vID;
        mListID = lID;
    }

    /**
     * Same live list as getShuffleData.
     */
    public ArrayList<MusicInfoCls> IGetShuffleMusicData() {
        return mMediaShuffledData;
    }

    private boolean getShuffleVal() {
        return mCommonAPI.getShuffleVal();
    }

    /**
     * Appends to the queue. flSkip keeps the current song. With no queue yet, a copy of
     * allMusicList becomes the queue and the banner shows musicInfo. The index follows the song
     * the banner shows.
     */
    public void addQueue(
            MusicInfoCls musicInfo,
            ArrayList<MusicInfoCls> allMusicList,
            boolean flSkip
    ) {
        if (mMusicList != null) {
            mMusicList.add(musicInfo);

            Log.d(TAG, "+++ Service addQueue:mMusicList added +++");

            if (!flSkip) {
                mTitle = musicInfo.getTitle();
                mArtist = musicInfo.getArtist();
                mVideoID = musicInfo.getVideoID();
                mImgPath = musicInfo.getThumbDefPath();
                mCurSelIdx = mMusicList.size() - 1;

                showBannerPlayer();
            }
        } else {
            mMusicList = new ArrayList<>();

            mMusicList.addAll(allMusicList);

            Log.d(TAG, "+++ Service addQueue:new mMusicList created & added +++");

            mTitle = musicInfo.getTitle();
            mArtist = musicInfo.getArtist();
            mVideoID = musicInfo.getVideoID();
            mImgPath = musicInfo.getThumbDefPath();
            // indexOf uses equals and gives -1 when musicInfo is not in allMusicList.
            mCurSelIdx = mMusicList.indexOf(musicInfo);

            showBannerPlayer();
        }

        if (getShuffleVal()) {
            if (mMediaShuffledData == null) {
                // A new queue's shuffled order starts with the song the banner shows.
                goShuffle();
            } else {
                mMediaShuffledData.add(musicInfo);
                // The appended song sits at the end of the shuffled copy, so the index follows it
                // there.
                if (!flSkip) mCurSelIdx = mMediaShuffledData.size() - 1;

                Log.d(TAG, "+++ Service addQueue:mMediaShuffledData added +++");
            }
        }

        Toast.makeText(this, getString(R.string.list_added), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the floating window and asks the app, by broadcast, to show the banner with the
     * current song, which plays on there alone. With the big player in front, the big player
     * takes the song back, as from the disc's player button.
     */
    private void switchFloating2Overlay() {
        if (mIsFloatingPlayerShowing) {
            if (mConnectedWithBigPlayer) {
                showYTPlayer(true);
                return;
            }

            saveMusicOverlayPos();

            // The player view leaves the disc layout so the banner can adopt it; the position was
            // saved first so the disc reopens where it was.
            mLayoutFloatingYTPlayer.removeView(mYTPlayerViewer);
            mLayoutFloatingYTPlayer.removeView(mLayoutFloatingYTPlayerCover);

            mWm.removeViewImmediate(mFloatingContainer);

            mIsFloatingPlayerShowing = false;

            showBannerPlayer();
            mYTPlayer.pause();
        }
    }

    /**
     * Asks the app by broadcast to show the banner for the current song. When playing, the time is
     * the tracker's second in milliseconds, so 95.4 s gives 95400; otherwise it is the time last
     * handed over by the big player.
     */
    private void showBannerPlayer() {
        boolean isPlaying = false;

        int curPlayingTime;
        if (mYTPTracker.getCurrentState() == 1) {
            isPlaying = true;
            curPlayingTime = (int) (mYTPTracker.getCurrentSecond() * 1000f);
        } else {
            isPlaying = false;

            curPlayingTime = mCurPlayingTimeFromBigPlayer;
        }

        Intent sendIntent = new Intent("kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_SHOW");

        sendIntent.putExtra("playTime", curPlayingTime);
        sendIntent.putExtra("title", mTitle);
        sendIntent.putExtra("artist", mArtist);
        sendIntent.putExtra("videoID", mVideoID);
        sendIntent.putExtra("imgPath", mImgPath);
        sendIntent.putExtra("isPlaying", isPlaying);

        sendBroadcast(sendIntent);
    }

    /**
     * Moves the player view from the banner into an already built disc and attaches the disc
     * window; without a built disc only the banner is removed.
     */
    private void switchOverlay2Floating() {
        if (mIsOverlayPlayerShowing) {
            mLayoutYTPlayer.removeView(mYTPlayerViewer);
            mLayoutYTPlayer.removeView(mAlbumartLayout);

            mWm.removeViewImmediate(mMusicContainer);

            mIsOverlayPlayerShowing = false;

            Log.d(TAG, "+++ switchOverlay2Floating:mLayoutFloatingYTPlayer : " + mLayoutFloatingYTPlayer + " +++");
            if (mLayoutFloatingYTPlayer != null) {
                mLayoutFloatingYTPlayer.addView(mYTPlayerViewer);
                mLayoutFloatingYTPlayer.addView(mLayoutFloatingYTPlayerCover);

                mWm.addView(mFloatingContainer, mWparams);

                mIsFloatingPlayerShowing = true;
            }
        }
    }

    /**
     * Hides or shows the banner without removing its window, remembering on hide whether it was
     * playing and resuming on show only in that case. Hiding does not pause. Does nothing when the
     * banner is not the showing window.
     */
    public void IctlOverlayPlayerShowing(boolean show) {
        if (mIsOverlayPlayerShowing) {
            if (show) {
                mMusicContainer.setVisibility(View.VISIBLE);

                if (mYTPlayerStatusBeforeSearch == 1) {
                    mYTPlayer.play();
                }
            } else {
                mYTPlayerStatusBeforeSearch = mYTPTracker.getCurrentState();

                mMusicContainer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
