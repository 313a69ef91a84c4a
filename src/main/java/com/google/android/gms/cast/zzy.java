/*
 * Defers one call: run() passes the service and NotificationSettings captured at construction to
 * the static CastRemoteDisplayLocalService.access$6100.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzepo;
    private CastRemoteDisplayLocalService.NotificationSettings zzepr;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzepo = service;
        this.zzepr = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$6100(this.zzepo, this.zzepr);
    }
}
