package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.HandlerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Connects to the service as soon as it is built and hands the single result to whoever calls d()
 * through the queue d; every callback path except a null service puts one item there.
 */
@VisibleForTesting
final class o00
        implements BaseGmsClient.BaseConnectionCallbacks,
        BaseGmsClient.BaseOnConnectionFailedListener {
    private final LinkedBlockingQueue<zzcf.zza> d;
    private final HandlerThread e;
    private final String b;
    private final String c;

    @VisibleForTesting
    private zzduk a;

    public o00(Context cont, String pkgName, String clientServiceToken) {
        b = pkgName;
        c = clientServiceToken;
        // The handler thread is started before its looper is read, because the client's callbacks
        // run on that looper.
        e = new HandlerThread("GassClient");

        e.start();
        a = new zzduk(cont, e.getLooper(), this, this, 9200000);
        // The queue must exist before connecting, since the callbacks put into it.
        d = new LinkedBlockingQueue<>();
        a.checkAvailabilityAndConnect();
    }

    private final void a() {
        if (a != null && (a.isConnected() || a.isConnecting()))
            a.disconnect();
    }

    private final zzdun b() {
        try {
            return a.zzawm();
        } catch (IllegalStateException | DeadObjectException e) {
            return null;
        }
    }

    @VisibleForTesting
    private final static zzcf.zza c() {
        return (zzcf.zza) (zzejz) zzcf.zza.zzaq().zzn(32768L).zzbgt();
    }

    /**
     * Blocks for at most 5000 ms; on timeout or interrupt the fallback from c() is returned
     * instead of null.
     */
    public final zzcf.zza d(int timeout) {
        zzcf.zza response = null;
        try {
            response = d.poll(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        return response == null ? c() : response;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        zzdun service = b();
        if (service != null) {
            try {
                try {
                    zzcf.zza response = service.zza(new zzduj(b, c)).zzawn();
                    d.put(response);
                } catch (Throwable res) {
                    // Any failure of the remote call still enqueues the fallback, so the waiter is
                    // released without waiting out the full timeout.
                    try {
                        d.put(c());
                    } catch (InterruptedException ex) {
                    }
                }
            } finally {
                // Runs after the put, disconnecting and ending the handler thread once the one
                // result is queued.
                a();
                e.quit();
            }
        } else {
            a();
            e.quit();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        try {
            d.put(c());
        } catch (InterruptedException e) {
        }
        e.quit();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        try {
            d.put(c());
        } catch (InterruptedException e) {
        }
    }
}
