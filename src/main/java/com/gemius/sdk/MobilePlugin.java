/*
 * Runs as a background service that sends one HTTP GET hit with device details for each intent it
 * receives, to a host built from a configured prefix. onCreate attaches a preferences-backed
 * cookie store to the shared HTTP client, sets a user agent and reads the screen size, colour
 * depth, device ID and an installed package version once. onHandleIntent takes the server prefix,
 * identifier and optional extra parameters from the intent, or otherwise from preferences, and
 * passes them to doRequest, which builds the URL from those fields. The client lives as long as
 * the service and is shut down in onDestroy.
 */
package com.gemius.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the fields
 * filled in onCreate are read there without locking.
 */
public class MobilePlugin extends IntentService {
    private static String TAG = "GemiusMobilePlugin";
    private static String VERSION_2 = "2.0";

    /**
     * Serves as the default preferences file name, as the cookie store's preferences name, and as
     * the intent extra key that can name a different preferences file.
     */
    public static String SHARED_PREFS_NAME = "GemiusSharedPrefs";
    public static String COOKIESTRING = "GemiusCookieString";
    public static String IDENTIFIER = "GemiusIdentifier";
    public static String EXTRAPARAMS = "GemiusExtraParams";
    public static String SERVERPREFIX = "GemiusServerPrefix";

    /**
     * Appended to the server prefix to form the host, so prefix "xx" gives host "xx" followed by
     * this suffix.
     */
    private static String SERVERSUFFIX = ".hit.gemius.pl";

    //system parameters
    private int screenX;
    /**
     * These system values are filled once by getSystemProperties during onCreate and go into every
     * hit URL.
     */
    private int screenY;
    private int colordepth;
    private String uuid;
    private String flashVersion;

    /**
     * One client serves all requests, so cookies set by one hit travel with the next through the
     * store attached in onCreate.
     */
    private final DefaultHttpClient httpClient = new DefaultHttpClient();

    public MobilePlugin() {
        super(TAG); // Used to name the worker thread, important only for debugging.
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PersistentCookieStore.setCookiesPreferencesName(SHARED_PREFS_NAME);
        final PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        // The store is attached before any request is made, so every hit sends and saves its
        // cookies through it.
        httpClient.setCookieStore(myCookieStore);

        Log.i(TAG, "Using version " + VERSION_2 + " of GemiusMobilePlugin");
        // Must run before any intent is handled, because doRequest reads the fields it fills.
        getSystemProperties();

        // Built from the OS release, device model and build display string, e.g. "MobilePlugin
        // (Linux; U; Android 4.4; ModelX; BuildY)".
        String userAgent = "MobilePlugin (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + Build.DISPLAY + ")";
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    /**
     * Gather the system properties.
     **/
    private void getSystemProperties() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Pixel size of the default display at service creation; because this runs once, a later
        // rotation is not reflected until the service is created again.
        screenX = display.getWidth();
        screenY = display.getHeight();
        PixelFormat tmpPixelFormat = new PixelFormat();
        // Fills the temporary object from the display's pixel format; only bitsPerPixel is kept,
        // e.g. 32 for RGBA_8888.
        PixelFormat.getPixelFormatInfo(display.getPixelFormat(), tmpPixelFormat);
        colordepth = tmpPixelFormat.bitsPerPixel;
        // Sent as the sarg parameter of each hit.
        uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Known ANDROID_ID value shared by many devices.
        if("9774d56d682e549c".equals(uuid)){
            Log.w(TAG, "This device is using duplicated ANDROID_ID");
        }

