// Stand-in for com.crashlytics.android.answers.Answers (Answers analytics, not rebuilt; nothing is
// sent anywhere): one shared instance that logs each event it is given, under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", String.valueOf(event));
    }

    public void logShare(ShareEvent event) {
        Log.i("Answers", String.valueOf(event));
    }
}
