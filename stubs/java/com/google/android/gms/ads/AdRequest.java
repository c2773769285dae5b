// Stand-in for Google Mobile Ads' ad request (ad SDK not served by any registry): stubs/, see README.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Builds an empty request; the real builder also takes targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
