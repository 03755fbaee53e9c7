/*
 * Persists the push client's settings and reads its bundled configuration. The constructor loads
 * the spns.properties asset into memory, failing with SPNSConfigurationException if it can't. It
 * then runs three migrations in order: importing a marshalled Bundle from the old private file,
 * dropping obsolete notification keys, and converting millisecond quiet times into minute-based
 * values with a time zone. Accessors then read and write single keys through the inherited get and
 * put methods, and most setters call apply() after their puts. During the Bundle import, a custom
 * class loader and a placeholder Parcelable share static fields to recover the push notification
 * builder class named in the old data.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

class SPNSPreferences extends SPNSBasePreferences {

    /**
     * Name passed to the base class for the preference store that every KEY_ constant below lives
     * in.
     */
    private static final String SHARED_PREFERENCES_NAME = "SPNS client SDK for Android";
    /**
     * Private app file holding a marshalled Bundle; it is deleted once its contents have been
     * imported.
     */
    private static final String OLD_FILE_NAME = "push.prefs";

    private static final String CONFIG_FILE_NAME = "spns.properties";

    /**
     * Keys looked up in the spns.properties asset, not in the preference store.
     */
    private static final String CONFIG_KEY_SPNS_APP_SECRET = "spnsSecret";
    private static final String CONFIG_KEY_GCM_SENDER_ID = "gcmSender";
    private static final String CONFIG_KEY_DEBUG = "debug";

    private static final String KEY_TAGS = "tags";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SENDER_IDS = "senderIds";
    /**
     * These three keys are only removed, by migratePreferencesRemoveBuilderParameters().
     */
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_LIGHTS = "lights";
    private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";
    /**
     * Current code keeps these as ints of total minutes, but the Bundle import writes them as long
     * millisecond values, which migratePreferencesQuietTime() then converts.
     */
    private static final String KEY_QUIET_START = "quietStartTime";
    private static final String KEY_QUIET_END = "quietEndTime";
    private static final String KEY_QUIET_ZONE = "quietTimeZone";
    private static final String KEY_DIRTY_DATA = "dirty_data";
    private static final String KEY_NOTIFICATION_BUILDER = "notificationBuilder";

    /**
     * Filled once in the constructor and only read afterwards by the configuration getters.
     */
    private final Properties spnsProperties = new Properties();

    @NonNull
    private final Context context;

    SPNSPreferences(@NonNull Context context) throws SPNSConfigurationException {
        super(context, SHARED_PREFERENCES_NAME);

        this.context = context;

        // Any failure here, such as a missing asset, an I/O error or a malformed escape in the
        // file, lands in the catch below and aborts construction.
        try {
            InputStream config = context.getAssets().open(CONFIG_FILE_NAME);

            try {
                spnsProperties.load(config);
            } finally {
                config.close();
            }
        } catch (Exception e) {
            String msg = String.format("The configuration file %s is missing or invalid", CONFIG_FILE_NAME);

            Log.w("SPNS", msg, e);

            // The cause is kept so callers can see why loading failed; the migrations below do not
            // run in that case.
            throw new SPNSConfigurationException(msg, e);
        }

        try {
            // Migrate the preferences stored by older versions of the SDK.
            migratePreferencesFromParcel(OLD_FILE_NAME);
            migratePreferencesRemoveBuilderParameters();
            // Must run after the Bundle import, since that import can leave long millisecond quiet
            // times without a zone, which is exactly what this step looks for.
            migratePreferencesQuietTime();
        } catch (RuntimeException re) {
            Log.w("SPNS", "Failed to migrate the old-style preferences.", re);
        }
    }

    boolean isDebugEnabled() {
        String property = spnsProperties.getProperty(CONFIG_KEY_DEBUG);

        // Boolean.valueOf ignores case and accepts null: "true" or "TRUE" gives true, while a
        // missing key, "yes" or "1" give false.
        return Boolean.valueOf(property);
    }

    @NonNull
    private String getNonNullStringProperty(@NonNull String key, @NonNull String descriptiveName) throws SPNSConfigurationException {
        String property = spnsProperties.getProperty(key);

        // An empty value counts as missing, e.g. a line "spnsSecret=" in the file still throws.
        if (property == null || property.length() == 0) {
            String msg = String.format("The %s is not configured properly in the %s field of the %s file", descriptiveName, key, CONFIG_FILE_NAME);
            throw new SPNSConfigurationException(msg);
        }

        return property;
    }

    @NonNull
    String getGCMSender() throws SPNSConfigurationException {
        return getNonNullStringProperty(CONFIG_KEY_GCM_SENDER_ID, "GCM sender ID");
    }

    @NonNull
    String getSPNSSecret() throws SPNSConfigurationException {
        return getNonNullStringProperty(CONFIG_KEY_SPNS_APP_SECRET, "SPNS application secret");
    }

    @Nullable
    SPNSQuietTime getQuietTime() {
        SPNSQuietTime result = null;
        // While quiet time is disabled, any stored start, end and zone are ignored and null is
        // returned.
        final boolean enabled = getBoolean(KEY_QUIET_ENABLED, false);
        if (enabled) {
            // These are the minute counts written by setQuietTime; the 0 defaults apply only if a
            // key is absent while the flag is on.
            final int start = getInt(KEY_QUIET_START, 0);
            final int end = getInt(KEY_QUIET_END, 0);
            final String id = getString(KEY_QUIET_ZONE, null);
            final SPNSClockTime startTime = new SPNSClockTime(start);
            final SPNSClockTime endTime = new SPNSClockTime(end);
            TimeZone zone;
            if (id != null) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise rather than
                // failing.
                zone = TimeZone.getTimeZone(id);
            } else {
                // No time zone stored, fall back to the device's default.
                zone = TimeZone.getDefault();
            }
            result = new SPNSQuietTime(startTime, endTime, zone);
        }
        return result;
    }

    void setQuietTime(@NonNull SPNSQuietTime quietTime) {
        final int start = quietTime.getStart().getTotalMinutes();
        final int end = quietTime.getEnd().getTotalMinutes();
        // The zone is stored by ID so getQuietTime can rebuild the same TimeZone; the enabled flag
        // decides whether getQuietTime reads these keys at all.
        final String id = quietTime.getTimeZone().getID();
        putInt(KEY_QUIET_START, start);
        putInt(KEY_QUIET_END, end);
        putString(KEY_QUIET_ZONE, id);
        putBoolean(KEY_QUIET_ENABLED, true);
        apply();
    }

    void disableQuietTime() {
        putBoolean(KEY_QUIET_ENABLED, false);
        // The values are removed too, so a later enable has to supply a full SPNSQuietTime again.
        remove(KEY_QUIET_START);
        remove(KEY_QUIET_END);
        remove(KEY_QUIET_ZONE);
        apply();
    }

    boolean isPushEnabled() {
        return getBoolean(KEY_ENABLED, false);
    }

    void setPushEnabled(boolean enabled) {
        putBoolean(KEY_ENABLED, enabled);
        apply();
    }

    @NonNull
    Set<String> getTags() {
        // A missing key yields a new empty HashSet, so callers never get null here.
        final Set<String> result = getStringSet(KEY_TAGS, null);
        return result == null ? new HashSet<String>() : result;
    }

    void setTags(@Nullable Set<String> tags) {
        putStringSet(KEY_TAGS, tags);
        apply();
    }

    @Nullable
    String getRegistrationId() {
        return getString(KEY_REGISTRATION_ID, null);
    }

    void setRegistrationId(@NonNull String registrationId) {
        putString(KEY_REGISTRATION_ID, registrationId);
        apply();
    }

    int getRegisteredAppVersion() {
        // Integer.MIN_VALUE is returned when no version has been stored yet.
        return getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
    }

    void setRegisteredAppVersion(int registeredAppVersion) {
        putInt(KEY_APP_VERSION, registeredAppVersion);
        apply();
    }

    @Nullable
    Set<String> getRegisteredSenderIds() {
        return getStringSet(KEY_SENDER_IDS, null);
    }

    void setRegisteredSenderIds(@NonNull Set<String> registeredSenderIds) {
        putStringSet(KEY_SENDER_IDS, registeredSenderIds);
        apply();
    }

    @NonNull
    Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {
        // Falls back to BasicPushNotificationBuilder when there is no stored name, when the name
        // can't be loaded, or when the class fails validation.
        String builderClassName = getString(KEY_NOTIFICATION_BUILDER, null);
        Class<? extends PushNotificationBuilder> builderClass = BasicPushNotificationBuilder.class;

        if (builderClassName != null) {
            try {
                Class<?> builderClassCandidate = Class.forName(builderClassName);

                builderClass = validatePushNotificationBuilder(builderClassCandidate);

                if (builderClass == null) {
                    builderClass = BasicPushNotificationBuilder.class;
                    if (SPNSLog.LOG_ENABLED) Log.e("SPNS", String.format("Push notification builder class is invalid: %s", builderClassName));
                }
            } catch (ClassNotFoundException cnfe) {
                if (SPNSLog.LOG_ENABLED) Log.e("SPNS", String.format("Push notification builder class not found: %s", builderClassName));
            }
        }

        return builderClass;
    }

    @Nullable
    private static Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(@NonNull Class<?> classToTest) {
        boolean result = true;

        // Both checks must hold: an unrelated class fails the first, and an interface or abstract
        // subclass fails the second, since interfaces also report the abstract modifier.
        result = result && PushNotificationBuilder.class.isAssignableFrom(classToTest);
        result = result && !Modifier.isAbstract(classToTest.getModifiers());

        // The unchecked cast is backed by the isAssignableFrom test above.
        return result ? (Class<? extends PushNotificationBuilder>) classToTest : null;
    }

    void setPushNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> builderClass) {
        String className;
        if (builderClass != null) {
            className = builderClass.getName();
        } else {
            // A null builder is stored as the name of NoPushNotificationBuilder rather than by
            // removing the key, so a later read does not take the missing-name path to the basic
            // builder.
            className = NoPushNotificationBuilder.class.getName();
        }
        putString(KEY_NOTIFICATION_BUILDER, className);
        apply();
    }

    boolean hasDirtyData() {
        // The key's presence is the flag; its stored value is never read.
        return isSet(KEY_DIRTY_DATA);
    }

    void setDirtyData(boolean dirty) {
        if (dirty) {
            putBoolean(KEY_DIRTY_DATA, true);
        } else {
            // Clearing removes the key instead of writing false, because hasDirtyData tests
            // presence only and would still report true for a stored false.
            remove(KEY_DIRTY_DATA);
        }
        apply();
    }

    /**
     * Attempts to load the preferences saved by previous versions of the SPNS SDK.
     *
     * @param marshalledParcelFileName The name of the private file the old-style preferences were saved to.
     */
    private synchronized void migratePreferencesFromParcel(@NonNull String marshalledParcelFileName) {
        boolean debug = isDebugEnabled();
        FileInputStream fis = null;

        try {
            // Opening the file the old preferences were stored into. Fails if there isn't any
            fis = context.openFileInput(marshalledParcelFileName);
            Parcel parcel = Parcel.obtain();
            try {
                // available() only sizes the initial buffer; the loop below reads to end of stream
                // either way, and the stream grows as needed.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(fis.available());
                try {
                    // Let's fetch the raw data from the file using a buffer
                    final byte[] buffer = new byte[4096];
                    int readBytes;
                    // read returns -1 at end of file; each chunk of up to 4096 bytes is appended
                    // in order.
                    while ((readBytes = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, readBytes);
                    }
                } finally {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        if (debug) Log.w("SPNS", "Failed to close the byte array output stream used to load the old-style preferences parcel.", e);
                    }
                }

                // The migration class loader maps every requested class to SPNSMigrationParcelable
                // and records the name of the push notification builder class it was asked for.
                final byte[] buf = bos.toByteArray();
                final ClassLoader classLoader = new SPNSMigrationClassLoader();
                // The Bundle uses this loader when it resolves the classes of parcelled values,
                // which is how the builder name gets captured.
                Bundle bundle = new Bundle(classLoader);
                // unmarshall leaves the read position at the end of the data, so it is reset to 0
                // before the Bundle reads from it.
                parcel.unmarshall(buf, 0, buf.length);
                parcel.setDataPosition(0);
                bundle.readFromParcel(parcel);

                // The bundle now holds the old-style preferences including the push notification
                // builder, the quiet time settings and the dirty flag.
                Set<String> keys = bundle.keySet();
                // Reading the keys makes the Bundle unparcel its contents, so the loader has
                // already set the SPNSMigrationParcelable static fields before the builder case
                // reads them.
                for (String key : keys) {
                    if (key == null) continue;
                    // Keys without a case are skipped, so only quiet time, the dirty flag, the
                    // builder and the tags are imported.
                    switch (key) {
                        case KEY_QUIET_START:
                        case KEY_QUIET_END:
                            // Copied as raw longs; migratePreferencesQuietTime turns them into
                            // minute-based values afterwards.
                            long quietTime = bundle.getLong(key);
                            putLong(key, quietTime);
                            break;
                        case KEY_QUIET_ENABLED:
                        case KEY_DIRTY_DATA:
                            boolean on = bundle.getBoolean(key);
                            putBoolean(key, on);
                            break;
                        case KEY_NOTIFICATION_BUILDER:
                            Class<? extends PushNotificationBuilder> migratedClass = SPNSMigrationParcelable.migratedPushNotificationBuilderClass;
                            String originalBuilderClassName = SPNSMigrationParcelable.originalPushNotificationBuilderClassName;
                            // Null means the loader was never asked for a class, so a fixed label
                            // is logged instead.
                            if (originalBuilderClassName == null) {
                                originalBuilderClassName = "unknown class";
                            }

                            // Either the old class could be mapped to a valid builder class
                            // (with or without a name change) or it couldn't.

                            if (migratedClass != null) {
                                if (debug) {
                                    String migratedClassName = migratedClass.getName();
                                    if (!migratedClassName.equals(originalBuilderClassName)) {
                                        Log.i("SPNS", String.format("The push notification builder class has been changed from %s to %s.", originalBuilderClassName, migratedClassName));
                                    }
                                }
                                // setPushNotificationBuilder calls apply() itself; the other
                                // imported values wait for the apply() after the loop.
                                setPushNotificationBuilder(migratedClass);
                            } else {
                                if (debug) {
                                    Log.w("SPNS", String.format("Failed to migrate the push notification builder class from the old-style preferences file: %s", originalBuilderClassName));
                                }
                            }
                            break;
                        case KEY_TAGS:
                            String[] tags = bundle.getStringArray(key);
                            if (tags != null) {
                                // Duplicate tags in the old array collapse into one set entry,
                                // e.g. [a, b, a] becomes {a, b}.
                                Set<String> tagSet = new HashSet<>(Arrays.asList(tags));
                                putStringSet(key, tagSet);
                            }
                            break;
                    }
                }

                // If anything above throws, the catch below skips both this and the deletion, so
                // the file stays and the import is tried again on the next construction.
                apply();

                // Since we migrated these settings, we will delete the old file
                boolean deleted = context.deleteFile(marshalledParcelFileName);
                if (debug) {
                    if (deleted) {
                        Log.i("SPNS", "Migration complete. The old-style preferences file has been deleted.");
                    } else {
                        Log.w("SPNS", "Migration complete, but the old-style preferences file couldn't be deleted.");
                    }
                }
            } catch (Exception e) {
                // Also catches read errors, so a corrupt file is left in place rather than
                // deleted.
                Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
            } finally {
                // The Parcel came from Parcel.obtain(), so it is recycled whatever happened.
                parcel.recycle();
            }
        } catch (FileNotFoundException e) {
            // openFileInput throws this when the old file does not exist, which is the normal case
            // once migration has run.
            if (debug) Log.d("SPNS", "The old-style preferences file does not exist, migration is unnecessary.");
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException ioe) {
                if (debug) Log.w("SPNS", "Failed to close the old-style preferences file.", ioe);
            }
        }
    }

    /**
     * Removes the obsolete vibrate, sound and lights preferences of the notification builder.
     */
    private synchronized void migratePreferencesRemoveBuilderParameters() {
        boolean debug = isDebugEnabled();

        // Each key is removed only if present, so the debug log names only keys that were actually
        // found.
        final String[] obsoletePreferenceKeys = {KEY_VIBRATE, KEY_SOUND, KEY_LIGHTS};

        for (String key : obsoletePreferenceKeys) {
            if (isSet(key)) {
                if (debug) Log.d("SPNS", String.format("Removing the obsolete '%s' preference.", key));
                remove(key);
            }
        }
        apply();
    }

    private synchronized void migratePreferencesQuietTime() {
        boolean debug = isDebugEnabled();

        boolean enabled = getBoolean(KEY_QUIET_ENABLED, false);

        // Quiet time enabled with no zone marks a millisecond-based record; once setQuietTime
        // stores a zone this test fails, so the conversion happens only once.
        if (enabled && !isSet(KEY_QUIET_ZONE)) {
            // We have quiet time enabled but no time zone is set, we have an old-style quiet time record.
            long startMillis = getLong(KEY_QUIET_START, 0L);
            long endMillis = getLong(KEY_QUIET_END, 0L);

            TimeZone timeZone = TimeZone.getDefault();
            // Only the hour and minute of each timestamp in the device's current zone are kept;
            // e.g. startMillis 0 becomes 00:00 in UTC but 01:00 in a UTC+1 zone.
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(startMillis);

            SPNSClockTime startTime = new SPNSClockTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            calendar.setTimeInMillis(endMillis);

            SPNSClockTime endTime = new SPNSClockTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            SPNSQuietTime quietTime = new SPNSQuietTime(startTime, endTime, timeZone);
            if (debug) Log.d("SPNS", String.format("Migrating quiet time: the device won't receive push messages from %s to %s.", startTime, endTime));

            // Overwrites the long values under the same keys with minute counts and stores the
            // zone ID.
            setQuietTime(quietTime);
            apply();
        }
    }

    /**
     * Placeholder type returned for every class the migration loader is asked to load; it carries
     * no data of its own, and its static fields pass the loader's findings back to
     * migratePreferencesFromParcel.
     */
    private static class SPNSMigrationParcelable implements Parcelable {

        // The class name the migration class loader was asked to load while reading the old parcel.
        @Nullable
        static String originalPushNotificationBuilderClassName;

        // The valid push notification builder class the original class name was mapped to, if any.
        @Nullable
        static Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass;

        /**
         * The Bundle finds this CREATOR on the class the loader returns and uses it to build each
         * value.
         */
        public static final Creator<SPNSMigrationParcelable> CREATOR = new Creator<SPNSMigrationParcelable>() {

            @Override
            @NonNull
            public SPNSMigrationParcelable createFromParcel(@NonNull Parcel in) {
                // Only a placeholder is needed, the class loader has already recorded the class name.
                return new SPNSMigrationParcelable();
            }

            @Override
            @NonNull
            public SPNSMigrationParcelable[] newArray(int size) {
                return new SPNSMigrationParcelable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // Only reading is supported; any attempt to parcel an instance fails.
            throw new UnsupportedOperationException("Writing is not supported.");
        }
    }

    /**
     * Points every class lookup made while reading the old Bundle at SPNSMigrationParcelable, and
     * records which builder class the requested name maps to.
     */
    private static class SPNSMigrationClassLoader extends ClassLoader {

        SPNSMigrationClassLoader() {
            // Parent lookups go through the loader that loaded PushNotificationBuilder, so classes
            // visible to it can be found by name.
            super(PushNotificationBuilder.class.getClassLoader());
        }

        @NonNull
        @Override
        protected Class<SPNSMigrationParcelable> loadClass(@NonNull String className, boolean resolve) {
            // Every requested name is recorded, so after unparcelling the field holds the most
            // recent one.
            SPNSMigrationParcelable.originalPushNotificationBuilderClassName = className;
            Class<?> foundClass;
            try {
                foundClass = super.loadClass(className, resolve);
            } catch (ClassNotFoundException e) {
                // Classes from the old package are looked up in the package of PushNotificationBuilder.
                String newImportBase = PushNotificationBuilder.class.getPackage().getName() + ".";
                // A name under the old package prefix is retried with the same simple name in
                // PushNotificationBuilder's package, e.g. the prefix plus Foo becomes that package
                // plus .Foo; any other unknown name gives null.
                if (className.startsWith("hu.bririlio.spns.android.gcm.")) {
                    String newClassName = newImportBase + className.substring("hu.bririlio.spns.android.gcm.".length());
                    try {
                        foundClass = super.loadClass(newClassName, false);
                    } catch (ClassNotFoundException e2) {
                        foundClass = null;
                    }
                } else {
                    foundClass = null;
                }
            }

            if (foundClass != null) {
                // Only non-abstract push notification builder classes are accepted.
                Class<? extends PushNotificationBuilder> trustedClass = validatePushNotificationBuilder(foundClass);
                if (trustedClass != null) {
                    SPNSMigrationParcelable.migratedPushNotificationBuilderClass = trustedClass;
                }
            }
            // Returned whether or not a builder was found, so the Bundle always builds the
            // placeholder for each such value.
            return SPNSMigrationParcelable.class;
        }
    }
}
