/*
 * Stand-in for the outside video player library: the commands the app sends to a player.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float time);

    void setVolume(int volumePercent);

    boolean addListener(YouTubePlayerListener listener);
}
