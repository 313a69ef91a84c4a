/*
 * Plays one video at a time in YouTubePlayerView and keeps PlayerService's queue pointed at it.
 * Extras read in onCreate or onNewIntent fill the fields; showVideoInfo shows them and asks the
 * cloud for the video's list and similar videos, and startVideo plays once the player is ready.
 * The player, the service connection and the cloud answers can arrive in any order, so the list
 * and cover wait in fields and syncQueueIdx repositions the queue whenever the list or the playing
 * video changes. A finished video moves on by the repeat setting.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.youtubeplayer.utils.YouTubePlayerStateTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The big player: plays one video with its title, artist and cover, lists the video's list and
 * similar videos, and goes on through PlayerService's queue. Leaving it hands the song to the main
 * screen's mini player (back) or to the floating player (leaving the app).
 */
public class YouTubeActivity extends AppCompatActivity {
    private final static String TAG = "YouTubeActivity";

    // General
    private String mVideoID, mListID, mTitle, mArtist, mImgPath, mContainer;
    /**
     * mSeekMils is the start time in milliseconds; mState is the starter's play state, 1 playing
     * or 2 paused; mType is passed on unchanged to the floating player.
     */
    private int mSeekMils, mState, mCallerID, mChnID, mType;
    /**
     * mISManualBack is set by onBackPressed so the onPause that follows finish() does not also
     * start the floating player.
     */
    private boolean mIsFloating, mISManualBack;
    private CommonAPI mCommonAPI;
    private UtilCls mUtilCls;
    private CloudProcessCls mCloudCls;
    /**
     * mMusicList and mAlbumCover are kept so results that arrive before the service connects still
     * reach it in onServiceConnected.
     */
    private ArrayList<MusicInfoCls> mMusicList;
    private Drawable mAlbumCover;

    // UI
    private TextView mTVTitle, mTVArtist, mTVContainer;
    private ImageView mIVAlbumart;
    private RecyclerView mMusicListView, mSimilarListView;

    // Player
    private YouTubePlayerView mYTPlayerViewer;
    private YouTubePlayer mYTPlayer;
    /**
     * Follows the player's events, giving the current state and second that onPause and
     * onBackPressed hand on.
     */
    private YouTubePlayerStateTracker mYTPTracker;

    private PlayerService mService;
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
            // Flags the service that the big player is bound, as onResume does again on every
            // return.
            mService.ISetBigPlayerConnected(true);

