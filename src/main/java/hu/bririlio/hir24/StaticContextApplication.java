/*
 * Application subclass that exposes itself and its resources through static getters and keeps a
 * stack of live activities. On startup it initialises push messaging, tagging, the shared touch
 * listener, a forced Hungarian locale, typefaces and the global image loader, then resolves which
 * app variant is running from its name string. The static getters depend on the constructor having
 * stored the instance; AbstractAdapter and PreferencesHandler reach the image loader and context
 * this way.
 */
package hu.bririlio.hir24;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import hu.bririlio.hir24.net.spns.SpnsManager;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.ui.ShadingTouchListener;
import hu.bririlio.hir24.util.TypefaceUtils;
import hu.bririlio.hir24.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StaticContextApplication extends Application
{
    //region Constants

    private final static String LANGUAGE = "hu";
    private final static String COUNTRY = "HU";

    //endregion Constants

    //region Variables

    private static Application sInstance;
    /**
     * Used as a stack: the most recently added activity is treated as current.
     */
    private static List<Activity> sActivityContextList = new ArrayList<>();
    /**
     * Assigned at the end of onCreate, so it is null until then.
     */
    public static VERSION APP_VERSION;

    //endregion Variables

    //region Methods


    public static Context getAppContext()
    {
        return sInstance;
    }

    public static Resources getStaticResources()
    {
        return sInstance.getResources();
    }

    public static Locale getStaticLocale()
    {
        Resources resources = getStaticResources();
        Configuration config = resources.getConfiguration();

        return config.locale;
    }

    public static String getStaticString(int resourceId)
    {
        return sInstance.getString(resourceId);
    }

    public static String[] getStaticArray(int resourceId)
    {
        return sInstance == null ? null : getStaticResources().getStringArray(resourceId);
    }

    public static float getStaticDimension(int resourceId)
    {
        return getStaticResources().getDimension(resourceId);
    }

    public static boolean getStaticBoolean(int resourceId)
    {
        return getStaticResources().getBoolean(resourceId);
    }

    public static int getStaticInteger(int resourceId)
    {
        return getStaticResources().getInteger(resourceId);
    }

    public static int getStaticColor(int colorId)
    {
        return getStaticResources().getColor(colorId);
    }

    public static Activity getCurrentActivity()
    {
        // Returns null when no activity is registered; with A then B added, B is current until it
        // is removed.
        return sActivityContextList.isEmpty() ? null : sActivityContextList.get(sActivityContextList.size() - 1);
    }

    public static void addActivity(Activity context)
    {
        sActivityContextList.add(context);
    }

    public static void removeActivity(Activity context)
    {
        // List.remove(Object) drops the first equal entry, so an activity added twice needs two
        // removals.
        sActivityContextList.remove(context);
    }

    //endregion Methods

    //region Creation

    public StaticContextApplication()
    {
        sInstance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        SpnsManager.init(this);
        TagManager.initialize(this);
        Utils.touchListener = new ShadingTouchListener();
        // Runs before the later steps, so resources loaded afterwards, including the app name,
        // resolve against the Hungarian configuration.
        initializeLanguage();
        initializeFonts();
        initializeImageLoader();

        // An unmatched name falls back to HIR24 inside getVersionByName.
        APP_VERSION = VERSION.getVersionByName(getString(R.string.app_name));
    }

    private void initializeImageLoader()
    {
        Drawable drawable = getResources().getDrawable(R.drawable.image_placeholder);
        File cacheDir = StorageUtils.getCacheDirectory(this);

        // The same placeholder covers loading, empty-URI and failed loads.
        DisplayImageOptions displayOptions = getDisplayImageOptionsBuilder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSizePercentage(40)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(displayOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Public so callers can start from the shared caching, scaling and decoding defaults and add
     * their own options.
     */
    public static DisplayImageOptions.Builder getDisplayImageOptionsBuilder()
    {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .decodingOptions(getBitmapCreateOptions());
    }

    private static BitmapFactory.Options getBitmapCreateOptions()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
        // the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        return options;
    }

    // Forces the default locale and the application resources to Hungarian
    // when the device runs in another language.
    private void initializeLanguage()
    {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        // For example a device language of en yields hu_HU, while hu with any country is left
        // unchanged.
        if (!LANGUAGE.equalsIgnoreCase(language))
        {
            locale = new Locale(LANGUAGE, COUNTRY);
            Locale.setDefault(locale);

            // Only the locale is set on this fresh Configuration before it is applied to the app
            // resources.
            Configuration config = new Configuration();
            config.locale = locale;

            Resources resources = getResources();
            resources.updateConfiguration(config, null);
        }
    }

    private void initializeFonts()
    {
        Resources res = getResources();
        AssetManager assets = res.getAssets();

        // Loaded once into Utils static fields that other code reads afterwards.
        Utils.fontLight = TypefaceUtils.get(assets, "fonts/Roboto-Light.ttf");
        Utils.fontLightItalic = TypefaceUtils.get(assets, "fonts/Roboto-LightItalic.ttf");
        Utils.fontMedium = TypefaceUtils.get(assets, "fonts/Roboto-Medium.ttf");
        Utils.fontThin = TypefaceUtils.get(assets, "fonts/Roboto-Thin.ttf");
    }

    //endregion Creation
}
