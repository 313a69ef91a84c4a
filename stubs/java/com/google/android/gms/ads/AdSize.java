/*
 * Stand-in for the mobile ads service (not rebuilt): the banner size constant the app names.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
