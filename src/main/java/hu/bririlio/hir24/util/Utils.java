package hu.bririlio.hir24.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.ShadingTouchListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Utils for general uses.
 *
 */
public final class Utils {

    /**
     * The tag for logging.
     */
    private static final String TAG = Utils.makeTag(Utils.class);


    /**
     * Stream buffer size.
     */
    private static final int BUFFER_SIZE = 1024 * 32;

    /**
     * The HTML template for displaying option width, font settings.
     */
    public static final String HTML_TEMPLATE = "<!DOCTYPE html>"
            + "<html><head>%s<style type=\"text/css\">"
            + "@font-face { font-family: 'fontface'; "
            + "src: url('file:///android_asset/fonts/Roboto-Light.ttf'); }"
            + " body { font-family: 'fontface', serif; }" + "</style></head>" + "<body>%s</body></html>";

    /**
     * The CSS file for webview if user has got a network.
     */
    public static final String CSS_WITH_NET = "<meta name=\"viewport\" content=\"target-densitydpi=320dpi, "
            + "width=device-width, initial-scale=0.5\"/>"
            + "<link rel=\"stylesheet\" href="
            + "\"http://www.newsportal.example/Root/Skins/portal/styles/mobilapp/temp.css\"/>"
            + "<link rel=\"stylesheet\" href="
            + "\"http://www.newsportal.example/Root/Skins/portal/styles/mobilapp/danubius-video.css?v='\"/>";

    /**
     * The CSS file for webview if user has not got a network.
     */
    public static final String CSS_WITHOUT_NET = "<link rel=\"stylesheet\" "
            + "href=\"file:///android_asset/offline.css\"/>"
            + "<style type=\"text/css\">"
            + "body { margin-top:20px; margin-bottom:20px; margin-right:20px; margin-left:20px; }"
            + "</style>";

    /**
     * Millisecond for years (twelve 28-day months).
     */
    private static final double YEARS_IN_MILLIS = ((60 * 60 * 24 * 28 * 12) * 1E3);

    /**
     * Millisecond for months.
     */
    private static final double MONTH_IN_MILLIS = ((60 * 60 * 24 * 28) * 1E3);

    /**
     * Millisecond for weeks.
     */
    private static final double WEEKS_IN_MILLIS = ((60 * 60 * 24 * 7) * 1E3);

    /**
     * Millisecond for days.
     */
    private static final double DAYS_IN_MILLIS = ((60 * 60 * 24) * 1E3);

    /**
     * Millisecond for hours.
     */
    private static final double HOURS_IN_MILLIS = ((60 * 60) * 1E3);

    /**
     * Millisecond for minutes.
     */
    private static final double MINUTES_IN_MILLIS = (60 * 1E3);

    public static ShadingTouchListener touchListener;

    /**
     * The font for the whole application.
     */
    public static Typeface fontLight;

    /**
     * The italic font.
     */
    public static Typeface fontLightItalic;

    public static Typeface fontThin;

    public static Typeface fontMedium;

    /**
     * Utils should be not instantiated.
     */
    private Utils() {
    }

    /**
     * Construct log tag.
     * 
     * @param clazz The class
     * @return The tag for logging
     */
    public static String makeTag(final Class<?> clazz) {
        // For example, Utils.class gives "Hir24-Utils".
        return "Hir24-" + clazz.getSimpleName();
    }

    /**
     * Checks whether the device is online.
     *
     * @return true if the net is available
     */
    public static boolean isOnline() {
        final ConnectivityManager cm = (ConnectivityManager) StaticContextApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null for a network type the device lacks, hence the null checks
        // below.
        final NetworkInfo netWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo net3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Only Wi-Fi and mobile count. Any other connection type reports offline.
        return (netWifi != null && netWifi.isConnected()) || (net3g != null && net3g.isConnected());
    }

    /**
     * Reads cpu usage.
     * 
     * @return The cpu usage
     */
    public static float readCpuUsage() {
        float cpuUsed = 0;
        try {

            final RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            final String loadLine = reader.readLine();

            String[] toks = loadLine.split(" ");

            // Fields follow the /proc/stat "cpu" line, whose double space after "cpu" leaves an
            // empty token at index 1. So 2-4 are user, nice and system, 5 is idle, and 6-8 are
            // iowait, irq and softirq. Iowait counts as busy here.
            final long previousIdle = Long.parseLong(toks[5]);
            final long previousCpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                // This is the sampling window. Both readings must be far enough apart for the tick
                // counters to move.
                Thread.sleep(360);
            } catch (final Exception e) {
            }

            // Rewinding and reading again gets fresh counters from the same open file.
            reader.seek(0);
            final String loadLine2 = reader.readLine();
            reader.close();

            toks = loadLine2.split(" ");

            final long idle = Long.parseLong(toks[5]);
            final long cpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // The result is a fraction from 0 to 1, not a percent. For example, 30 busy ticks and
            // 70 idle ticks between samples give 30 / 100 = 0.3. If no ticks passed, this is float
            // 0/0, which is NaN.
            cpuUsed = (float) (cpu - previousCpu) / ((cpu + idle) - (previousCpu + previousIdle));

        } catch (final IOException ex) {
            ex.printStackTrace();
        }

