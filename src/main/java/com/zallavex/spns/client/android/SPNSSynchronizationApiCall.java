package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for synchronization with the SPNS cloud service.
 *
 */
class SPNSSynchronizationApiCall extends SPNSApiCall<Void> {

	private static final String JSON_KEY_TAGS = "tags";
	private static final String JSON_KEY_QUIET_TIME = "quiettime";
	private static final String JSON_KEY_QUIET_TIME_START = "start";
	private static final String JSON_KEY_QUIET_TIME_END = "end";
	private static final String JSON_KEY_QUIET_TIME_ZONE = "tz";
	
    /**
     * Hours and minutes are zero-padded to two digits, so 7 h 5 min is sent as "07:05".
     */
    private static final String TIME_FORMAT = "%02d:%02d";
    
	@Override
    @NonNull
	protected String getName() {
    	return "Registration";
    }
	
	/**
	 * Creates an API call to synchronize the client data with the SPNS cloud
	 * service.
	 * 
	 * @param context The Android context that will be used to persist any
	 *            received data
	 * @param preferences The persistent storage that will be used to persist
	 *            any received data
	 * @throws SPNSConfigurationException If a configuration error was detected
	 */
	SPNSSynchronizationApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
    	super(context, preferences);
    }
    
    @Override
    @NonNull
    protected String getRequestMethod() {
    	return "PUT";
    }
    
    @Override
    @NonNull
    protected String getPostBody() throws JSONException {
    	final JSONObject requestBody = new JSONObject();
		final SPNSPreferences preferences = getPreferences();
		
		// Pack the tags, if any
		if (preferences.getTags().size() > 0) {
			requestBody.put(JSON_KEY_TAGS, new JSONArray(preferences.getTags()));
		}
		
		// Pack the quiet time, if set
		final SPNSQuietTime quietTime = preferences.getQuietTime();
		if (quietTime != null) {
			final JSONObject quietTimeBody = new JSONObject();
			
			// The start and end times
			quietTimeBody.put(JSON_KEY_QUIET_TIME_START, formatTime(quietTime.getStart()));
			quietTimeBody.put(JSON_KEY_QUIET_TIME_END, formatTime(quietTime.getEnd()));

			requestBody.put(JSON_KEY_QUIET_TIME, quietTimeBody);
			// The time zone goes at the top level of the request, next to the quiet time object
			// rather than inside it.
			requestBody.put(JSON_KEY_QUIET_TIME_ZONE, quietTime.getTimeZone().getID());
		}
		
		return requestBody.toString();
    }
    
    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
    	// Both 200 and 201 count as success for the PUT.
    	return responseCode == 200 || responseCode == 201;
    }
    
    /**
     * This call changes server state, so it sets the dirty data flag and clears it on success. The
     * read-only tags retrieval does neither.
     */
    @Override
    protected boolean shouldSetDirtyDataFlag() {
    	return true;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
    	return true;
    }
    
    private static String formatTime(@NonNull SPNSClockTime time) {
        return String.format(Locale.US, TIME_FORMAT, time.getHours(), time.getMinutes());
    }
}
