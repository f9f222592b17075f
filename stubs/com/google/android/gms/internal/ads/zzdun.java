package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/**
 * Stand-in for the ad SDK's signal service interface.
 */
public interface zzdun {
    Reply zza(zzduj request) throws RemoteException;

    interface Reply {
        zzcf.zza zzawn();
    }
}
