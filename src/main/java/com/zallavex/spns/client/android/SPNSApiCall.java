/*
 * Template for one authenticated JSON request to the SPNS REST API, run as a background task.
 * call() fixes the order: remember and possibly raise the dirty-data flag, check connectivity,
 * then build the URL from the base URI plus the buildUri path. It then configures the connection,
 * writes any body, checks the status code, reads the response and turns it into a result.
 * Subclasses change the package-private hooks for path, method, body, accepted codes, dirty-flag
 * policy and result parsing. The flag is restored or cleared only after the whole exchange
 * succeeds.
 */
package com.zallavex.spns.client.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

abstract class SPNSApiCall<ResultType> extends SPNSBackgroundTask<ResultType> {
    /**
     * Shared by the request writer and the response reader so both sides use UTF-8.
     */
    private static final Charset charset = Charset.forName("UTF-8");
    private static final int bufferSize = 8192;
    /**
     * Read once at construction from preferences and sent on every request as the Basic
     * authentication password.
     */
    private final String secret;

    SPNSApiCall(@NonNull Context applicationContext, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
        super(applicationContext, preferences);
        this.secret = preferences.getSPNSSecret();
    }

    @Override
    @Nullable
    public final ResultType call() throws SPNSCommunicationException {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Performing the %s API call", this.getName()));
        }

        SPNSPreferences preferences = this.getPreferences();
        // Captured before setDirtyDataFlag runs, so that after success resetDirtyDataFlag can put
        // back the value that was there before this call.
        boolean initialDirtyDataFlag = preferences.hasDirtyData();
        // Raised before any network work. A call that fails at any later step therefore leaves the
        // flag set, if the subclass opts in.
        this.setDirtyDataFlag();
        this.checkNetworkConnection();
        HttpURLConnection connection;
        // getUrl can throw IllegalStateException when no registration ID is stored. The
        // RuntimeException branch wraps that into SPNSCommunicationException like an I/O failure.
        try {
            Uri uri = this.getUrl();
            connection = this.setupConnection(uri);
        } catch (IOException | RuntimeException exception) {
            throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", exception);
        }

        ResultType result;
        // Any failure in writing, status check, reading or parsing skips resetDirtyDataFlag, so
        // the raised flag survives the error.
        try {
            this.sendRequestBody(connection);
            this.validateResponseCode(connection);
            String responseBody = this.getResponseBody(connection);
            result = this.processResultForSuccess(responseBody);
            this.resetDirtyDataFlag(initialDirtyDataFlag);
        } catch (Exception exception) {
            throw new SPNSCommunicationException("Error while performing SPNS API call.", exception);
        } finally {
            // Runs on both the success and the failure path, so the connection is released even
            // when the exception is rethrown.
            connection.disconnect();
        }

