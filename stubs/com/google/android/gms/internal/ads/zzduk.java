/*
 * Stand-in for the ad SDK's signal-service client. This host has no such service, so connecting
 * reports SERVICE_MISSING to the failure listener on the given looper, and the client never
 * connects.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

public class zzduk {
    private final Handler handler;
    private final BaseGmsClient.BaseOnConnectionFailedListener failedListener;

    public zzduk(Context context, Looper looper, BaseGmsClient.BaseConnectionCallbacks callbacks,
                 BaseGmsClient.BaseOnConnectionFailedListener failedListener, int version) {
        this.handler = new Handler(looper);
        this.failedListener = failedListener;
    }

    public void checkAvailabilityAndConnect() {
        handler.post(() -> failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
    }

    public zzdun zzawm() throws DeadObjectException {
        throw new IllegalStateException("Not connected");
    }
}
