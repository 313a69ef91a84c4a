/*
 * Stand-in for the outside video player library: keeps the last state and second a player told.
 */
package com.pierfrancescosoffritti.youtubeplayer.utils;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;

public class YouTubePlayerStateTracker extends AbstractYouTubePlayerListener {
    private int mState = -1;
    private float mSecond;

    @Override
    public void onStateChange(int state) {
        mState = state;
    }

    @Override
    public void onCurrentSecond(float second) {
        mSecond = second;
    }

    public int getCurrentState() {
        return mState;
    }

    public float getCurrentSecond() {
        return mSecond;
    }
}
