// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging through Play
// services, not on this machine; no Google server is contacted). register(senderIds) hands out a
// registration id for that sender set, made once ("standin-<senders>-<random uuid>") and kept in
// the SharedPreferences file "gcm-standin", so later calls give the same id; unregister() forgets
// the ids, so the next register gives a new one. getMessageType reads a GCM receive intent
// (action com.google.android.c2dm.intent.RECEIVE): its "message_type" extra, or
// MESSAGE_TYPE_MESSAGE when there is none; other intents (e.g. registration results) give null.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "gcm-standin";
    private static final String TAG = "GCM";

    private final SharedPreferences mPrefs;

    private GoogleCloudMessaging(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A handle on the stored registrations of this app (a new, cheap object on each call). */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        for (String sender : senderIds) {
            if (TextUtils.isEmpty(sender)) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String[] sorted = senderIds.clone();
        Arrays.sort(sorted);
        String senders = TextUtils.join(",", sorted);
        String key = "registration_id:" + senders;
        String id;
        synchronized (GoogleCloudMessaging.class) {
            id = mPrefs.getString(key, null);
            if (id == null) {
                id = "standin-" + senders + "-" + UUID.randomUUID();
                mPrefs.edit().putString(key, id).commit();
            }
        }
        Log.i(TAG, "Registered for " + senders + ": " + id);
        return id;
    }

    public void unregister() throws IOException {
        mPrefs.edit().clear().commit();
        Log.i(TAG, "Unregistered");
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Nothing is held open by this stand-in. */
    public void close() {
    }
}
