/*
 * Builds and fills the regular rows of the weather list, each showing a weekday, a short date, a
 * weather icon and morning and afternoon temperatures. The constructor reads the day and date
 * formats from resources with the app locale, and the temperature pattern is inherited. On bind,
 * the icon is chosen from the weather description through WeatherViewModel. Text color depends on
 * mIsDark as last set by the base class notifyDataSetChanged.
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

public class WeatherItemViewAdapter extends WeatherViewAdapter {

    /**
     * Short weekday pattern, applied to the weather date.
     */
    protected SimpleDateFormat mDayFormatter;
    /**
     * Short date pattern, applied to the same date as mDayFormatter.
     */
    protected SimpleDateFormat mDateFormatter;

    public WeatherItemViewAdapter() {
        Context context = StaticContextApplication.getAppContext();
        Locale locale = StaticContextApplication.getStaticLocale();

        mDayFormatter = new SimpleDateFormat(context.getString(R.string.weatherDayShortText), locale);
        mDateFormatter = new SimpleDateFormat(context.getString(R.string.weatherDateShortText), locale);
    }

    @Override
    public void destroy() {
        mDayFormatter = null;
        mDateFormatter = null;

        super.destroy();
    }

    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.weather_list_item, parent, false);

        // The layout id is stored as the view id so that WeatherListAdapter can refuse to reuse an
        // item view at position 0, where the header belongs.
        itemView.setId(R.layout.weather_list_item);
        itemView.setTag(viewHolder);

        setWidgets(itemView, viewHolder);
        setTypefaces(viewHolder);

        return itemView;
    }

    private void setWidgets(View itemView, ViewHolder viewHolder) {
        viewHolder.minView = (TextView) itemView.findViewById(R.id.weather_list_item_min_text);
        viewHolder.maxView = (TextView) itemView.findViewById(R.id.weather_list_item_max_text);
        viewHolder.iconView = (ImageView) itemView.findViewById(R.id.weather_list_item_icon);
        viewHolder.dayView = (TextView) itemView.findViewById(R.id.weather_list_item_day);
        viewHolder.dateView = (TextView) itemView.findViewById(R.id.weather_list_item_date);
    }

    private void setTypefaces(ViewHolder viewHolder) {
        Utils.setTypeface(viewHolder.minView, Utils.fontLight);
        Utils.setTypeface(viewHolder.maxView, Utils.fontLight);
        Utils.setTypeface(viewHolder.dayView, Utils.fontLight);
        Utils.setTypeface(viewHolder.dateView, Utils.fontLight);
    }

    public void bindView(View itemView, Weather weather, int position) {

        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        // The image and text parts are bound separately, and neither depends on the other.
        bindImageWidgets(viewHolder, weather);
        bindTextualWidgets(viewHolder, weather);
    }

    private void bindImageWidgets(ViewHolder viewHolder, Weather weather) {
        WeatherViewModel.WeatherType type =
                WeatherViewModel.getTypeByName(weather.weatherDescription);

        // Made visible on every bind, so a recycled row always shows its icon.
        viewHolder.iconView.setVisibility(View.VISIBLE);
        // Rows use the type's small icon, while the header uses its larger image.
        viewHolder.iconView.setImageResource(type.iconResId);
    }

    private void bindTextualWidgets(ViewHolder viewHolder, Weather weather) {
        int color;

        // White during the dark period, otherwise the content color, applied to all four labels.
        if (mIsDark)
            color = StaticContextApplication.getStaticColor(R.color.white);
        else
            color = StaticContextApplication.getStaticColor(R.color.weatherContent);

        viewHolder.minView.setTextColor(color);
        viewHolder.maxView.setTextColor(color);
        viewHolder.dayView.setTextColor(color);
        viewHolder.dateView.setTextColor(color);

        // Both values go through the inherited pattern with String.format, so their type must suit
        // the pattern's conversion.
        viewHolder.minView.setText(getFormattedString(mTempPattern, weather.temperatureMorning));
        viewHolder.maxView.setText(getFormattedString(mTempPattern, weather.temperatureAfternoon));
        viewHolder.dayView.setText(getFormattedString(mDayFormatter, weather.date));
        viewHolder.dateView.setText(getFormattedString(mDateFormatter, weather.date));
    }

    private static class ViewHolder {
        TextView dayView;
        TextView dateView;
        TextView minView;
        TextView maxView;
        ImageView iconView;
    }
}
