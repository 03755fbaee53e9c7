package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for retrieving tags from the SPNS cloud service.
 *
 */
class SPNSTagsRetrieverApiCall extends SPNSApiCall<Set<String>> {
		
	private static final String JSON_KEY_TAGS = "tags";
	
	@Override
	@NonNull
	protected String getName() {
    	return "Retrieve tags";
    }

	/**
	 * Creates an API call retrieving data from the SPNS cloud service.
	 * 
	 * @param context The Android context to use for API calls
	 * @param preferences The persistent storage
	 * @throws SPNSConfigurationException If a configuration error was detected
	 */
    public SPNSTagsRetrieverApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
		super(context, preferences);
	}

    @Override
    protected void buildUri(@NonNull Uri.Builder builder) {
    	super.buildUri(builder);
    	// The segment is appended after the base path set by the superclass, giving a path ending
    	// in "/tags".
    	builder.appendPath("tags");
    }

	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		return responseCode == 200;
	}

	/**
	 * This is a read-only call, so it neither sets nor clears the dirty data flag.
	 */
	@Override
	protected boolean shouldSetDirtyDataFlag() {
		return false;
	}

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
    	return false;
    }
    
    @Override
	@NonNull
	protected Set<String> getResultForSuccess(@NonNull String responseBody) throws JSONException {
    	final Set<String> tags = new HashSet<String>();
    	final JSONObject json = new JSONObject(responseBody);
    	// getJSONArray throws JSONException if the key is missing or not an array, so such a
    	// response fails the call.
    	final JSONArray tagsList = json.getJSONArray(JSON_KEY_TAGS);
    	if (tagsList != null && tagsList.length() > 0) {
    		for (int i = 0; i < tagsList.length(); i += 1) {
    			final String tag = tagsList.getString(i);
				// Duplicate tags in the response collapse into one entry.
				tags.add(tag); // Don't bother checking validity
    		}
    	}
    	// The result is read-only, so callers cannot change it.
    	return Collections.unmodifiableSet(tags);
	}
}
