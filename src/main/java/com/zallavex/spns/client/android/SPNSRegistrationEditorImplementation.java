package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The implementation for push notifications registration editor used by the client.
 *
 */
class SPNSRegistrationEditorImplementation implements SPNSRegistrationEditor {
    
    // The SPNS engine
    @NonNull
    private final SPNSEngine engine;
    
    // The Android context
    @NonNull
    private final Context context;
    
    // The SPNS preferences
    @NonNull
    private final SPNSPreferences preferences;
    
    // Whether push notifications are enabled or are disabled
    @Nullable
    private Boolean pushEnabled;
    
    // The set of tags to set
    @Nullable
    private Set<String> tagsToSet;

    // The tags to add
    @NonNull
    private final Set<String> tagsToAdd = new HashSet<>();
    
    // The tags to remove
    @NonNull
    private final Set<String> tagsToRemove = new HashSet<>();
    
    // Whether quiet time is enabled or is disabled
    @Nullable
    private Boolean quietTimeEnabled;
    
    // The daily recurring quiet time interval
    @Nullable
    private SPNSQuietTime quietTimeInterval;
    
    /**
	 * Creates the registration editor.
	 * 
	 * @param engine The SPNS engine
	 */
    SPNSRegistrationEditorImplementation(@NonNull SPNSEngine engine) {
        super();
        this.engine = engine;
        preferences = engine.getPreferences();
        context = engine.getContext();
    }

    /**
	 * Enables the push notifications.
	 * 
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation enablePush() {
        pushEnabled = true;
        return this;
    }

	/**
	 * Disables the push notifications.
	 * 
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation disablePush() {
        pushEnabled = false;
        return this;
    }

	/**
	 * Adds a push notifications tag.
	 * 
	 * @param tag The tag
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation addTag(@Nullable String tag) {
        if (tag == null) {
            warn("The tag is null, not adding");
        } else {
        	// Adding cancels a pending removal of the same tag, so the last call wins. For
        	// example, removeTag("a") then addTag("a") results in "a" being added.
        	if (tagsToRemove.contains(tag)) {
        		tagsToRemove.remove(tag);
        	}
        	tagsToAdd.add(tag);
        }
        return this;
    }
    
	/**
	 * Removes a push notifications tag.
	 * 
	 * @param tag The tag
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation removeTag(@Nullable String tag) {
        if (tag == null) {
            warn("The tag is null, not removing");
        } else {
        	// Removing cancels a pending addition of the same tag, so a tag is never in both sets.
        	if (tagsToAdd.contains(tag)) {
        		tagsToAdd.remove(tag);
        	}
        	tagsToRemove.add(tag);
        }        
        return this;
    }
    
	/**
	 * Sets the push notifications tags.
	 * <p>
	 * Overrides any existing tags for this device, ignoring any previously
	 * added or removed.
	 * </p>
	 * 
	 * @param tags The set of tags
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation setTags(@Nullable Set<String> tags) {
        if (tags == null) {
            warn("The tags argument is null, not replacing");
        } else {
        	// Earlier adds and removes are dropped. Later addTag and removeTag calls still apply
        	// on top of the new set.
        	tagsToAdd.clear();
        	tagsToRemove.clear();
            // A copy is taken, so later changes to the caller's set do not affect this editor.
            tagsToSet = new HashSet<>(tags);
        }        
        return this;
    }

	/**
	 * Enables the daily recurring quiet time.
	 * 
	 * @param quietTime The daily recurring quiet time specification
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation enableQuietTime(@Nullable SPNSQuietTime quietTime) {
        // A null argument leaves any earlier enable or disable choice in place.
        if (quietTime == null) {
            warn("The quiet time argument is null, not enabling quiet time");
        } else {
            quietTimeEnabled = true;
            quietTimeInterval = quietTime;
        }        
        return this;
    }

	/**
	 * Disables the daily recurring quiet time.
	 * 
	 * @return This registration editor
	 */
	@Override
    @NonNull
    public SPNSRegistrationEditorImplementation disableQuietTime() {
        quietTimeEnabled = false;
        // Disabling also forgets the interval, so a later commit cannot store it.
        quietTimeInterval = null;
        return this;
    }

