/*
 * Stand-in for the cast library (play-services-cast is not served): a bare declaration so that
 * the app's two files under com/google/android/gms/cast build unchanged.
 */
package com.google.android.gms.internal;

import android.os.IInterface;

import com.google.android.gms.cast.zzt;

public interface zzbdu extends IInterface {
    void zza(zzt callback);
}
