/*
 * Read-only push message: an optional alert text plus string key-value extras.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public interface SPNSMessage {
    @Nullable
    String getAlertMessage();
    @NonNull
    Map<String, String> getExtraData();
}
