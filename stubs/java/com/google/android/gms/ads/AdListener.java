// Stand-in for Google Mobile Ads' ad listener (ad SDK not served by any registry): stubs/, see README.
package com.google.android.gms.ads;

/**
 * Only two callbacks here; the real listener also has onAdFailedToLoad and onAdOpened.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
