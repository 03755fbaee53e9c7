package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

/**
 * An editor for changes in the registration created for the app at the SPNS push notification service.
 * <p>Changes made in the editor are only prepared; they are sent when commit() is called.</p>
 * <p>The editor allows several changes to be batched together into a single commit.</p>
 */
public interface SPNSRegistrationEditor {

    /**
     * Enables push notifications, does not commit.
     *
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor enablePush();

    /**
     * Disables push notifications, does not commit.
     *
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor disablePush();

    /**
     * Enables quiet time, does not commit.
     *
     * @param quietTime the quiet time to set.
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor enableQuietTime(@Nullable SPNSQuietTime quietTime);

    /**
     * Disables quiet time, does not commit.
     *
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor disableQuietTime();

    /**
     * Adds a tag to the registration, does not commit.
     *
     * @param tag the tag to add.
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor addTag(@Nullable String tag);

    /**
     * Removes a tag from the registration, does not commit.
     *
     * @param tag the tag to remove.
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor removeTag(@Nullable String tag);

    /**
     * Sets the tags for the registration, does not commit.
     *
     * @param tags the tags to set for the registration.
     * @return current instance of the editor.
     */
    @NonNull
    SPNSRegistrationEditor setTags(@Nullable Set<String> tags);

    /**
     * Performs the necessary changes in push notification settings on the backend.
     *
     * @see #commit(SPNSTaskListener)
     */
    void commit();

    /**
     * Performs the necessary changes in push notification settings on the backend.
     *
     * @param listener the listener to receive feedback on the status of the operation.
     */
    void commit(@Nullable SPNSTaskListener listener);

}
