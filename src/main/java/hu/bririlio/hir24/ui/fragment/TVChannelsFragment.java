/*
 * Shows the list of TV channels and opens a channel's programmes when one is tapped.
 * TVListFragment owns the list, adapter and handler; this subclass supplies the adapter, the texts
 * and the request. Its TVChannelsTask posts results to mFeedHandler as MESSAGE_LIST. A tapped
 * channel's TVProgramsFragment is added on top, inside this fragment's own root view, and
 * resetUIState removes it again.
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.TVChannelsTask;
import hu.bririlio.hir24.entity.TVChannel;
import hu.bririlio.hir24.ui.adapters.TVChannelsAdapter;
import hu.bririlio.hir24.ui.adapters.TVListAdapter;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public class TVChannelsFragment
        extends TVListFragment<TVChannel>
        implements AdapterView.OnItemClickListener {

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View contentView = super.onCreateView(inflater, container,
                savedInstanceState);
        // The root gets a fixed id because onItemClick adds the programmes fragment into this view
        // and resetUIState finds it by the same id.
        contentView.setId(R.id.tv_channels_list_root);

        mListView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before super.onDestroyView, which clears mListView.
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
        }

        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see hu.bririlio.hir24.ui.fragment.TVListFragment#
     * newAdapterInstance()
     */
    @Override
    protected TVListAdapter<TVChannel> newAdapterInstance() {
        return new TVChannelsAdapter();
    }

    /*
     * (non-Javadoc)
     * 
     * @see hu.bririlio.hir24.ui.fragment.TVListFragment#
     * startReadingList()
     */
    @Override
    protected void startReadingList() {
        // The initial load and pull-to-refresh both run the same request.
        startRequest();
    }

    /*
     * (non-Javadoc)
     * 
     * @see hu.bririlio.hir24.ui.fragment.TVListFragment#
     * startRefreshingList()
     */
    @Override
    protected void startRefreshingList() {
        startRequest();
    }

    private void startRequest() {
        // Starts the loading animation and text on the empty view before the task runs.
        prepareLoadView();

        AbstractTask.Entity entity = new AbstractTask.Entity();
        entity.url = "http://tvguide.example/api/tv.php?method=getChannelList";

        // The task delivers its channel list to mFeedHandler as a MESSAGE_LIST message, which
        // TVListFragment.handleMessage processes.
        TVChannelsTask channelsTask = new TVChannelsTask(mFeedHandler,
                MESSAGE_LIST);

        channelsTask.start(entity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see hu.bririlio.hir24.ui.fragment.TVListFragment#
     * getLoadText(android.content.res.Resources)
     */
    @Override
    protected String getLoadText(Resources resources) {
        return resources.getString(R.string.loadingChannelsText);
    }

    /*
     * (non-Javadoc)
     * 
     * @see hu.bririlio.hir24.ui.fragment.TVListFragment#
     * getEmptyText(android.content.res.Resources)
     */
    @Override
    protected String getEmptyText(Resources resources) {
        return resources.getString(R.string.tvChannelsEmptyText);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        // Offline taps show a dialog and open nothing.
        if (Utils.isOnline()) {
            // The adapter item at the tapped position supplies the id and name passed to the
            // programmes fragment.
            final TVChannel channel = (TVChannel) mAdapter.getItem(position);
            TVProgramsFragment programFragment = TVProgramsFragment.instantiate(
                    channel.id, channel.name);

            FragmentActivity activity = getActivity();
            FragmentManager fragmentManager = activity
                    .getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // Added to the back stack under its stack name, so Back removes the programmes
            // fragment and shows the channel list again.
            fragmentTransaction.addToBackStack(programFragment.getStackName());

            fragmentTransaction.add(R.id.tv_channels_list_root,
                    programFragment, programFragment.getStackName());

            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state; in that case the change is lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle,
                    R.string.dialogNoConnectionText);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see hu.bririlio.hir24.ui.fragment.TVListFragment#resetUIState()
     */
    @Override
    public void resetUIState() {
        // Removes any programmes fragment shown in the channel root, returning to the plain
        // channel list; nothing happens when none is attached.
        super.resetUIState();

        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        TVProgramsFragment programFragment = (TVProgramsFragment) fragmentManager
                .findFragmentById(R.id.tv_channels_list_root);
        if (programFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.remove(programFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
