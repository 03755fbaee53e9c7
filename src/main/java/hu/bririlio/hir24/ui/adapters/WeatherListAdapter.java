/*
 * Weather list that keeps every loaded location but shows only those whose title matches the text
 * given to filter. Position 0 is drawn as a large header and later positions as compact rows. Two
 * helper adapters create and bind the views, one per kind, and their view ids let isNewViewNeeded
 * stop a header view from being recycled as a row or the reverse. notifyDataSetChanged first lets
 * both helpers recompute their day or night colors, then rebinds. updateCurrentValues patches
 * current temperatures into the full list before refreshing.
 */
package hu.bririlio.hir24.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherListAdapter extends WebListAdapter<Weather> {

    private WeatherHeaderViewAdapter mHeaderViewAdapter;
    private WeatherItemViewAdapter mItemViewAdapter;
    /**
     * Subset of mItem shown by the list; it stays empty until filter runs, so nothing is displayed
     * before that.
     */
    private List<Weather> mFilteredItems;

    public WeatherListAdapter(View.OnClickListener clickListener) {
        // The inherited item store is replaced by a plain list that addAll overwrites.
        mItem = new WeatherItem();
        mFilteredItems = new ArrayList<Weather>();

        mHeaderViewAdapter = new WeatherHeaderViewAdapter(clickListener);
        mItemViewAdapter = new WeatherItemViewAdapter();
    }

    @Override
    public void destroy() {
        if (mHeaderViewAdapter != null) {
            mHeaderViewAdapter.destroy();
            mHeaderViewAdapter = null;
        }
        if (mItemViewAdapter != null) {
            mItemViewAdapter.destroy();
            mItemViewAdapter = null;
        }
        if (mFilteredItems != null) {
            mFilteredItems.clear();
            mFilteredItems = null;
        }

        super.destroy();
    }

    @Override
    public int getCount() {
        // After destroy, mItem may be null, and the count then drops to 0.
        if (mItem == null)
            return 0;

        return mFilteredItems.size();
    }

    public boolean isEmpty() {
        // False when the filtered list is null after destroy; true only for an existing empty
        // list.
        return mFilteredItems != null && mFilteredItems.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing.
        if (position <= -1 || position >= mFilteredItems.size())
            return null;

        return mFilteredItems.get(position);
    }

    @Override
    public int getLastPosition() {
        // Returns -1 when nothing passes the filter.
        return mFilteredItems.size() - 1;
    }

    @Override
    public void filter(String searchText) {
        mFilteredItems.clear();

        WeatherItem items = (WeatherItem) mItem;
        int size = items.getCount();

        for (int i = 0; i < size; ++i) {
            Weather weather = items.getItemAt(i);

            // Exact title match ignoring case: "Budapest" matches "budapest" but not "Buda", and
            // several locations with the same title all pass.
            if (searchText.equalsIgnoreCase(weather.title)) {
                mFilteredItems.add(weather);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected boolean isNewViewNeeded(View v, int position) {
        boolean b = super.isNewViewNeeded(v, position);

        // Views are recycled only within one kind: a header view offered at position 2, or an item
        // view at position 0, forces a new view.
        return b || (position > 0 && v.getId() == R.layout.weather_list_header) ||
                (position == 0 && v.getId() == R.layout.weather_list_item);
    }

    @Override
    protected View newView(final int position, ViewGroup parent) {
        LayoutInflater inflater = getLayoutInflater();

        return position == 0 ?
                mHeaderViewAdapter.newView(inflater, position, parent) :
                    mItemViewAdapter.newView(inflater, position, parent);
    }

    @Override
    protected void bindView(final View v, final int position) {

        Weather weather = (Weather) getItem(position);

        // Follows the same position rule as newView, so each helper receives a view carrying its
        // own holder tag.
        if (position == 0)
            mHeaderViewAdapter.bindView(v, weather, position);
        else
            mItemViewAdapter.bindView(v, weather, position);
    }

    @Override
    protected void bindLoadView(View view, int position, View loadView) {
    }

    @Override
    public void notifyDataSetChanged() {
        // Sub-adapters cleared by destroy are skipped; the others refresh mIsDark before super
        // rebinds the views.
        if (mHeaderViewAdapter != null)
            mHeaderViewAdapter.notifyDataSetChanged();

        if (mItemViewAdapter != null)
            mItemViewAdapter.notifyDataSetChanged();

        super.notifyDataSetChanged();
    }

    public void updateCurrentValues(List<Weather> currents) {

        final int size = currents.size();

        for (int i = 0; i < size; ++i) {
            Weather weather = currents.get(i);
            updateCurrentTemp(weather);
        }

        notifyDataSetChanged();
    }

    private void updateCurrentTemp(Weather weather) {

        // Locks mItem while scanning; only the first location with an equal title gets the new
        // temperature, and its other fields stay as they were.
        synchronized (mItem) {
            final int size = mItem.getCount();

            for (int i = 0; i < size; ++i) {
                Weather w = mItem.getItemAt(i);

                if (w.title.equals(weather.title)) {
                    w.temperature = weather.temperature;
                    break;
                }
            }
        }
    }

    private static class WeatherItem implements WebListItem<Weather> {

        private List<Weather> mItems;

        public WeatherItem() {

            mItems = new ArrayList<Weather>();
        }

        @Override
        public void destroy() {
            if (mItems != null) {
                mItems.clear();
                mItems = null;
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public int indexOf(Weather entity) {
            return mItems.indexOf(entity);
        }

        @Override
        public Weather getItemAt(int position) {
            return mItems.get(position);
        }

        @Override
        public boolean contains(Weather entity) {
            return mItems.contains(entity);
        }

        @Override
        public void addAll(List<Weather> data) {

            // Replaces all content instead of appending.
            mItems.clear();
            mItems.addAll(data);
        }

        @Override
        public void addAll(int position, List<Weather> data) {
            // The position is ignored, so this is a full replacement too.
            addAll(data);
        }
    }
}
