/*
 * Stand-in for the outside video player library's listener (the real one drives a web player).
 * States: 1 playing, 2 paused, 0 ended.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Only four of the real listener's callbacks exist here. Duration, quality, rate and video id are
 * never reported.
 */
public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);

    void onCurrentSecond(float second);

    void onError(int error);
}
