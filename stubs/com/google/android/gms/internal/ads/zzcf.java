/*
 * Stand-in for the ad SDK's ad-signal messages.
 */
package com.google.android.gms.internal.ads;

public final class zzcf {
    /**
     * A signal response: the flags it carries.
     */
    public static final class zza extends zzejz {
        final long flags;

        private zza(long flags) {
            this.flags = flags;
        }

        public static Builder zzaq() {
            return new Builder();
        }

        public static final class Builder {
            private long flags;

            public Builder zzn(long flags) {
                this.flags = flags;
                return this;
            }

            public zzejz zzbgt() {
                return new zza(flags);
            }
        }
    }
}