            // Catches up on what arrived before the connection; a list already here is new to the
            // service, so syncQueueIdx is told to treat it as new.
            if (mMusicList != null) mService.ISetMusicList(mMusicList);
            if (mAlbumCover != null) mService.ISetAlbumArt(mAlbumCover);
            // With no list yet, this only points the service's existing list, if it has one, at
            // the current video.
            syncQueueIdx(mMusicList != null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        mCommonAPI = new CommonAPI(this);
        mUtilCls = new UtilCls(this);
        mCloudCls = new CloudProcessCls(this);

        initViews();
        // Order matters: the fields must be read before showVideoInfo shows them, and
        // initYTPlayer's onReady later calls startVideo with them.
        readExtras(getIntent());
        showVideoInfo();
        initYTPlayer();

        // Paired with unbindService in onDestroy.
        bindService(new Intent(this, PlayerService.class), mSrvConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest start, not the one that created the
        // activity.
        setIntent(intent);

        readExtras(intent);
        showVideoInfo();
        // If the player is not ready yet this returns at once, and onReady starts the new video
        // instead.
        startVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared so a later pause from leaving the app can hand over to the floating player
        // again.
        mISManualBack = false;
        AppController.activityResumed();

        if (mService != null) {
            mService.ISetBigPlayerConnected(true);
            // Back from the floating player: the disc goes and hands the song back to this one.
            mService.ICheckNSwitchOverlayPlayer();
        }
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();

        super.onPause();

        // Leaving the app from here: the floating player takes over once no screen is visible,
        // where the device allows it to draw over other apps.
        if (!mISManualBack && mService != null
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
            // State 1 is playing; the time goes from seconds to milliseconds, e.g. 12.5 s becomes
            // 12500.
            boolean isPlaying = mYTPTracker.getCurrentState() == 1;
            float playTime = mYTPTracker.getCurrentSecond() * 1000f;

            // Paused so the video does not keep sounding here while the floating player takes
            // over.
            if (mYTPlayer != null) mYTPlayer.pause();

            mService.ICheckNShowFloatingPlayer(true, playTime, mVideoID, mListID, mTitle, mArtist, isPlaying, 500, mType);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before finish(), so the onPause it causes skips the floating player.
        mISManualBack = true;

        // The main screen's mini player goes on with this song.
        Intent intent = new Intent(Constants.OVERLAY_PLAYER_SHOW);
        // Seconds to whole milliseconds, e.g. 12.5 s sends 12500.
        intent.putExtra("playTime", (int) (mYTPTracker.getCurrentSecond() * 1000f));
        intent.putExtra("title", mTitle);
        intent.putExtra("artist", mArtist);
        intent.putExtra("videoID", mVideoID);
        intent.putExtra("listID", mListID);
        intent.putExtra("imgPath", mImgPath);
        intent.putExtra("isPlaying", mYTPTracker.getCurrentState() == 1);
        sendBroadcast(intent);

        if (mYTPlayer != null) mYTPlayer.pause();

        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");

        // Releases the player view before unbinding; paired with the bind in onCreate.
        mYTPlayerViewer.release();
        unbindService(mSrvConn);

        super.onDestroy();
    }

    private void initViews() {
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVArtist = (TextView) findViewById(R.id.tv_artist);
        mTVContainer = (TextView) findViewById(R.id.tv_container);
        mIVAlbumart = (ImageView) findViewById(R.id.iv_albumart);

        mMusicListView = (RecyclerView) findViewById(R.id.recycle_music_list);
        mMusicListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mSimilarListView = (RecyclerView) findViewById(R.id.recycle_similar_list);
        mSimilarListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void readExtras(Intent intent) {
        mVideoID = intent.getStringExtra("videoID");
        mListID = intent.getStringExtra("listID");
        mTitle = intent.getStringExtra("title");
        mArtist = intent.getStringExtra("artist");
        mImgPath = intent.getStringExtra("imgPath");
        // Defaults when absent: start at 0 ms, state 1 (playing), channel -1, type 0.
        mSeekMils = intent.getIntExtra("seekMils", 0);
        mState = intent.getIntExtra("state", 1);
        mIsFloating = intent.getBooleanExtra("isFloating", false);
        mCallerID = intent.getIntExtra("callerID", Constants.MAIN_ACTIVITY_CALLER_ID);
        // Only overwritten when given, so a new intent without a container keeps the previous
        // text.
        if (intent.hasExtra("container")) mContainer = intent.getStringExtra("container");
        mChnID = intent.getIntExtra("chnID", -1);
        mType = intent.getIntExtra("type", 0);

        // Starters that give no cover (the mini and floating players) get the video's thumbnail.
        if (mImgPath == null && mVideoID != null)
            mImgPath = "https://i.ytimg.com/vi/" + mVideoID + "/hqdefault.jpg";
    }

    private void showVideoInfo() {
        mTVTitle.setText(mTitle);
        mTVArtist.setText(mArtist);
        mTVContainer.setText(mContainer);

        new DownloadImageTask(this, mIVAlbumart, mImgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // No list ID means no list request, so the queue and mMusicList stay as they were.
        if (mListID != null && !mListID.isEmpty())
            mCloudCls.getData(getCloudURL("list", mListID), -1, 3);
        // Similar videos are requested for every video that has an ID.
        if (mVideoID != null)
            mCloudCls.getData(getCloudURL("similar", mVideoID), -1, 9);
    }

    /**
     * Builds "?key=value" on the cloud base URL with the value URL-encoded, e.g. key "similar" and
     * ID "a b" give "?similar=a+b"; returns null only if encoding fails.
     */
    private String getCloudURL(String key, String value) {
        String url = null;
        try {
            url = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID + "?" + key + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void initYTPlayer() {
        mYTPlayerViewer = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        PlayerUIController playerUIController = mYTPlayerViewer.getPlayerUIController();
        // The library's own controls and YouTube button are hidden; this screen shows its own
        // title and cover instead.
        playerUIController.showUI(false);
        playerUIController.showYouTubeButton(false);

        mYTPTracker = new YouTubePlayerStateTracker();

        mYTPlayerViewer.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // The player is kept only once ready, so every other use checks it for
                        // null until then.
                        mYTPlayer = initializedYouTubePlayer;
                        mYTPlayer.setVolume(mUtilCls.getSysVolumeVal());

                        // Both listeners are added once, here, so each player event reaches the
                        // tracker and this screen.
                        mYTPlayer.addListener(mYTPTracker);
                        mYTPlayer.addListener(mYTPlayerListener);

                        startVideo();
                    }
                });
            }
        }, true);
    }

    // Plays mVideoID from the time it was handed, paused when the starter says 2 (paused).
    private void startVideo() {
        // Returns until the player is ready; onReady calls this again, so the first video is not
        // lost.
        if (mYTPlayer == null || mVideoID == null) return;

        // mSeekMils to seconds, e.g. 90500 ms starts at 90.5 s.
        mYTPlayer.loadVideo(mVideoID, mSeekMils / 1000f);
        // Loading starts playback, so a paused state is restored by pausing right after.
        if (mState == 2) mYTPlayer.pause();
    }

