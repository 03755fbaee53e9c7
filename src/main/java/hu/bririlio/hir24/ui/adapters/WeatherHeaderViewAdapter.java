/*
 * Builds and fills the large header at the top of the weather list: the date, the current
 * temperature, morning and afternoon values, the weather type name and picture, and a clickable
 * place name. Text resources and the long date format are loaded once in the constructor with the
 * app locale. bindView picks white or the header color from mIsDark, which the base class sets in
 * notifyDataSetChanged. It derives the picture from the weather description through
 * WeatherViewModel.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Weather;
import hu.bririlio.hir24.model.WeatherViewModel;
import hu.bririlio.hir24.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeatherHeaderViewAdapter extends WeatherViewAdapter {

    /**
     * Long date pattern read from resources and bound to the app's locale.
     */
    protected SimpleDateFormat mDateLongFormatter;
    /**
     * Label prefixes for the minimum and maximum lines.
     */
    protected String mMinText;
    protected String mMaxText;
    /**
     * Declared again here, hiding the base class field of the same name; both are read from the
     * same string resource, and bindView uses this one.
     */
    protected String mTempPattern;

    /**
     * Attached to the place label only.
     */
    private View.OnClickListener mClickListener;

    public WeatherHeaderViewAdapter(View.OnClickListener clickListener) {
        mClickListener = clickListener;

        Context context = StaticContextApplication.getAppContext();
        Locale locale = StaticContextApplication.getStaticLocale();

        mMinText = context.getString(R.string.weatherMinText);
        mMaxText = context.getString(R.string.weatherMaxText);
        mTempPattern = context.getString(R.string.weatherTemperatureText);
        mDateLongFormatter = new SimpleDateFormat(context.getString(R.string.weatherDateLongText), locale);
    }

    @Override
    public void destroy() {
        mClickListener = null;
        mMinText = null;
        mMaxText = null;
        mTempPattern = null;
        // super.destroy then clears the base class copy of the temperature pattern as well.
        mDateLongFormatter = null;

        super.destroy();
    }

    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View headerView = inflater.inflate(R.layout.weather_list_header, parent, false);

        // The layout resource id doubles as the view id, so WeatherListAdapter.isNewViewNeeded can
        // tell a header view from an item view when recycling.
        headerView.setId(R.layout.weather_list_header);
        headerView.setTag(viewHolder);

        setWidgets(headerView, viewHolder);
        setTypefaces(viewHolder);

        viewHolder.placeView.setOnClickListener(mClickListener);
        return headerView;
    }

    private void setWidgets(View headerView, ViewHolder viewHolder) {
        viewHolder.dateView = (TextView) headerView.findViewById(R.id.weather_list_header_date);
        viewHolder.temperatureView = (TextView) headerView.findViewById(R.id.weather_list_header_temperature);
        viewHolder.minView = (TextView) headerView.findViewById(R.id.weather_list_header_min);
        viewHolder.maxView = (TextView) headerView.findViewById(R.id.weather_list_header_max);
        viewHolder.typeNameView = (TextView) headerView.findViewById(R.id.weather_list_header_type_name);
        viewHolder.typeImageView = (ImageView) headerView.findViewById(R.id.weather_list_header_type_image);
        viewHolder.placeView = (TextView) headerView.findViewById(R.id.weather_list_header_place);
    }

    private void setTypefaces(ViewHolder viewHolder) {
        Utils.setTypeface(viewHolder.dateView, Utils.fontLight);
        Utils.setTypeface(viewHolder.temperatureView, Utils.fontThin);
        Utils.setTypeface(viewHolder.minView, Utils.fontLight);
        Utils.setTypeface(viewHolder.maxView, Utils.fontLight);
        Utils.setTypeface(viewHolder.typeNameView, Utils.fontLight);
        Utils.setTypeface(viewHolder.placeView, Utils.fontLight);
    }

    public void bindView(View headerView, Weather weather, int position) {
        ViewHolder viewHolder = (ViewHolder) headerView.getTag();
        WeatherViewModel.WeatherType type =
                WeatherViewModel.getTypeByName(weather.weatherDescription);

        int color;
        // White in the dark period between sunset and sunrise, otherwise the header color; the
        // same color also tints the type image.
        if (mIsDark)
            color = StaticContextApplication.getStaticColor(R.color.white);
        else
            color = StaticContextApplication.getStaticColor(R.color.weatherHeader);

        viewHolder.dateView.setTextColor(color);
        viewHolder.temperatureView.setTextColor(color);
        viewHolder.minView.setTextColor(color);
        viewHolder.maxView.setTextColor(color);
        viewHolder.typeNameView.setTextColor(color);
        viewHolder.placeView.setTextColor(color);
        viewHolder.typeImageView.setColorFilter(color);

        viewHolder.dateView.setText(getFormattedString(mDateLongFormatter, weather.date));

        // A missing current temperature shows as 0; otherwise the value is truncated toward zero,
        // so 21.7 shows 21 and -3.5 shows -3.
        if (Float.isNaN(weather.temperature))
            viewHolder.temperatureView.setText(getFormattedString(mTempPattern, 0));
        else
            viewHolder.temperatureView.setText(getFormattedString(mTempPattern, (int) weather.temperature));

        // The minimum comes from the morning value and the maximum from the afternoon value, each
        // prefixed with its label.
        viewHolder.minView.setText(mMinText + getFormattedString(mTempPattern, weather.temperatureMorning));
        viewHolder.maxView.setText(mMaxText + getFormattedString(mTempPattern, weather.temperatureAfternoon));

        // The type is looked up from the description text, and the header uses its large image
        // rather than its small icon.
        viewHolder.typeImageView.setImageResource(type.imageResId);
        viewHolder.typeNameView.setText(weather.weatherDescription);
        viewHolder.placeView.setText(weather.title);
    }

    private static class ViewHolder {

        TextView dateView;
        TextView temperatureView;
        TextView minView;
        TextView maxView;
        TextView typeNameView;
        ImageView typeImageView;
        TextView placeView;
    }
}
