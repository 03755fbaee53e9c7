/*
 * Maps a weather description text to a pair of drawable resource ids, one small icon and one
 * larger image, for showing a forecast. A static table is filled once, when the class is first
 * used, with keys read from string resources. Lookups therefore match the resolved text exactly
 * and case-sensitively. getTypeByName reads that table and falls back to the sunny entry for any
 * text it does not know.
 */
package hu.bririlio.hir24.model;

import android.content.res.Resources;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;

import java.util.HashMap;
import java.util.Map;

public class WeatherViewModel {
	/**
	 * Keyed by the resolved string, not by the resource id; if two string resources resolved to
	 * the same text, the later put would replace the earlier entry. Only the static block below
	 * writes to it.
	 */
	private static Map<String, WeatherType> mWeatherTypeMap = new HashMap<String, WeatherType>();
	static {
		// Runs on first use of the class, so StaticContextApplication must already supply
		// Resources here; an exception at this point makes the class fail to initialize.
		Resources resources = StaticContextApplication.getStaticResources();

		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeSunnyText), new WeatherType(R.drawable.icon_weather_sunny, R.drawable.image_weather_sunny));

		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeCloudyText), new WeatherType(R.drawable.icon_weather_cloudy, R.drawable.image_weather_cloudy));
		// Several texts share one drawable pair: weak cloudy reuses the cloudy images, and further
		// down rainstorm, thundersnow, sleet and humid reuse the pairs of other types.
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeWeakCloudyText), new WeatherType(R.drawable.icon_weather_cloudy, R.drawable.image_weather_cloudy));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeOvercastText), new WeatherType(R.drawable.icon_weather_overcast, R.drawable.image_weather_overcast));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypePartlyCloudyText), new WeatherType(R.drawable.icon_weather_partly_cloudy, R.drawable.image_weather_partly_cloudy));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeHvyCloudyText), new WeatherType(R.drawable.icon_weather_heavy_cloudy, R.drawable.image_weather_heavy_cloudy));

		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeShowersText), new WeatherType(R.drawable.icon_weather_showers, R.drawable.image_weather_showers));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeDrizzleText), new WeatherType(R.drawable.icon_weather_drizzle, R.drawable.image_weather_drizzle));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeRainyText), new WeatherType(R.drawable.icon_weather_rainy, R.drawable.image_weather_rainy));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeThundershowersText), new WeatherType(R.drawable.icon_weather_thundershowers, R.drawable.image_weather_thundershowers));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeThunderstormsText), new WeatherType(R.drawable.icon_weather_thunderstorms, R.drawable.image_weather_thunderstorms));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeRainstormText), new WeatherType(R.drawable.icon_weather_thundershowers, R.drawable.image_weather_thundershowers));

		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeSnowShowersText), new WeatherType(R.drawable.icon_weather_snow_showers, R.drawable.image_weather_snow_showers));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeSnowFlurriesText), new WeatherType(R.drawable.icon_weather_snow_flurries, R.drawable.image_weather_snow_flurries));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeHvySnowText), new WeatherType(R.drawable.icon_weather_heavy_snow, R.drawable.image_weather_heavy_snow));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeSleetText), new WeatherType(R.drawable.icon_weather_freezing_rain, R.drawable.image_weather_freezing_rain));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeThundersnowText), new WeatherType(R.drawable.icon_weather_heavy_snow, R.drawable.image_weather_heavy_snow));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeFreezingRainText), new WeatherType(R.drawable.icon_weather_freezing_rain, R.drawable.image_weather_freezing_rain));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeHailText), new WeatherType(R.drawable.icon_weather_hail, R.drawable.image_weather_hail));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeHazeText), new WeatherType(R.drawable.icon_weather_haze, R.drawable.image_weather_haze));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeHumidText), new WeatherType(R.drawable.icon_weather_haze, R.drawable.image_weather_haze));
		mWeatherTypeMap.put(resources.getString(R.string.weatherTypeDustText), new WeatherType(R.drawable.icon_weather_dust, R.drawable.image_weather_dust));
	}
	
	/**
	 * Returns the shared WeatherType stored for name; a null or unmatched name, such as text in
	 * another language, gets the sunny pair instead.
	 */
	public static WeatherType getTypeByName(String name) {
		WeatherType type = mWeatherTypeMap.get(name);
		if(type == null) {
			Resources resources = StaticContextApplication.getStaticResources();
			// Resolves the same string resource used for the sunny key above; if it now resolves
			// to different text, this lookup also misses and null is returned.
			type = mWeatherTypeMap.get(resources.getString(R.string.weatherTypeSunnyText));
		}
		return type;
	}
	
	/**
	 * Holds two drawable ids; map entries are shared objects, so changing a field here changes it
	 * for every later lookup of the same text.
	 */
	public static class WeatherType {
		public int iconResId;
		public int imageResId;
		public WeatherType(int iconResId, int imageResId) {
			this.iconResId = iconResId;
			this.imageResId = imageResId;
		}
	}
}
