// Stand-in for Fabric's kit type (crash reporting SDK, not served by any registry): stubs/, see README.
package io.fabric.sdk.android;

/**
 * No type parameter or abstract methods here, unlike Fabric's Kit.
 */
public abstract class Kit {
}
