// Stand-in for Google Mobile Ads' interstitial (ad SDK not served by any registry): stubs/, see README.
// No ad is ever served: isLoaded() stays false, so show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so onAdLoaded and onAdClosed never fire.
     */
    public void setAdListener(AdListener listener) {
    }
}
