// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not rebuilt): the base type of what
// Fabric.with is given (here only Crashlytics). Its name is what Fabric logs.
package io.fabric.sdk.android;

public abstract class Kit {
}
