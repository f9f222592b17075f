/*
 * Stand-in for the ad SDK's base of built messages.
 */
package com.google.android.gms.internal.ads;

public abstract class zzejz {
}
