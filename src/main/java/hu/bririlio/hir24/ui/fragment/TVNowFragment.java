/*
 * Lists the programs airing now. First load and refresh both call startRequest, which shows the
 * load view and starts a TVProgramsTask that reports back through mFeedHandler with MESSAGE_LIST.
 * Tapping a row toggles it in the adapter, and resetUIState closes all rows after the base reset
 * runs.
 */
package hu.bririlio.hir24.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.TVProgramsTask;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.ui.adapters.TVListAdapter;
import hu.bririlio.hir24.ui.adapters.TVNowAdapter;

public class TVNowFragment extends TVListFragment<TVProgram> implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // mListView exists only after the base class has built the view, so the listener is
        // attached after super.onCreateView.
        mListView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Guarded because the list view may never have been created.
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    protected TVListAdapter<TVProgram> newAdapterInstance() {
        return new TVNowAdapter();
    }

    @Override
    protected void startReadingList() {
        startRequest();
    }

    @Override
    protected void startRefreshingList() {
        startRequest();
    }

    /**
     * Protected so subclasses can change the URL and the task type while keeping the load view and
     * message code.
     */
    protected void startRequest() {
        prepareLoadView();
        AbstractTask.Entity entity = new AbstractTask.Entity();
        entity.url = "http://www.tvfeed.example/api/tv.php?method=getNowPrograms";
        TVProgramsTask nowTask = new TVProgramsTask(mFeedHandler, MESSAGE_LIST);
        nowTask.start(entity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TVNowAdapter tvAdapter = (TVNowAdapter) mAdapter;
        tvAdapter.toggle(position);
    }

    @Override
    public void resetUIState() {
        super.resetUIState();
        // Hook run after the base reset; subclasses override it to close rows with their own
        // adapter type.
        localUIReset();
    }

    protected void localUIReset() {
        TVNowAdapter tvAdapter = (TVNowAdapter) mAdapter;
        tvAdapter.closeAll();
    }
}
