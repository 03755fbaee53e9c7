/*
 * Pager adapter offering seven day pages for one channel, from three days before today to three
 * days after, each titled with its weekday name. getItem builds a program list fragment from the
 * stored channel id and the page's day offset. selectTodayIn moves a pager to the page whose date
 * falls on today.
 */
package hu.bririlio.hir24.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import hu.bririlio.hir24.ui.fragment.TVProgramListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TVProgramsAdapter extends FragmentPagerAdapter {

    private List<Section> mItems;
    private int mChannelId;
    private SimpleDateFormat mDayFormatter;

    public TVProgramsAdapter(FragmentManager fm) {
        super(fm);

        // Full weekday name in the default locale, used as the page title.
        mDayFormatter = new SimpleDateFormat("EEEE");
        mItems = new ArrayList<Section>();

        Calendar cal = Calendar.getInstance();
        // Starts three days back so that offsets -3 to 3 line up with the dates built in the loop.
        cal.add(Calendar.DAY_OF_YEAR, -3);

        for (int i = -3; i < 4; i++) {
            mItems.add(new Section(cal.getTime(), i));
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Section section = mItems.get(position);
        // Uses the channel id held when the fragment is created; it is 0 until setChannelId is
        // called.
        return TVProgramListFragment.instantiate(mChannelId, section.offset);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Section section = mItems.get(position);
        return mDayFormatter.format(section.date);
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    /**
     * Compares the day of year of each section date with today's and jumps without animation to
     * the first match; if nothing matches, the pager is left as it is.
     */
    public void selectTodayIn(ViewPager pagerView) {
        int currentDay = getDayOfYear();
        int size = mItems.size();

        for (int i = 0; i < size; ++ i) {
            Section section = mItems.get(i);
            Calendar c = Calendar.getInstance();
            c.setTime(section.date);

            int day = c.get(Calendar.DAY_OF_YEAR);
            if (currentDay == day) {
                pagerView.setCurrentItem(i, false);
                break;
            }
        }
    }

    private int getDayOfYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_YEAR);
    }

    private static class Section {
        public Date date;
        public int offset;

        public Section(Date date, int offset) {
            this.date = date;
            this.offset = offset;
        }
    }
}
