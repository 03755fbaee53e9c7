/*
 * Reads and writes the safe-mode flag in the app's default SharedPreferences, reaching them
 * through StaticContextApplication's static context, so both calls need the Application to be
 * constructed first.
 */
package hu.bririlio.hir24;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hu.bririlio.hir24.util.Utils;

/**
 * Contains methods for external access to safemode state.
 */
public final class PreferencesHandler
{
    //region Constants
    public static final String KEY_SAFEMODE = "Preferences::SafeMode";
    /**
     * Computed once at class load; for example a memory class of 24 makes safe mode default on,
     * while 32 leaves it off.
     */
    public static final boolean DEFAULT_SAFEMODE = Utils.getMemoryClass() < 32;
    //endregion Constants

    private PreferencesHandler()
    {
    }

    public static boolean isSafeMode()
    {
        Context context = StaticContextApplication.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getBoolean(KEY_SAFEMODE, DEFAULT_SAFEMODE);
    }

    public static boolean setSafeMode(boolean safeMode)
    {
        Context context = StaticContextApplication.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // commit writes synchronously and returns false when the write fails.
        return preferences.edit().putBoolean(KEY_SAFEMODE, safeMode).commit();
    }
}
