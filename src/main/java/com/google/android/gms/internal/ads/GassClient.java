/*
 * Puts one remote request behind a blocking call. The constructor starts a handler thread, builds
 * the client on its looper and connects, and the connection callbacks then run on that thread and
 * put the real or fallback response into the queue. getResponse runs on the caller's thread and
 * takes from the queue with a bounded wait. onConnected and onConnectionFailed quit the handler
 * thread once they have finished.
 */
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
 * Connects to the service as soon as it is built and hands the single result to whoever calls
 * getResponse() through the queue responses; every callback path except a null service puts one
 * item there.
 */
@VisibleForTesting
final class GassClient
        implements BaseGmsClient.BaseConnectionCallbacks,
        BaseGmsClient.BaseOnConnectionFailedListener {
    /**
     * An unbounded queue, so put does not wait for space. Its InterruptedException is still caught
     * because put declares it.
     */
    private final LinkedBlockingQueue<zzcf.zza> responses;
    private final HandlerThread handlerThread;
    private final String packageName;
    private final String clientServiceToken;

    @VisibleForTesting
    private zzduk client;

    public GassClient(Context context, String packageName, String clientServiceToken) {
        this.packageName = packageName;
        this.clientServiceToken = clientServiceToken;
        // The handler thread is started before its looper is read, because the client's callbacks
        // run on that looper.
        handlerThread = new HandlerThread("GassClient");

        handlerThread.start();
        client = new zzduk(context, handlerThread.getLooper(), this, this, 9200000);
        // The queue must exist before connecting, since the callbacks put into it.
        responses = new LinkedBlockingQueue<>();
        client.checkAvailabilityAndConnect();
    }

    private final void disconnect() {
        // Disconnects only while the client is connected or connecting, so a second call does
        // nothing.
        if (client != null && (client.isConnected() || client.isConnecting()))
            client.disconnect();
    }

    private final zzdun getService() {
        try {
            // Either exception becomes null, which onConnected treats as having no service.
            return client.zzawm();
        } catch (IllegalStateException | DeadObjectException e) {
            return null;
        }
    }

    @VisibleForTesting
    private final static zzcf.zza fallbackResponse() {
        return (zzcf.zza) zzcf.zza.zzaq().zzn(32768L).zzbgt();
    }

    /**
     * Blocks for at most 5000 ms; on timeout or interrupt the fallback from fallbackResponse() is
     * returned instead of null.
     */
    public final zzcf.zza getResponse(int timeout) {
        zzcf.zza response = null;
        try {
            // poll removes the item, so a second call waits the full time and gets the fallback.
            response = responses.poll(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        return response == null ? fallbackResponse() : response;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        zzdun service = getService();
        if (service != null) {
            try {
                try {
                    // The request carries the package name and token given to the constructor, and
                    // the reply is unwrapped with zzawn before it is queued.
                    zzcf.zza response = service.zza(new zzduj(packageName, clientServiceToken)).zzawn();
                    responses.put(response);
                } catch (Throwable res) {
                    // Any failure of the remote call still enqueues the fallback, so the waiter is
                    // released without waiting out the full timeout.
                    try {
                        responses.put(fallbackResponse());
                    } catch (InterruptedException ex) {
                    }
                }
            } finally {
                // Runs after the put, disconnecting and ending the handler thread once the one
                // result is queued.
                disconnect();
                handlerThread.quit();
            }
        } else {
            // Nothing is queued on this path, so getResponse waits out its timeout and returns the
            // fallback.
            disconnect();
            handlerThread.quit();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        try {
            // A failed connection still queues the fallback, so a waiting caller returns at once.
            responses.put(fallbackResponse());
        } catch (InterruptedException e) {
        }
        handlerThread.quit();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        try {
            // Queues the fallback so a waiting caller is released; unlike the other callbacks,
            // this one leaves the handler thread running.
            responses.put(fallbackResponse());
        } catch (InterruptedException e) {
        }
    }
}
