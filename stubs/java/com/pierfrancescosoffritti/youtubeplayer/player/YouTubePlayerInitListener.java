/*
 * Stand-in for the outside video player library: told when the player can take commands.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
