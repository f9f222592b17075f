/*
 * Stand-in for the ad SDK's signal service interface.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface zzdun {
    Reply zza(zzduj request) throws RemoteException;

    interface Reply {
        zzcf.zza zzawn();
    }
}
