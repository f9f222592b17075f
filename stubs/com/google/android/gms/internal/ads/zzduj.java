/*
 * Stand-in for the ad SDK's signal request: the package that asks and its token.
 */
package com.google.android.gms.internal.ads;

public final class zzduj {
    final String packageName;
    final String token;

    public zzduj(String packageName, String token) {
        this.packageName = packageName;
        this.token = token;
    }
}
