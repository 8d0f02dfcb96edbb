/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit, which no registry serves: the base of the kits
 * that Fabric starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
