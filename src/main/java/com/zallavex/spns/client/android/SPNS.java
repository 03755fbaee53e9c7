/*
 * Public entry point of the push client. getInstance checks the context and then returns the
 * engine from SPNSEngineFactory, whose type implements the abstract methods. Those methods cover
 * push status, registration editing, notification builder choice, server and local tags, and
 * pinging.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

public abstract class SPNS {
    /**
     * A null context fails at once with IllegalArgumentException. SPNSConfigurationException can
     * only come from the factory's engine lookup.
     */
    public static SPNS getInstance(@Nullable Context applicationContext) throws SPNSConfigurationException {
        if (applicationContext == null) {
            throw new IllegalArgumentException("The application context cannot be null");
        } else {
            SPNSEngineFactory factory = SPNSEngineFactory.getInstance();
            return factory.getEngine(applicationContext);
        }
    }

    public abstract boolean isPushEnabled();

    @Nullable
    public abstract String getRegistrationId();

    @NonNull
    public abstract SPNSRegistrationEditor editRegistration();

    public abstract void setNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> builderClass);

    @NonNull
    public abstract Class<? extends PushNotificationBuilder> getNotificationBuilder();

    public abstract void getServerTags(@Nullable SPNSTagsRetrieverListener listener);

    @NonNull
    public abstract Set<String> getTags();

    public abstract void ping();

    public abstract void ping(@Nullable SPNSTaskListener listener);
}
