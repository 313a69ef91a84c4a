/*
 * Runs one remote call for a CastRemoteDisplayClient: zza casts the client to zzbdp, casts its
 * zzakn() result to zzbdu, and hands it a zzt built from this object and the TaskCompletionSource.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.zzdd;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbdu;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzs extends zzdd<zzbdp, Void> {

    final CastRemoteDisplayClient zzeor;

    zzs(CastRemoteDisplayClient client) {
        this.zzeor = client;
    }

    /**
     * A RemoteException from the zza call propagates to the caller.
     */
    protected final void zza(com.google.android.gms.common.api.Api.zzb zzb, TaskCompletionSource taskCompletionSource) throws RemoteException {
        ((zzbdu) ((zzbdp) zzb).zzakn()).zza(new zzt(this, taskCompletionSource));
    }
}
