/*
 * Stand-in for the cast library (play-services-cast is not served): a bare declaration so that
 * the app's two files under com/google/android/gms/cast build unchanged.
 */
package com.google.android.gms.common.api;

public final class Api {
    public interface zzb {
    }
}