	/**
	 * Commits the changes to the registration.
	 */
	@Override
	public void commit() {
		commit(null);
	}
	
	/**
	 * Commits the changes to the registration.
	 * <p>
	 * The changes are persisted and a synchronization task is handed to the
	 * engine. A {@code null} listener is supported.
	 * </p>
	 * 
	 * @param listener The task listener to be called about the task execution
	 *            status and errors, if any
	 */
	@Override
	public void commit(@Nullable SPNSTaskListener listener) {
		// Locking on the shared preferences keeps each commit's read-modify-write atomic against
		// other commits on the same preferences object. The values read first are the state the
		// synchronization task compares against.
		synchronized (preferences) {
			// These must be read before any setter below runs, otherwise the task would receive
			// the new values as the old ones.
			final boolean oldPushEnabled = preferences.isPushEnabled();
			final Set<String> oldTags = preferences.getTags();
			final SPNSQuietTime oldQuietTime = preferences.getQuietTime();
			
			// Null means this editor never touched push, so the stored value is kept.
			if (pushEnabled != null) {
				debug("Persisting change: ", pushEnabled ? "enabling push" : "disabling push");
				preferences.setPushEnabled(pushEnabled);
			}
			
			Set<String> tags;
			// The replacement set comes first and pending additions and removals are applied on
			// top of it. A tag is never in both pending sets, so the order of those two steps does
			// not change the result.
			if (tagsToSet != null) {
				debug("Persisting change: ", "setting tags", tagsToSet);
				tags = tagsToSet;
			} else {
				// No replacement set; start from the stored set
				tags = new HashSet<>(preferences.getTags());
			}
			
			if (!tagsToAdd.isEmpty()) {
				debug("Persisting change: ", "adding tags", tagsToAdd);
				tags.addAll(tagsToAdd);
			}
			
			if (!tagsToRemove.isEmpty()) {
				debug("Persisting change: ", "removing tags", tagsToRemove);
				tags.removeAll(tagsToRemove);
			}
			
			// The set of tags was changed or is unchanged - persist it now.
			preferences.setTags(tags);
			
			if (quietTimeEnabled != null) {
	            if (quietTimeEnabled) {
	            	// enableQuietTime always sets both fields together, so this only guards
	            	// against an interval that was never set.
	            	if (quietTimeInterval != null) {
		            	debug("Persisting change: ", "setting quiet time");
		                preferences.setQuietTime(quietTimeInterval);	            		
	            	}
	            } else {
	            	debug("Persisting change: ", "disabling quiet time");
	                preferences.disableQuietTime();
	            }
	        }
			
			// The task receives the pre-commit values so the server side can be brought in line
			// with the change.
			final SPNSBackgroundTask<?> apiCall = new SPNSSynchronizationOfChangeTask(context, preferences, oldPushEnabled, oldTags, oldQuietTime);
			engine.executeTask(apiCall, listener);
		}
	}
    
    private static void warn(@NonNull String text) {
        if (SPNSLog.LOG_ENABLED) {
            Log.w("SPNS", text);
        }
    }
    
    private static void debug(@NonNull String prefix, @NonNull String text, @Nullable Collection<String> items) {
        if (SPNSLog.LOG_ENABLED) {
            final StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(text);
            // For a null or empty collection only the prefix and text are logged, with no trailing
            // colon.
            if (items != null && !items.isEmpty()) {
                sb.append(": ");
                final Iterator<String> iter = items.iterator();
                sb.append(iter.next());
                while (iter.hasNext()) {
                    sb.append(", ");
                    sb.append(iter.next());
                }
            }
            Log.d("SPNS", sb.toString());            
        }
    }
    
    private static void debug(@NonNull String prefix, @NonNull String text) {
        debug(prefix, text, null);
    }
}
