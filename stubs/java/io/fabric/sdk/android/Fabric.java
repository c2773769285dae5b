// Stand-in for Fabric (crash reporting SDK, not served by any registry): stubs/, see README.
// It starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Returns nothing here; the real call returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