        // The result is null unless getResultForSuccess returns a value.
        return result;
    }

    @NonNull
    Uri getUrl() {
        Uri baseUri = this.getBaseUri();
        Uri.Builder builder = baseUri.buildUpon();
        this.buildUri(builder);
        Uri uri = builder.build();
        return uri;
    }

    @NonNull
    Uri getBaseUri() {
        String baseUrl = "https://spns-api.example/api/";
        Uri uri = Uri.parse(baseUrl);
        return uri;
    }

    /**
     * Overrides can append other segments or query parameters. This default needs a stored
     * registration ID and throws otherwise.
     */
    void buildUri(@NonNull Uri.Builder builder) {
        builder.appendPath("apids");
        String registrationId = this.getRegistrationId();
        builder.appendPath(registrationId);
    }

    @NonNull
    String getRegistrationId() {
        SPNSPreferences preferences = this.getPreferences();
        String registrationId = preferences.getRegistrationId();
        // Null and empty IDs are both rejected, so the URL never ends with an empty path segment.
        if (registrationId != null && registrationId.length() != 0) {
            return registrationId;
        } else {
            throw new IllegalStateException("The registration ID is not available.");
        }
    }

    @NonNull
    String getRequestMethod() {
        return "GET";
    }

    @Nullable
    String getPostBody() throws Exception {
        return null;
    }

    boolean isResponseCodeAcceptable(int responseCode) {
        // Accepts only the 2xx range. For example, 204 passes, while 304 or 401 makes
        // validateResponseCode throw.
        boolean isResponseOk = responseCode >= 200 && responseCode < 300;
        return isResponseOk;
    }

    /**
     * Default policy: mark data dirty before every call.
     */
    boolean shouldSetDirtyDataFlag() {
        return true;
    }

    /**
     * Default policy: on success, restore the earlier flag value instead of forcing it to false.
     */
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Nullable
    ResultType getResultForSuccess(@NonNull String responseBody) throws Exception {
        return null;
    }

    @NonNull
    protected abstract String getName();

    private void checkNetworkConnection() throws SPNSCommunicationException {
        Context context = this.getContext();
        // Connectivity is verified only when ACCESS_NETWORK_STATE is granted. Without it, the call
        // goes ahead unchecked and only logs.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                throw new SPNSCommunicationException("No active network connection, not performing the API call");
            }
        } else if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Cannot check network connection, the %s permission is not granted", Manifest.permission.ACCESS_NETWORK_STATE));
        }

    }

    @NonNull
    private HttpURLConnection setupConnection(@NonNull Uri uri) throws IOException {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Setting up HTTP connection for the SPNS API request at %s", uri));
        }

        URL urlObject;
        try {
            urlObject = new URL(uri.toString());
        } catch (MalformedURLException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to build SPNS API URL", exception);
            }

            throw exception;
        }

        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) urlObject.openConnection();
        } catch (IOException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to open connection for the SPNS API request", exception);
            }

            throw exception;
        }

        try {
            String requestMethod = this.getRequestMethod();
            connection.setRequestMethod(requestMethod);
        } catch (ProtocolException | RuntimeException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to set SPNS API request method", exception);
            }

            throw exception;
        }

        // Basic authentication with the fixed user name "secret" and the SPNS secret as the
        // password, in standard base64 as Basic authentication requires.
        String credentials = "secret:" + this.secret;
        // NO_WRAP keeps the encoded value on one line, because an embedded newline would corrupt
        // the header.
        String base64 = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        String secretKeyValue = "Basic " + base64;
        connection.setRequestProperty("Authorization", secretKeyValue);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private void sendRequestBody(@NonNull HttpURLConnection connection) throws Exception {
        String postBody;
        try {
            postBody = this.getPostBody();
        } catch (Exception exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to build SPNS API request body", exception);
            }

            throw exception;
        }

        if (postBody != null && postBody.length() > 0) {
            try {
                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", String.format("Setting the HTTP request body: %s", postBody));
                }

                // Output is enabled only when there is a body, so bodiless requests open no output
                // stream.
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, charset);
                BufferedWriter writer = new BufferedWriter(outputStreamWriter, bufferSize);
                writer.write(postBody);
                // The BufferedWriter holds up to 8192 chars. Without this flush, the body might
                // not reach the connection before the response is requested.
                writer.flush();
            } catch (IOException exception) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", "Failed to send POST data", exception);
                }

                throw exception;
            }
        }

    }

    @NonNull
    private String getResponseBody(@NonNull HttpURLConnection connection) throws IOException {
        String result;
        try {
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
            BufferedReader reader = new BufferedReader(inputStreamReader, bufferSize);
            CharBuffer buffer = CharBuffer.allocate(bufferSize);
            StringBuilder builder = new StringBuilder();

            // Each read fills the buffer, and flip limits it to the chars just read so append
            // copies only those. clear then readies the buffer for the next chunk, until read
            // returns -1 at end of stream.
            while (reader.read(buffer) != -1) {
                ((Buffer) buffer).flip();
                builder.append(buffer);
                ((Buffer) buffer).clear();
            }

            String responseBody = builder.toString();
            if (SPNSLog.LOG_ENABLED && responseBody.length() > 0) {
                Log.d("SPNS", String.format("Received response body: %s", responseBody));
            }

            result = responseBody;
        } catch (IOException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to read API response", exception);
            }

            throw exception;
        }

        return result;
    }

    private void validateResponseCode(@NonNull HttpURLConnection connection) throws SPNSCommunicationException, IOException {
        int responseCode = connection.getResponseCode();
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("The HTTP response code is: %d", responseCode));
        }

        if (!this.isResponseCodeAcceptable(responseCode)) {
            String message = String.format("Invalid HTTP response code: %d", responseCode);
            throw new SPNSCommunicationException(message);
        }
    }

    private void setDirtyDataFlag() {
        SPNSPreferences preferences = this.getPreferences();
        if (this.shouldSetDirtyDataFlag()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Setting the dirty data flag");
            }

            preferences.setDirtyData(true);
        }

    }

    /**
     * Example: with the default hooks and an initial flag of false, call() sets it true and
     * success writes false back. A subclass that clears on success always ends with false.
     */
    private void resetDirtyDataFlag(boolean initialDirtyDataFlag) {
        SPNSPreferences preferences = this.getPreferences();
        if (this.shouldClearDirtyDataFlagOnSuccess()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Clearing the dirty data flag");
            }

            preferences.setDirtyData(false);
        } else {
            // The message is logged only when setDirtyDataFlag actually changed the flag, though
            // the stored value is rewritten either way.
            if (SPNSLog.LOG_ENABLED && this.shouldSetDirtyDataFlag()) {
                Log.d("SPNS", String.format("Resetting the dirty data flag: %b", initialDirtyDataFlag));
            }

            preferences.setDirtyData(initialDirtyDataFlag);
        }

    }

    @Nullable
    private ResultType processResultForSuccess(@NonNull String responseBody) throws Exception {
        ResultType result;
        try {
            result = this.getResultForSuccess(responseBody);
        } catch (Exception exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to produce result for successful API call", exception);
            }

            throw exception;
        }

        return result;
    }
}
