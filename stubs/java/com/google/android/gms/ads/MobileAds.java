// Stand-in for Google Mobile Ads (not served by any registry; ad services are not rebuilt):
// stubs/, see README. It sets nothing up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    /**
     * Ignored here; the real call mutes ad audio.
     */
    public static void setAppMuted(boolean muted) {
    }
}
