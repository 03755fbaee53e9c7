/*
 * Keeps one private SharedPreferences file for its subclasses. Reads go straight to the file,
 * while every put and remove goes into one shared editor that is created on demand and written out
 * only by apply(). Until apply() runs, reads still return the previously stored values. String
 * sets are stored natively from Honeycomb on; on older releases they are stored as Java-serialized
 * objects, Base64-encoded into a string. A value that cannot be decoded is logged and replaced by
 * the caller's default.
 */
package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Private superclass of the preference storage.
 */
abstract class SPNSBasePreferences {

	/**
	 * Opened once in the constructor in private mode and shared by every getter.
	 */
	@NonNull
	private final SharedPreferences sharedPreferences;

	/**
	 * Holds the pending edits of the current batch; null when nothing is pending, set by
	 * getEditor() and cleared by apply().
	 */
	@Nullable
	private SharedPreferences.Editor editor;

	SPNSBasePreferences(@NonNull Context context, @NonNull String preferenceFileName) {
		this.sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
	}

// -------------------------------------------------- Preference storage -------------------------------------------------- //

	@SuppressLint("CommitPrefEdits")
	@NonNull
	private synchronized SharedPreferences.Editor getEditor() {
        // Reusing one editor lets several put and remove calls land in a single write when apply()
        // runs.
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

	/**
	 * Flushes the batch: apply() writes asynchronously, while commit() on older releases blocks.
	 * Clearing the field makes the next put start a new batch, and a call with no pending edits
	 * does nothing.
	 */
	synchronized void apply() {
        if (editor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
            editor = null;
        }
    }

	/**
	 * Checks the stored file, so a key passed to remove() still counts as set until apply() runs.
	 */
	boolean isSet(@NonNull String key) {
		return sharedPreferences.contains(key);
	}
	
	void remove(@NonNull String key) {
		getEditor().remove(key);
	}

	void putBoolean(@NonNull String key, boolean value) {
		getEditor().putBoolean(key, value);
	}

	boolean getBoolean(@NonNull String key, boolean defaultValue) {
		return sharedPreferences.getBoolean(key, defaultValue);
	}
	
	void putInt(@NonNull String key, int value) {
		getEditor().putInt(key, value);
	}

	int getInt(@NonNull String key, int defaultValue) {
		return sharedPreferences.getInt(key, defaultValue);
	}
	
	void putLong(@NonNull String key, long value) {
		getEditor().putLong(key, value);
	}

	long getLong(@NonNull String key, long defaultValue) {
		return sharedPreferences.getLong(key, defaultValue);
	}
	
	void putString(@NonNull String key, @Nullable String value) {
		getEditor().putString(key, value);
	}

	@Nullable
	String getString(@NonNull String key, @Nullable String defaultValue) {
		return sharedPreferences.getString(key, defaultValue);
	}

    /**
     * Below Honeycomb the set is copied into a HashSet and stored as a serialized string under the
     * same key; the checked IOException is rethrown unchecked.
     */
    void putStringSet(@NonNull String key, @Nullable Set<String> value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getEditor().putStringSet(key, value);
        } else {
            HashSet<String> copy = new HashSet<String>(value);
            try {
                putSerializable(key, copy);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    @Nullable
    Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defaultValue) {
        // A key written by the serialized fallback holds a String, so the native read throws
        // ClassCastException and control falls through to decoding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                return sharedPreferences.getStringSet(key, defaultValue);
            } catch (ClassCastException e) {
                // Fall back to the serialized representation.
            }
        }
        Serializable serialized = getSerializable(key, null);
        if (serialized == null) {
            return defaultValue;
        } else if (serialized instanceof Set) {
            Set<?> set = (Set<?>) serialized;
            // Every element is checked before the unchecked cast; for example, a stored set
            // holding an Integer yields defaultValue instead of a mistyped set.
            for (Object item : set) {
                if (!(item instanceof String)) {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.w("SPNS",
                                String.format("The Set stored for key %s contains items other than String: %s encountered.",
                                        key, item.getClass().getName()));
                    }
                    return defaultValue;
                }
            }
            @SuppressWarnings({ "unchecked", "UnnecessaryLocalVariable" })
            Set<String> result = (Set<String>) set;
            return result;
        } else {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", String.format("The data stored for key %s is not a Set: %s encountered.",
                        key, serialized.getClass().getName()));
            }
            return defaultValue;
        }
    }

    /**
     * Objects are written through ObjectOutputStream, then Base64, into a byte buffer. Closing the
     * object stream and then the Base64 stream flushes the final bytes and padding, so the buffer
     * is read only after both inner finally blocks.
     */
    void putSerializable(@NonNull String key, @Nullable Serializable value) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            Base64OutputStream base64Stream = new Base64OutputStream(byteStream, Base64.DEFAULT);
            try {
                ObjectOutputStream objectStream = new ObjectOutputStream(base64Stream);
                try {
                    objectStream.writeObject(value);
                } finally {
                    closeStream(objectStream);
                }
            } finally {
                closeStream(base64Stream);
            }
            // Base64 output is ASCII text, so it converts directly to a String for storage.
            String serialized = new String(byteStream.toByteArray());
            putString(key, serialized);
        } finally {
            closeStream(byteStream);
        }
    }

    @Nullable
    Serializable getSerializable(@NonNull String key, @Nullable Serializable defaultValue) {
        // Reverses putSerializable: stored string, bytes, Base64 decoding, object. A missing key
        // returns the default.
        String serialized = getString(key, null);
        if (serialized == null) {
            return defaultValue;
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(serialized.getBytes());
        try {
            Base64InputStream base64Stream = new Base64InputStream(byteStream, Base64.DEFAULT);
            try {
                ObjectInputStream objectStream = new ObjectInputStream(base64Stream);
                try {
                    Object obj = objectStream.readObject();
                    // A stored null fails this check, so it also yields defaultValue.
                    if (obj instanceof Serializable) {
                        Serializable ser = (Serializable) obj;
                        return ser;
                    } else {
                        return defaultValue;
                    }
                } finally {
                    closeStream(objectStream);
                }
            } finally {
                closeStream(base64Stream);
            }
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to read serialized preferences item.", e);
            }
            return defaultValue;
        } catch (ClassNotFoundException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to read serialized preferences item.", e);
            }
            return defaultValue;
        } finally {
            closeStream(byteStream);
        }
    }

    /**
     * Close failures are only logged, so cleanup in the finally blocks never replaces the result
     * or the exception of the enclosing code.
     */
    private void closeStream(@NonNull Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // Only logged, we're done with the stream anyway.
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to close stream when reading or writing preferences.");
            }
        }
    }

}
