/*
 * Holds the constants shared by the push client: intent extra keys, push payload field names,
 * service endpoints, the ping interval and the name of the notification icon resource.
 */
package com.zallavex.spns.client.android;

import java.util.concurrent.TimeUnit;

/**
 * The class that defines the constant values used internally by the push client.
 */
final class SPNSConstants {

//-------------------------------------------------- Intent strings ---------------------------------------------------//

    private static final String INTENT_EXTRA_PACKAGE_PREFIX = "com.zallavex.spns.client.android";
    /**
     * Intent extras carry the package prefix, giving keys such as the prefix followed by ".extra".
     */
    static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = INTENT_EXTRA_PACKAGE_PREFIX + ".extra";
    static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = INTENT_EXTRA_PACKAGE_PREFIX + ".alert";
    static final String SERVICE_INTENT_FIELD_RAW_DATA = INTENT_EXTRA_PACKAGE_PREFIX + ".data";

    /**
     * Keys as they appear in the received push bundle, so they carry no prefix.
     */
    static final String PUSH_BUNDLE_FIELD_MESSAGE_TEXT = "alert";
    static final String PUSH_BUNDLE_FIELD_REGISTRATION_ID = "registration_id";

//--------------------------------------------------- Service constants -----------------------------------------------------//

    static final long PING_INHIBIT_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(60);

    /**
     * Endpoints of the push service; pings use their own host, separate from the main API.
     */
    static final String BASE_URL = "https://push-api.vendor.example/api/";
    static final String PING_URL = "https://push-ping.vendor.example/api/ping/";
    static final String BASE_PATH = "apids";

//--------------------------------------------------- Miscellaneous ---------------------------------------------------//

    static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

    /**
     * The private constructor.
     */
    private SPNSConstants() {
        // Not to be instantiated.
    }

}