    private AbstractYouTubePlayerListener mYTPlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onStateChange(int state) {
            Log.d(TAG, "+++ YTPlayer state : " + state + " +++");
            // 0 : ended, 1 : playing, 2 : paused; the cover shows unless the video plays.
            mIVAlbumart.setAlpha(state == 1 ? 0.0f : 1.0f);

            if (state == 0) checkNGoNextSong();
        }
    };

    private void checkNGoNextSong() {
        // repeat value 0 : no repeat, 1 : repeat all, otherwise : repeat one
        int repeat = mCommonAPI.getRepeatVal();
        // Only 2 counts as repeat-one here: the same video plays again and the queue index stays
        // put.
        if (repeat == 2) {
            mYTPlayer.play();
            return;
        }

        // Without a queue in the service nothing follows; with repeat 0 the last song ends
        // playback, while any other value asks for the next song even at the end.
        if (mService == null || mService.IGetMusicList() == null) return;
        if (repeat == 0 && mService.IgetIsLast()) return;

        // Asks the service for the following song, then plays it in place without restarting the
        // activity.
        MusicDataCls data = mService.IgetNextSong(true);
        playVideo(data.getVideoID(), data.getTitle(), data.getArtist(), data.getImgPath());
    }

    private void playVideo(String videoID, String title, String artist, String imgPath) {
        // The list ID is kept, so the list and similar lists on screen stay those of the first
        // video.
        mVideoID = videoID;
        mTitle = title;
        mArtist = artist;
        mImgPath = imgPath;

        mTVTitle.setText(title);
        mTVArtist.setText(artist);
        new DownloadImageTask(this, mIVAlbumart, imgPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // A new song always starts at second 0; if the player is not ready only the shown info
        // changes.
        if (mYTPlayer != null) mYTPlayer.loadVideo(videoID, 0);

        // false: the queue keeps its order and only the index moves.
        syncQueueIdx(false);
    }

    // Points the service's queue at the playing video, so next and previous go on from it. In
    // shuffle mode that is its place in the shuffled order, which a new list starts with it.
    private void syncQueueIdx(boolean isNewList) {
        if (mService == null || mService.IGetMusicList() == null) return;

        // In shuffle mode the service's shuffled order is searched when it has one; otherwise its
        // plain list.
        ArrayList<MusicInfoCls> shuffled = mCommonAPI.getShuffleVal() ? mService.IGetShuffleMusicData() : null;
        ArrayList<MusicInfoCls> list = shuffled != null ? shuffled : mService.IGetMusicList();
        // Only a newly set list in shuffle mode is reordered; e.g. shuffled [A, B, C] with C
        // playing becomes [C, A, B] with index 0, while a later call just finds C's index.
        boolean toFront = shuffled != null && isNewList;
        for (int i = 0; i < list.size(); i++) {
            // Matches by video ID ignoring case; with no match the index is left as it was.
            if (list.get(i).getVideoID().equalsIgnoreCase(mVideoID)) {
                if (toFront) list.add(0, list.remove(i));
                mService.ISetCurSelIdx(toFront ? 0 : i);
                break;
            }
        }
    }

    /**
     * DownloadImageTask hands the cover here once it has loaded.
     */
    public void setAlbumCover(Drawable drawable) {
        mAlbumCover = drawable;

        // Without a service yet, the field alone holds the cover until onServiceConnected.
        if (mService != null) mService.ISetAlbumArt(drawable);
    }

    /**
     * The videos of the list the playing video belongs to (cloud type 3); they become the queue.
     */
    public void setMusicList(ArrayList<MusicInfoCls> list) {
        mMusicList = list;
        // A new adapter per answer; tapping one of its rows plays that video through playVideo.
        mMusicListView.setAdapter(new MediaAdapter(list));

        if (mService != null) {
            mService.ISetMusicList(list);
            // true: the list is new, so in shuffle mode the playing video moves to the front.
            syncQueueIdx(true);
        }
    }

    /**
     * Videos like the playing one (cloud type 9).
     */
    public void setSimilarList(ArrayList<MusicInfoCls> list) {
        // Shown only; unlike the list, similar videos are not given to the service as a queue.
        mSimilarListView.setAdapter(new MediaAdapter(list));
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;

        /**
         * Serves both the list and the similar list; each row plays its video in place.
         */
        public MediaAdapter(ArrayList<MusicInfoCls> musicList) {
            this.musicList = musicList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final MusicInfoCls item = musicList.get(position);

            // Not this activity: its single-URL downloads are taken as the cover.
            new DownloadImageTask(getApplicationContext(), holder.albumart, item.getThumbDefPath())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            holder.title.setText(item.getTitle());
            holder.artist.setText(item.getArtist());
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The larger std thumbnail becomes the cover; a video from the similar list
                    // may not be in the queue, in which case the queue index stays where it was.
                    playVideo(item.getVideoID(), item.getTitle(), item.getArtist(), item.getThumbStdPath());
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout list_item;
            private ImageView albumart;
            private TextView title;
            private TextView artist;

            public ViewHolder(View itemView) {
                super(itemView);
                list_item = (LinearLayout) itemView.findViewById(R.id.layout_music_item);
                albumart = (ImageView) itemView.findViewById(R.id.iv_albumart);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                // The more button is hidden, so rows here have no menu.
                itemView.findViewById(R.id.iv_more).setVisibility(View.GONE);
            }
        }
    }
}
