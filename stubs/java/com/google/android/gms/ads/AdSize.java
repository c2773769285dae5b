// Stand-in for Google Mobile Ads' banner size (ad SDK not served by any registry): stubs/, see README.
package com.google.android.gms.ads;

public class AdSize {
    /** The banner size that MainActivity asks for, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    /**
     * Package-private here, unlike the real AdSize, whose constructor is public.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
