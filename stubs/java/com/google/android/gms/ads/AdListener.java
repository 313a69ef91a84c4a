/*
 * Stand-in for the mobile ads service (not rebuilt): ad events, which the stand-in never sends.
 */
package com.google.android.gms.ads;

/**
 * Only two of the real callbacks exist here. Load failure, open and click are not declared.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
