/*
 * Stand-in for the outside video player library's view, which renders videos in a web player.
 * This renderer stand-in plays a silent clip of CLIP_SECONDS for every video id: commands change
 * its state and second at once, and every listener hears of it on the main looper, as the real
 * player's events arrive (onStateChange with 1 playing, 2 paused, 0 ended; onCurrentSecond).
 * While playing, its time runs on the main looper's clock (told every 100 ms) and the clip's
 * end gives state 0.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YouTubePlayerView extends FrameLayout {
    public static final float CLIP_SECONDS = 30f;

    private final PlayerUIController mUIController = new PlayerUIController();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ClipPlayer mPlayer = new ClipPlayer();

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public PlayerUIController getPlayerUIController() {
        return mUIController;
    }

    /**
     * handleNetworkEvents is ignored here. The real view uses it to watch connectivity and reload
     * the player.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(mPlayer);
                for (YouTubePlayerListener listener : mPlayer.mListeners) listener.onReady();
            }
        });
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.mListeners.clear();
    }

    private class ClipPlayer implements YouTubePlayer, Runnable {
        private final List<YouTubePlayerListener> mListeners = new CopyOnWriteArrayList<>();
        private String mVideoId;
        private int mState = -1;
        private float mSecond;
        private long mPlayingSince;

        private float second() {
            if (mState != 1) return mSecond;
            return Math.min(CLIP_SECONDS, mSecond + (SystemClock.uptimeMillis() - mPlayingSince) / 1000f);
        }

        private void setState(int state, float second) {
            mSecond = second;
            mState = state;
            mPlayingSince = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(this);
            if (state == 1) mHandler.postDelayed(this, nextTick());
            tell(state, second);
        }

        private long nextTick() {
            return (long) Math.ceil(Math.min(100f, (CLIP_SECONDS - second()) * 1000f));
        }

        private void tell(final int state, final float second) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (YouTubePlayerListener listener : mListeners) {
                        listener.onCurrentSecond(second);
                        if (state >= 0) listener.onStateChange(state);
                    }
                }
            });
        }

        // The clock tick while playing: reports the time, and the end of the clip.
        @Override
        public void run() {
            float now = second();
            if (now >= CLIP_SECONDS) {
                setState(0, CLIP_SECONDS);
            } else {
                tell(-1, now);
                mHandler.postDelayed(this, nextTick());
            }
        }

        /**
         * Any id plays here and onError is never sent. The real player reports unknown or blocked
         * videos through onError.
         */
        @Override
        public void loadVideo(String videoId, float startSeconds) {
            mVideoId = videoId;
            setState(1, Math.max(0f, Math.min(startSeconds, CLIP_SECONDS)));
        }

        @Override
        public void play() {
            if (mVideoId == null || mState == 1) return;
            setState(1, mState == 0 ? 0f : mSecond);
        }

        @Override
        public void pause() {
            if (mState == 1) setState(2, second());
        }

        @Override
        public void seekTo(float time) {
            float second = Math.max(0f, Math.min(time, CLIP_SECONDS));
            if (mState == 1 || mState == 0) {
                setState(mState == 1 ? 1 : 2, second);
            } else {
                mSecond = second;
                tell(-1, second);
            }
        }

        /**
         * Ignored here. The real player sets the volume, 0 to 100.
         */
        @Override
        public void setVolume(int volumePercent) {
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return mListeners.add(listener);
        }
    }
}
