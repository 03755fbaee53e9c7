// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, not rebuilt): a
// Fabric kit that is only constructed and handed to Fabric.with; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
