package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ad SDK's base of built messages.
 */
public abstract class zzejz {
}
