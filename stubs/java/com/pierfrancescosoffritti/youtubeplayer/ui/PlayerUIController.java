/*
 * Stand-in for the outside video player library's controls; the stand-in player draws none.
 */
package com.pierfrancescosoffritti.youtubeplayer.ui;

public class PlayerUIController {
    private boolean mShowUI = true;
    private boolean mShowYouTubeButton = true;

    public void showUI(boolean show) {
        mShowUI = show;
    }

    public void showYouTubeButton(boolean show) {
        mShowYouTubeButton = show;
    }
}