        // Stays 0 when the file cannot be read.
        return cpuUsed;
    }

    /**
     * Transforms device independent points to pixels.
     *
     * @param dip The value to transform
     * @return The right pixel value
     */
    public static float getDipAsFloat(float dip) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, StaticContextApplication.getAppContext()
                .getResources().getDisplayMetrics());

    }

    public static float getSip(float sip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sip, StaticContextApplication.getAppContext()
                .getResources().getDisplayMetrics());
    }

    public static int getDipAsInt(float dip) {
        // Truncates toward zero, e.g. 2.25 px becomes 2.
        return (int) getDipAsFloat(dip);
    }

    public static int getSip(int sip) {
        return (int) getSip((float) sip);
    }

    /**
     * Returns a proper string from the given double value.
     *
     * @param number The given value
     * @return The right value
     */
    public static String getProperStringFromDouble(final double number) {

        String value = String.valueOf(number);

        // A comma-separated value is rejoined with a dot, e.g. "3,5" becomes "3.5". Anything
        // without a comma comes back unchanged.
        final String[] nums = value.split(",");

        if (nums.length != 0) {

            if (nums.length == 1) {
                value = nums[0];
            } else {
                value = nums[0] + "." + nums[1];
            }
        }

        return value;
    }

    /**
     * Sets the custom font.
     *
     * @param textview The TextView to set
     * @param typeface The font to use
     */
    public static void setTypeface(final TextView textview, final Typeface typeface) {
        // OR-ing keeps the flags already set on the view.
        textview.setPaintFlags(textview.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        textview.setTypeface(typeface);
    }

    /**
     * Copies data between two streams.
     *
     * @param input Incoming stream
     * @param output Outgoing stream
     * @throws IOException when reading or writing fails; the output may then hold a partial copy
     */
    public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        byte[] temp = new byte[BUFFER_SIZE];
        int readBytes;
        try {
            // read returns -1 only at end of stream. A 0-byte read writes nothing.
            while ((readBytes = input.read(temp, 0, BUFFER_SIZE)) > -1) {
                output.write(temp, 0, readBytes);
            }
            output.flush();
        } catch (final IOException ex) {
            // Errors are logged and passed on, so the caller does not take a partial copy for a
            // whole one. Neither stream is closed here; the caller owns both.
            Log.e(TAG, "Can not copy the incoming stream", ex);
            throw ex;
        }
    }

    /**
     * Closes the given input stream.
     *
     * @param stream The stream to close
     * @param errorMessage The error message
     */
    public static void closeInputStream(final InputStream stream, final String errorMessage) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                Log.e(TAG, errorMessage, e);
            }
        }
    }

    /**
     * Closes the given output stream.
     *
     * @param stream The stream to close
     * @param errorMessage The error message
     */
    public static void closeOutputStream(final OutputStream stream, final String errorMessage) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                Log.e(TAG, errorMessage, e);
            }
        }
    }

    /**
     * Returns application's current version name.
     *
     * @return The application's current version name or null on error
     */
    public static String getVersionName() {
        String versionName;
        try {
            final Context context = StaticContextApplication.getAppContext();

            final PackageManager pm = context.getPackageManager();
            final String packageName = context.getPackageName();
            final PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // Callers must handle null when the package lookup fails.
            versionName = null;
            Log.e(TAG, "Can not find the specified package", e);
        }

        return versionName;
    }

    /**
     * Safe compare method.
     *
     * @param x The first value
     * @param y The second value
     * @return The comparison
     */
    public static int compare(final int x, final int y) {
        // Comparing instead of returning x - y avoids int overflow. For example, Integer.MIN_VALUE
        // - 1 would wrap to a positive value.
        return (x == y) ? 0 : (x < y) ? -1 : 1;
    }

    /**
     * Removes the <p> tags from the beginning and the ending of the text.
     *
     * @param html The string to trim
     * @return The right, trimmed string
     */
    public static String trimHtml(final String html) {
        final boolean startsWith = html.startsWith("<p>");
        final boolean endsWith = html.endsWith("</p>");

        // Only one outer pair is removed, and only when present. "<p>" is 3 characters and "</p>"
        // is 4, e.g. "<p>Hi</p>" gives "Hi". The two tags cannot overlap, so end is never below
        // start. A null html throws.
        final int start = startsWith ? 3 : 0;
        final int end = html.length() - (endsWith ? 4 : 0);

        return html.substring(start, end);
    }

    /**
     * Reads data from a raw resource.
     *
     * @param resId The raw resource id
     * @return The data as a string
     */
    public static String readDataFromRaw(final int resId) {
        final Resources resources = StaticContextApplication.getStaticResources();
        final InputStream inputStream = resources.openRawResource(resId);
        final BufferedInputStream bis = new BufferedInputStream(inputStream);

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            int readBytes;
            while ((readBytes = bis.read(buf, 0, BUFFER_SIZE)) > -1) {
                byteArrayOutputStream.write(buf, 0, readBytes);
            }
            byteArrayOutputStream.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Decodes with the platform default charset. After a read error, this holds whatever was
        // read before the failure.
        final String data = new String(byteArrayOutputStream.toByteArray());

        // Closing the wrapped stream releases the resource; the buffered wrapper holds nothing
        // else.
        closeInputStream(inputStream, "Can not close thw RAW input stream");
        closeOutputStream(byteArrayOutputStream, "Can not close thw RAW output stream");

        return data;
    }

    public static int getMemoryClass() {
        final ActivityManager am = (ActivityManager) StaticContextApplication.getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    /**
     * TIMES and TIME_TEXT are parallel arrays, ordered largest unit first. Index i of one matches
     * index i of the other, so reorder or extend both together. A year here is 12 × 28 = 336 days
     * and a month is 28 days. Even the largest product, 29,030,400 seconds, fits in an int before
     * the double multiply.
     */
    public static final double[] TIMES = { YEARS_IN_MILLIS, MONTH_IN_MILLIS, WEEKS_IN_MILLIS, DAYS_IN_MILLIS,
            HOURS_IN_MILLIS, MINUTES_IN_MILLIS };

    public static final int[] TIME_TEXT = { R.string.timeYearsText, R.string.timeMonthsText, R.string.timeWeeksText,
            R.string.timeDaysText, R.string.timeHoursText, R.string.timeMinutesText };

}