        // "-" marks "not found"; the second lookup runs only while it is still set, so when both
        // packages are installed the first one's version wins and the result stays "-" if neither
        // is.
        flashVersion = "-";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.adobe.flashplayer", 0);
            flashVersion = pi.versionName;
        } catch (NameNotFoundException e) { // ignore
        }
        if ("-".equals(flashVersion)) {
            try {
                PackageInfo pi = pm.getPackageInfo("com.htc.flashliteplugin", 0);
                // The prefix tells the second package's version apart from the first's in the fv
                // parameter.
                flashVersion = "Flashlite " + pi.versionName;
            } catch (NameNotFoundException e) { // ignore
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connections held by the client that every request in this service used.
        httpClient.getConnectionManager().shutdown();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent may point at another preferences file; without that extra the default name is
        // used.
        String appPrefsName = intent.getStringExtra(SHARED_PREFS_NAME);
        if (appPrefsName == null)
            appPrefsName = SHARED_PREFS_NAME;
        SharedPreferences prefs = getSharedPreferences(appPrefsName, MODE_PRIVATE);

        // try to load from intent
        String serverPrefix = null;
        // For the prefix, identifier and extra parameters alike, an intent extra takes precedence
        // over the stored preference.
        if (intent.getStringExtra(SERVERPREFIX) != null) {
            serverPrefix = intent.getStringExtra(SERVERPREFIX);
        } else {
            serverPrefix = prefs.getString(SERVERPREFIX, null);
        }
        // The prefix and identifier are both required; if either is missing the intent is dropped
        // with only a log entry.
        if (serverPrefix == null) {
            Log.e(TAG, "No SERVERPREFIX in preferences or intent. No request made.");
            return;
        }

        // try to load from intent
        String identifier = null;
        if (intent.getStringExtra(IDENTIFIER) != null) {
            identifier = intent.getStringExtra(IDENTIFIER);
        } else {
            identifier = prefs.getString(IDENTIFIER, null);
        }
        if (identifier == null) {
            Log.e(TAG, "No IDENTIFIER in preferences or intent. No request made.");
            return;
        }

        // try to load from intent
        String extraParams = null;
        if (intent.getStringExtra(EXTRAPARAMS) != null) {
            extraParams = intent.getStringExtra(EXTRAPARAMS);
        } else {
            extraParams = prefs.getString(EXTRAPARAMS, null);
        }
        // An empty string from either source counts as absent, so no extra parameter is added to
        // the URL.
        if ("".equals(extraParams)) extraParams = null;

        // The outcome is only logged; a failed hit is not retried or stored.
        if (doRequest(serverPrefix, identifier, extraParams)) {
            Log.i(TAG, "Request for '" + identifier + "' succeeded.");
        } else {
            Log.w(TAG, "Request for '" + identifier + "' failed.");
        }
    }

    /**
     * Returns true only when a response with an entity arrives and its status is 200, 301 or 302;
     * any other status, a missing entity or status line, or a protocol or I/O error gives false.
     */
    private boolean doRequest(String serverPrefix, String identifier, String extraParams) {
        boolean succeeded = false;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://").append(serverPrefix).append(SERVERSUFFIX);
        urlBuilder.append("/redot.gif");
        // Example: identifier "abc", a 480x800 screen, 32-bit colour and no package found give the
        // query "?l=60&id=abc&sarg=<device id>&screen=480x800&col=32&fv=-"; only fv and extra pass
        // through URLEncoder, and the other values are inserted as given.
        urlBuilder.append( "?l=60&id=").append(identifier).append("&sarg=").append(uuid);
        urlBuilder.append("&screen=").append(screenX).append("x").append(screenY).append("&col=").append(colordepth);
        urlBuilder.append("&fv=").append(URLEncoder.encode(flashVersion));
        if (extraParams != null) {
            urlBuilder.append("&extra=").append( URLEncoder.encode(extraParams) );
        }

        HttpGet request = new HttpGet(urlBuilder.toString());
        try {
            HttpResponse response = httpClient.execute(request);

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity == null) {
                Log.e(TAG,"HttpEntity is null");
            } else {
                // Closes the connection.
                httpEntity.consumeContent();

                // The body is consumed before the status is checked, so the connection is released
                // even when the status is later judged a failure.
                StatusLine statusline =  response.getStatusLine();
                if (statusline == null) {
                    Log.e(TAG, "Status line for http response has not yet been set");
                } else {
                    switch (statusline.getStatusCode()) {
                        case HttpStatus.SC_OK:
                            succeeded = true;
                            break;
                        case HttpStatus.SC_MOVED_PERMANENTLY:
                        case HttpStatus.SC_MOVED_TEMPORARILY:
                            succeeded = true;
                            // Redirects also count as success:
                            // 301 Moved Permanently
                            // 302 Moved Temporarily
                            break;
                        default:
                            // Unknown response:
                            Log.w(TAG, "Unknown status response("+ statusline.getStatusCode()  +"): " + response.getStatusLine().getReasonPhrase());
                            break;
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // Errors are logged and leave the result false instead of propagating, so
            // onHandleIntent always gets a boolean back.
            Log.e(TAG,"Error during request: ", e);
        } catch (IOException e) {
            Log.e(TAG,"Error during request: ", e);
        }
        return succeeded;
    }

    /**
     * Returns the same constant that onCreate logs.
     */
    public String getVersion() {
        return VERSION_2;
    }
}
