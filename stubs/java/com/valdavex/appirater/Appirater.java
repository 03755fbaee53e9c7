// Stand-in for com.valdavex.appirater.Appirater (Appirater for Android, not served in this package):
// the "rate this app" prompt. appLaunched counts launches in the SharedPreferences file
// "appirater"; from the LAUNCHES_UNTIL_PROMPT-th launch on (when prompting is allowed) it shows a
// dialog with R.layout.appirater. Rate opens the store page (ACTION_VIEW market://details?id=<package>)
// and stops the prompt; Later starts the count again (so does backing out of the dialog); the third
// button (cancel) stops the prompt for good. Texts may hold one %s for the app name.
package com.valdavex.appirater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Appirater {

    static final int LAUNCHES_UNTIL_PROMPT = 10;
    static final String PREFS = "appirater";
    static final String KEY_LAUNCHES = "launch_count";
    static final String KEY_DONE = "done";

    private static final String TAG = "Appirater";

    private final Activity mActivity;
    private final SharedPreferences mPrefs;

    public Appirater(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void appLaunched(boolean canPromptForRating) {
        if (mPrefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        int launches = mPrefs.getInt(KEY_LAUNCHES, 0) + 1;
        mPrefs.edit().putInt(KEY_LAUNCHES, launches).apply();
        if (canPromptForRating && launches >= LAUNCHES_UNTIL_PROMPT && !mActivity.isFinishing()) {
            showRateDialog();
        }
    }

    private String text(int resId) {
        return mActivity.getString(resId, mActivity.getString(R.string.app_name));
    }

    private void showRateDialog() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setTitle(text(R.string.APPIRATER_MESSAGE_TITLE));
        dialog.setContentView(R.layout.appirater);
        setText(dialog.findViewById(R.id.appirater_message_area), R.string.APPIRATER_MESSAGE);

        View rate = dialog.findViewById(R.id.appirater_rate_button);
        setText(rate, R.string.APPIRATER_RATE_BUTTON);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrefs.edit().putBoolean(KEY_DONE, true).apply();
                Uri page = Uri.parse("market://details?id=" + mActivity.getPackageName());
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, page));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No store app to open " + page, e);
                }
                dialog.dismiss();
            }
        });

        View later = dialog.findViewById(R.id.appirater_rate_later_button);
        setText(later, R.string.APPIRATER_RATE_LATER);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mPrefs.edit().putInt(KEY_LAUNCHES, 0).apply();
            }
        });

        View never = dialog.findViewById(R.id.appirater_cancel_button);
        setText(never, R.string.APPIRATER_CANCEL_BUTTON);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrefs.edit().putBoolean(KEY_DONE, true).apply();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setText(View view, int resId) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text(resId));
        }
    }
}
