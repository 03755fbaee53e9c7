/*
 * Shows weather entries in a pull-to-refresh list, filtered to one city that the user picks and
 * that is stored in default shared preferences. Loading runs in two steps. The full list arrives
 * as MESSAGE_LIST and the base class processes it, and each such message also starts a second read
 * whose MESSAGE_CURRENT result updates the adapter's current values. The list background switches
 * between dark and light drawables by comparing the current time with that day's sunrise and
 * sunset from the calendar model. That check runs again whenever the list, the city or the
 * calendar data changes. A help dialog appears on resume until it is dismissed or cancelled, and
 * current values are read on resume only once the help flag is cleared.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.WeatherTask;
import hu.bririlio.hir24.entity.Day;
import hu.bririlio.hir24.entity.Weather;
import hu.bririlio.hir24.model.CalendarViewModel;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.ui.adapters.WeatherListAdapter;
import hu.bririlio.hir24.ui.adapters.WebListAdapter;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherListFragment extends WebListFragment<Weather> implements View.OnClickListener, DialogInterface.OnClickListener, CalendarViewModel.OnLoadCompletedListener {
    /**
     * One above the base list id, so that handleMessage can tell the two results from the shared
     * handler apart.
     */
    private final static int            MESSAGE_CURRENT  = MESSAGE_LIST + 1;
    private final static String         PREF_SHOW_HELP   = "showWeatherHelp";
    private final static String         TAG_HELP_DIALOG  = "WeatherHelpFragment";

    /**
     * City titles gathered from every list received, without duplicates, in order of first
     * appearance. Indexes here match the item positions in the selection dialog.
     */
    private List<String>	mCities;
    /**
     * City ticked in the dialog but not yet confirmed. It is stored only when the positive button
     * is pressed.
     */
    private String			mTemporarySelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than with the view, so the collected cities outlive view
        // recreation.
        mCities = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);

        ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy();
        loadingLayout.setTextColor(StaticContextApplication.getStaticColor(R.color.ptrTextColor));
        loadingLayout.setColorFilter(StaticContextApplication.getStaticColor(R.color.ptrTintColor));

        // Replaces the divider set up by the base list view with the weather divider, one dip
        // tall.
        Drawable dividerDrawable = StaticContextApplication.getStaticResources().getDrawable(R.drawable.divider_weather);
        ListView listview = mListView.getRefreshableView();
        listview.setDivider(dividerDrawable);
        listview.setDividerHeight(Utils.getDipAsInt(1.0F));

        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing background means setBackgroundByType has not succeeded for this view yet.
        // Loading the calendar leads to onLoadCompleted, which tries again.
        ViewGroup parent = (ViewGroup) getView().findViewById(R.id.web_list_root);
        if (parent.getBackground() == null) {
            AppData appdata = AppData.getInstance();
            final CalendarViewModel calendarModel = appdata.getCalendarModel();
            calendarModel.loadDataAsync(this);
        }

        // While the help flag is set, the help dialog takes the place of reading current values.
        // The tag lookup stops a second copy from being added when one is already attached, for
        // example after the activity is recreated.
        if (isHelpViewNeeded()) {
            if (getChildFragmentManager().findFragmentByTag(TAG_HELP_DIALOG) == null) {
                HelpFragment helpDialog = new HelpFragment();

                helpDialog.show(getChildFragmentManager(), TAG_HELP_DIALOG);
            }
        } else {
            startReadingCurrent();
        }
    }

    @Override
    public void onDestroy() {
        if (mCities != null) {
            mCities.clear();
            mCities = null;
        }

        mTemporarySelection = null;

        super.onDestroy();
    }

    @Override
    protected WebListAdapter<Weather> createAdapter() {
        return new WeatherListAdapter(this);
    }

    @Override
    protected void startReadingList() {
        startReadingWeather();
    }

    /**
     * Reads the whole weather list. Its result reaches processList through the base handleMessage.
     */
    private void startReadingWeather() {
	    String url = Urls.WEATHER_GET;
        startReadingFeed(url, MESSAGE_LIST);
    }

    /**
     * Its result arrives as MESSAGE_CURRENT and only updates values in rows already in the
     * adapter.
     */
    private void startReadingCurrent() {
        String url = "http://news.example/root/shared/feeds/idojaras.xml";
        startReadingFeed(url, MESSAGE_CURRENT);
    }

    /**
     * Both feeds run through a WeatherTask that posts to mFeedHandler under the given message id,
     * which handleMessage then routes. prepareLoadView starts the empty view's loading animation
     * and text.
     */
    private void startReadingFeed(String url, int messageId) {
        prepareLoadView();

        AbstractTask.Entity entity = new AbstractTask.Entity();
        entity.url = url;

        WeatherTask weatherTask = new WeatherTask(mFeedHandler, messageId);
        weatherTask.start(entity);
    }

    /**
     * Left empty because the weather list comes in a single feed, with no further pages.
     */
    @Override
    protected void startReadingNextPage() {
    }

    @Override
    protected void startRefreshingList() {
        startReadingList();
    }

    @Override
    protected void processList(List<Weather> list) {
        // Cities are collected before filtering, so the dialog also offers cities that the filter
        // hides.
        collectCities(list);

        // The second argument passes whether a pull refresh is running at this moment.
        mAdapter.addAll(list, mListView.isRefreshing());
        mAdapter.filter(CityHolder.getSelectedCity());

        // Done here because the adapter may have just become non-empty, which setBackgroundByType
        // requires.
        setBackgroundByType();

        super.processList(list);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        // Messages that arrive after the view is gone are dropped and reported as unhandled.
        if (getView() != null) {
            if (msg.what == MESSAGE_CURRENT) {
                @SuppressWarnings("unchecked")
                List<Weather> currents = (List<Weather>) msg.obj;

                WeatherListAdapter adapter = (WeatherListAdapter) mAdapter;
                adapter.updateCurrentValues(currents);

                handled = true;
            } else {
                // Any other message, including MESSAGE_LIST, first requests current values and
                // then lets the base process the list. This way current values are fetched after
                // every list load.
                startReadingCurrent();

                handled = super.handleMessage(msg);
            }
        }
        return handled;
    }

    private void collectCities(List<Weather> list) {
        for (Weather weather : list) {
            if (!mCities.contains(weather.title)) {
                mCities.add(weather.title);
            }
        }
    }

    private void showCitySelectionDialog() {
        mTemporarySelection = CityHolder.getSelectedCity();

        // Copies into a String array for the dialog, since the list's toArray yields an Object
        // array.
        String[] cityArray = new String[mCities.size()];
        System.arraycopy(mCities.toArray(), 0, cityArray, 0, cityArray.length);

        // This is -1 when the stored city is not among the collected ones, and then no item starts
        // ticked.
        int position = mCities.indexOf(CityHolder.getSelectedCity());

        Activity activity = StaticContextApplication.getCurrentActivity();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(R.string.weatherSelectCityTitleText);
        dialog.setSingleChoiceItems(cityArray, position, this);
        dialog.setPositiveButton(R.string.weatherSelectCityButtonText, this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weather_list_header_place) {
            showCitySelectionDialog();
        }
    }

    /**
     * The value of which is BUTTON_POSITIVE for the button. Otherwise it is the tapped item's
     * index, which matches the same index in mCities.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CityHolder.setSelectedCity(mTemporarySelection);
            mAdapter.filter(CityHolder.getSelectedCity());

            setBackgroundByType();
        } else {
            // Remembers the tapped city only. Nothing is stored or filtered until the button is
            // pressed.
            mTemporarySelection = mCities.get(which);
        }
    }

    @Override
    public void onLoadCompleted() {
        setBackgroundByType();
    }

    @Override
    protected String getLoadText(Resources resources) {
        return resources.getString(R.string.loadingWeatherText);
    }

    @Override
    protected String getEmptyText(Resources resources) {
        return resources.getString(R.string.weatherEmptyText);
    }

    /**
     * Does nothing until the view exists, the adapter has rows and the calendar days are loaded,
     * and later calls retry. The days are indexed by zero-based month and then by day minus one.
     * For 15 March that is days.get(2).get(14).
     */
    synchronized private void setBackgroundByType() {
        AppData appdata = AppData.getInstance();
        CalendarViewModel calendarModel = appdata.getCalendarModel();

        View content = getView();
        if (content != null && !mAdapter.isEmpty() && !calendarModel.days.isEmpty()) {
	        Calendar calendar	= Calendar.getInstance();
	        int month			= calendar.get(Calendar.MONTH);
	        int day				= calendar.get(Calendar.DAY_OF_MONTH);
            Date today          = calendar.getTime();

	        List<Day> days = calendarModel.days.get(month);
	        Day weatherDay = days.get(day - 1);

	        // A positive daylight saving offset selects the summer sunrise and sunset times.
	        boolean isDST		= calendar.get(Calendar.DST_OFFSET) > 0;

            boolean isDark;
	        if (isDST) {
                // It is dark after sundown or before sunup. With a summer sunup of 5:00 and
                // sundown of 20:30, a time of 21:00 or 4:30 gives the dark background and 12:00
                // gives the light one.
                isDark = today.after(weatherDay.summerSunDown) || today.before(weatherDay.summerSunUp);
	        } else {
                isDark = today.after(weatherDay.winterSunDown) || today.before(weatherDay.winterSunUp);
	        }

            int backgroundRes = (isDark) ? R.drawable.background_weather_dark : R.drawable.background_weather_light;

            ViewGroup parent = (ViewGroup) content.findViewById(R.id.web_list_root);
            Resources resources = StaticContextApplication.getStaticResources();
            ViewUtils.setBackground(parent, resources.getDrawable(backgroundRes));

            // Rows are redrawn after the background change.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Defaults to true, so the help shows until dismissHelpView stores false.
     */
    private boolean isHelpViewNeeded() {
        Context context = StaticContextApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_SHOW_HELP, true);
    }

    public void dismissHelpView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StaticContextApplication.getAppContext());
        // commit writes to storage before returning.
        prefs.edit().putBoolean(PREF_SHOW_HELP, false).commit();
    }

    /**
     * Tapping anywhere on the help view dismisses it. A tap goes through dismiss and the back key
     * through onCancel, and both store the flag. Static, so that the fragment manager can create
     * it again when the activity is recreated; it is shown by the child fragment manager of the
     * weather list, its parent fragment.
     */
    public static class HelpFragment extends BaseDialogFragment implements View.OnClickListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View helpView = inflater.inflate(R.layout.weather_help, container, false);
            helpView.setOnClickListener(this);

            TextView cityView = (TextView) helpView.findViewById(R.id.weather_help_location);
            // Shows the currently stored city in the help view.
            cityView.setText(CityHolder.getSelectedCity());
            Utils.setTypeface(cityView, Utils.fontLight);

            return helpView;
        }

        @Override
        public void onClick(View v) {
            dismiss();
        }

        @Override
        public void dismiss() {
            ((WeatherListFragment) getParentFragment()).dismissHelpView();

            super.dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((WeatherListFragment) getParentFragment()).dismissHelpView();

            super.onCancel(dialog);
        }
    }

    /**
     * Keeps the selected city in default shared preferences under KEY_CITY. The getter returns
     * DEFAULT_CITY until a city has been set.
     */
    private static class CityHolder {
        private final static String     KEY_CITY = "CityHolder::SelectedCity";
        private final static String     DEFAULT_CITY = "Budapest";

        public static String getSelectedCity() {
            Context context = StaticContextApplication.getAppContext();
            return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CITY, DEFAULT_CITY);
        }

        public static void setSelectedCity(String name) {
            Context context = StaticContextApplication.getAppContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(KEY_CITY, name).commit();
        }
    }

}
