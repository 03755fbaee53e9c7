/*
 * Shows one channel's schedule for one day offset, loaded from the feed with both values in the
 * query. instantiate sets them through setters, and they are saved to and restored from the
 * instance-state bundle so the request still has them after recreation. The same pair builds the
 * fragment tag and the stack name. After a list load the list jumps to the first program the
 * adapter reports as current, and tapping a row toggles it.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.TVProgramsTask;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.ui.adapters.TVListAdapter;
import hu.bririlio.hir24.ui.adapters.TVProgramListAdapter;

public class TVProgramListFragment extends TVListFragment<TVProgram> implements AdapterView.OnItemClickListener {

    /**
     * Keys carry the class name so they don't clash with other keys in the same bundle.
     */
    private static final String KEY_CHANNEL_ID = "TVProgramListFragment::ChannelId";
    private static final String KEY_OFFSET = "TVProgramListFragment::Offset";

    /**
     * The context is the current activity from the application class. The values are set through
     * setters, not fragment arguments, so across recreation they survive only through
     * doSaveInstanceState.
     */
    public static TVProgramListFragment instantiate(int channelId, int offset) {
        Activity activity = StaticContextApplication.getCurrentActivity();
        Fragment fragment = Fragment.instantiate(activity, TVProgramListFragment.class.getName());
        TVProgramListFragment listFragment = (TVProgramListFragment) fragment;
        listFragment.setChannelId(channelId);
        listFragment.setOffset(offset);
        return listFragment;
    }

    public static String getFragmentTag(int channelId, int offset) {
        return TVProgramListFragment.class.getName() + "://" + channelId + "://" + offset;
    }

    /**
     * Stays -1 until set by instantiate or restored from the bundle.
     */
    private int mChannelId = -1;
    private int mOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        mListView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    protected void doRestoreInstanceState(Bundle savedInstanceState) {
        super.doRestoreInstanceState(savedInstanceState);
        // Bundle.getInt falls back to 0 when a key is absent.
        mChannelId = savedInstanceState.getInt(KEY_CHANNEL_ID);
        mOffset = savedInstanceState.getInt(KEY_OFFSET);
    }

    @Override
    protected void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        outState.putInt(KEY_CHANNEL_ID, mChannelId);
        outState.putInt(KEY_OFFSET, mOffset);
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    @Override
    protected TVListAdapter<TVProgram> newAdapterInstance() {
        return new TVProgramListAdapter();
    }

    @Override
    protected void startReadingList() {
        startRequest();
    }

    @Override
    protected void startRefreshingList() {
        startRequest();
    }

    @Override
    public String getStackName() {
        // Uses the same tag format as getFragmentTag, so the stack name matches the tag built from
        // the same channel and offset.
        return getFragmentTag(mChannelId, mOffset);
    }

    private void startRequest() {
        prepareLoadView();
        AbstractTask.Entity entity = new AbstractTask.Entity();
        // For channel 5 and offset 2 the query ends in "channel=5&day=2".
        entity.url = String.format("http://www.tvfeed.example/api/tv.php?method=getPrograms&channel=%d&day=%d", mChannelId, mOffset);
        TVProgramsTask programTask = new TVProgramsTask(mFeedHandler, MESSAGE_LIST);
        programTask.start(entity);
    }

    @Override
    protected void endReadingList() {
        // The base handling runs first; only then is the list scrolled.
        super.endReadingList();
        TVProgramListAdapter adapter = (TVProgramListAdapter) mAdapter;
        int count = adapter.getCount();
        // Linear scan that stops at the first current program; when none matches, the list
        // position is left as it is.
        for (int i = 0; i < count; i++) {
            TVProgram program = (TVProgram) adapter.getItem(i);
            if (adapter.isCurrentProgram(program)) {
                // i is an adapter index, applied to the list view wrapped by the refreshable view.
                mListView.getRefreshableView().setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TVProgramListAdapter tvAdapter = (TVProgramListAdapter) mAdapter;
        tvAdapter.toggle(position);
    }
}
