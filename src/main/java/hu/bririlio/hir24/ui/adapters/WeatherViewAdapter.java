/*
 * Shared base for the weather header and row view builders, holding the temperature pattern,
 * formatting helpers and a dark flag. notifyDataSetChanged sets mIsDark from today's sunrise and
 * sunset in the calendar model, using the summer or winter times depending on whether daylight
 * saving is in effect.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Day;
import hu.bririlio.hir24.entity.Weather;
import hu.bririlio.hir24.model.CalendarViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class WeatherViewAdapter {

    protected String mTempPattern;
    protected boolean mIsDark;

    public WeatherViewAdapter() {
        Context context = StaticContextApplication.getAppContext();

        mTempPattern = context.getString(R.string.weatherTemperatureText);
    }

    public void destroy() {
        mTempPattern = null;
    }

    protected String getFormattedString(String format, Object... args) {
        // String.format here uses the default locale.
        return String.format(format, args);
    }

    protected String getFormattedString(SimpleDateFormat formatter, Date date) {
        return formatter.format(date);
    }

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup parent);
    public abstract void bindView(View v, Weather weather, int position);

    protected void notifyDataSetChanged() {
        AppData appdata = AppData.getInstance();
        CalendarViewModel calendarModel = appdata.getCalendarModel();

        // With no calendar data, mIsDark keeps its last value, which is false at first.
        if (!calendarModel.days.isEmpty()) {
            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            Date now = c.getTime();

            // Days are indexed by zero-based month, then by day of month minus one; on 15 March
            // that is days.get(2).get(14).
            Day today = calendarModel.days.get(month).get(day - 1);
            boolean isDST = c.get(Calendar.DST_OFFSET) > 0;
            // Dark means the current time is after today's sunset or before today's sunrise.
            mIsDark = isDST ?
                now.after(today.summerSunDown) || now.before(today.summerSunUp) :
                    now.after(today.winterSunDown) || now.before(today.winterSunUp);
        }
    }
}
