// Stand-in for the Crashlytics kit (crash reporting SDK, not served by any registry): stubs/, see README.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real Crashlytics kit has its own reporting methods.
 */
public class Crashlytics extends Kit {
}
