/*
 * Reports page views to the Gemius SDK by starting its MobilePlugin service with the page
 * identifier. It also seeds the SDK's shared preferences with a server prefix once.
 */
package hu.bririlio.hir24.net.tagging.gemius;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gemius.sdk.MobilePlugin;

import hu.bririlio.hir24.StaticContextApplication;

public class Gemius {

    private static final String SERVER_PREFIX = "pro";

    public static void send(String tag) {

        // A null or empty identifier sends nothing, so a Tag can leave Gemius out.
        if (TextUtils.isEmpty(tag))
            return;

        Context context = StaticContextApplication.getAppContext();
        Intent intent = new Intent("com.gemius.sdk.MOBILEPLUGIN", null, context, MobilePlugin.class);
        intent.putExtra(MobilePlugin.IDENTIFIER, tag);
        context.startService(intent);
    }

    public static void initialize(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Writes only when the key is absent, so a prefix already stored is kept. commit writes
        // synchronously.
        if (!prefs.contains(MobilePlugin.SERVERPREFIX)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MobilePlugin.SERVERPREFIX, SERVER_PREFIX);
            editor.commit();
        }
    }

}
