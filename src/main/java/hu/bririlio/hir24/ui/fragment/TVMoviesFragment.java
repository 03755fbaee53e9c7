/*
 * Movie variant of the now-playing list: it swaps in a movie adapter and requests the now-programs
 * feed with getExtraParameters appended, which subclasses replace to filter differently.
 */
package hu.bririlio.hir24.ui.fragment;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.TVMoviesTask;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.ui.adapters.TVListAdapter;
import hu.bririlio.hir24.ui.adapters.TVMoviesAdapter;

public class TVMoviesFragment extends TVNowFragment {

    @Override
    protected TVListAdapter<TVProgram> newAdapterInstance() {
        return new TVMoviesAdapter();
    }

    @Override
    protected void startRequest() {
        prepareLoadView();
        AbstractTask.Entity entity = new AbstractTask.Entity();
        // With the default parameters the URL ends in "method=getNowPrograms&type=movie".
        entity.url = "http://www.tvfeed.example/api/tv.php?method=getNowPrograms" + getExtraParameters();
        TVMoviesTask moviesTask = new TVMoviesTask(mFeedHandler, MESSAGE_LIST);
        moviesTask.start(entity);
    }

    protected String getExtraParameters() {
        return "&type=movie";
    }

    @Override
    protected void localUIReset() {
        // The cast holds because newAdapterInstance returns a TVMoviesAdapter; the inherited
        // version would cast to TVNowAdapter instead.
        TVMoviesAdapter tvAdapter = (TVMoviesAdapter) mAdapter;
        tvAdapter.closeAll();
    }
}
