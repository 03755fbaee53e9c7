/*
 * Shows a channel's name above a tab strip and a pager of that channel's program pages.
 * instantiate sets the id and name through setters, and both are saved to and restored from the
 * instance-state bundle. onCreate builds the adapter on the child fragment manager and passes it
 * the channel id, and onCreateView binds the pager and tab strip, has the adapter select today's
 * page, then calls lock(). Views are released in onDestroyView, the adapter in onDestroy.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.adapters.TVProgramsAdapter;
import hu.bririlio.hir24.ui.view.LockableViewPager;
import hu.bririlio.hir24.util.Utils;

public class TVProgramsFragment extends BaseFragment {

    private static final String KEY_CHANNEL_ID = "TVProgramsFragment::ChannelId";
    private static final String KEY_CHANNEL_NAME = "TVProgramsFragment::ChannelName";

    /**
     * Values are set through setters rather than fragment arguments, so across recreation they are
     * kept only by doSaveInstanceState; the context is the current activity.
     */
    public static TVProgramsFragment instantiate(int channelId, String name) {
        Activity activity = StaticContextApplication.getCurrentActivity();
        Fragment fragment = Fragment.instantiate(activity, TVProgramsFragment.class.getName());
        TVProgramsFragment programFragment = (TVProgramsFragment) fragment;
        programFragment.setChannelId(channelId);
        programFragment.setChannelName(name);
        return programFragment;
    }

    private TVProgramsAdapter mAdapter;
    private LockableViewPager mPager;
    private PagerSlidingTabStrip mTabStrip;
    /**
     * 0 until set or restored.
     */
    private int mChannelId;
    private String mChannelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new TVProgramsAdapter(getChildFragmentManager());
        // The adapter gets the id only here, so the id must already be set when onCreate runs; a
        // later setChannelId does not reach it.
        mAdapter.setChannelId(mChannelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.tv_programs, container, false);
        TextView titleView = (TextView) content.findViewById(R.id.tv_programs_channel_name);
        // The name comes from instantiate or the restored bundle.
        titleView.setText(mChannelName);
        Utils.setTypeface(titleView, Utils.fontLight);
        mPager = (LockableViewPager) content.findViewById(R.id.tv_programs_pager);
        mTabStrip = (PagerSlidingTabStrip) content.findViewById(R.id.tv_programs_pager_tab_strip);
        mPager.setAdapter(mAdapter);
        mTabStrip.setIndicatorColorResource(R.color.tvHeaderSelector);
        mTabStrip.setIndicatorHeight(Utils.getDipAsInt(4.0F));
        mTabStrip.setTypeface(Utils.fontMedium, Typeface.NORMAL);
        mTabStrip.setTextColor(getResources().getColor(R.color.tvHeaderText));
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setViewPager(mPager);
        // Runs after the tab strip is bound to the pager and before lock(), so the adapter picks
        // the start page.
        mAdapter.selectTodayIn(mPager);
        mPager.lock();
        return content;
    }

    @Override
    public void onDestroyView() {
        mPager = null;
        mTabStrip = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Released after the views, matching the onCreate and onDestroy lifetime it was created
        // with.
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void doRestoreInstanceState(Bundle savedInstanceState) {
        super.doRestoreInstanceState(savedInstanceState);
        mChannelId = savedInstanceState.getInt(KEY_CHANNEL_ID);
        // getString gives null when the key is absent.
        mChannelName = savedInstanceState.getString(KEY_CHANNEL_NAME);
    }

    @Override
    protected void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        outState.putInt(KEY_CHANNEL_ID, mChannelId);
        outState.putString(KEY_CHANNEL_NAME, mChannelName);
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }
}
