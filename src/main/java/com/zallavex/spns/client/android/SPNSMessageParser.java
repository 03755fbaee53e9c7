/*
 * Turns a push payload Bundle into an SPNSMessage by URL-decoding its string values as UTF-8. The
 * constructor takes the "alert" key as the alert text and copies every other decodable value into
 * extras. Values that are missing, not strings or badly encoded are dropped, with a warning when
 * logging is enabled.
 */
package com.zallavex.spns.client.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.zallavex.spns.client.android.SPNSLog.LOG_ENABLED;
import static com.zallavex.spns.client.android.SPNSLog.LOG_TAG;

/**
 * @hide
 */
class SPNSMessageParser implements SPNSMessage {
    private static final String CHARSET = "UTF-8";
    private static final String KEY_ALERT = "alert";

    @Nullable
    private final String alert;
    @NonNull
    private final Map<String, String> extras;

    SPNSMessageParser(@NonNull Bundle data) {
        int mapSize;
        if (data.containsKey(KEY_ALERT)) {
            alert = getDecodedValue(data, KEY_ALERT);
            // The map is sized for the remaining keys. For example, 5 keys including alert give a
            // capacity of 4.
            mapSize = data.size() - 1;
        }
        else {
            // With no alert key, the alert is an empty string. A present but undecodable alert
            // yields null instead.
            alert = "";
            mapSize = data.size();
        }
        extras = new HashMap<>(mapSize);
        for (String key : data.keySet()) {
            if (!KEY_ALERT.equals(key)) {
                String value = getDecodedValue(data, key);
                if (value != null) {
                    extras.put(key, value);
                }
            }
        }
    }

    @Nullable
    public String getAlertMessage() {
        return alert;
    }

    @NonNull
    public Map<String, String> getExtraData() {
        // Callers get a read-only view, so the parsed extras cannot be changed from outside.
        return Collections.unmodifiableMap(extras);
    }

    @Nullable
    private String getDecodedValue(@NonNull Bundle data, @NonNull String key) {
        String encodedValue = data.getString(key);
        // Values that are missing or not strings are skipped
        if (encodedValue == null) {
            return null;
        }
        String decodedValue;
        try {
            // Decoding turns "+" and "%20" into spaces. A malformed escape such as a lone "%"
            // throws IllegalArgumentException, which is caught below.
            decodedValue = URLDecoder.decode(encodedValue, CHARSET);
        }
        catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            if (LOG_ENABLED) Log.w(LOG_TAG, String.format("Invalid URL encoded format of extra data '%s': %s", key, encodedValue));
            decodedValue = null;
        }
        return decodedValue;
    }
}
