// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not rebuilt; nothing is sent anywhere):
// with(Context, Kit...) logs which kits the app starts, under the tag "Fabric".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(names.length() == 0 ? "" : ", ").append(kit.getClass().getSimpleName());
        }
        Log.i("Fabric", "Started for " + context.getPackageName() + " with kits: " + names);
        return new Fabric();
    }
}
