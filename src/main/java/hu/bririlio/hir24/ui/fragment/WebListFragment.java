/*
 * A base for fragments that show a feed in a pull-to-refresh list, with an empty view that doubles
 * as the loading indicator. Subclasses supply the adapter and start the reads. Results come back
 * as Messages to mFeedHandler, and handleMessage passes MESSAGE_LIST payloads to processList and
 * ends the refresh. Pull refresh and reaching the end of the list check connectivity before
 * reading, while the empty view's retry button reads directly. The adapter and handler live from
 * onCreate to onDestroy, but the list and empty views only from onCreateView to onDestroyView. The
 * scroll position is saved by setActive(false) and restored by setActive(true).
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Entity;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.adapters.WebListAdapter;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.List;

public abstract class WebListFragment<T extends Entity> extends BaseFragment implements Handler.Callback, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Subclasses define their own message ids above this one.
     */
    protected final static int  MESSAGE_LIST        = 1;

    protected View              mEmptyView;
    protected PullToRefreshListView     mListView;
    protected WebListAdapter<T>      mAdapter;
    /**
     * Built with this fragment as its callback, on the thread that runs onCreate, so task results
     * are handled on that thread.
     */
    protected Handler           mFeedHandler;

    /**
     * These are the adapter position and pixel offset of the first visible row, recorded when the
     * fragment is deactivated.
     */
    private int                 mLastActivePosition;
    private int                 mLastTopPosition;
    /**
     * True when the last end-of-list attempt found no connection. It lets onLastItemVisible run
     * again despite the adapter lock once the device is back online.
     */
    private boolean             mConnectionRefused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both exist before super.onCreate, and doRestoreInstanceState dereferences mAdapter.
        mFeedHandler = new Handler(this);
        mAdapter = createAdapter();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_list, container, false);

        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setShowIndicator(false);

        ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy();
        loadingLayout.setTextColor(StaticContextApplication.getStaticColor(R.color.ptrTextColor));
        loadingLayout.setColorFilter(StaticContextApplication.getStaticColor(R.color.ptrTintColor));
        loadingLayout.setTextTypeface(Utils.fontLight);

        ListView listview = mListView.getRefreshableView();
        ViewUtils.initializeListView(listview);

        mEmptyView = view.findViewById(R.id.empty_view);
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        Button showStoreButton = (Button) mEmptyView.findViewById(R.id.web_list_showStoreButton);
        // The storage shortcut is offered only while offline.
        showStoreButton.setVisibility((Utils.isOnline())? View.GONE : View.VISIBLE);
        showStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData appdata = AppData.getInstance();
                SectionViewModel sectionModel = appdata.getSectionsModel();

                Section storageSection = sectionModel.getSectionByUrl(Urls.STORAGE);
                // Opens the storage section only if it is enabled, and otherwise explains that it
                // is disabled. The cast requires a LaunchActivity host.
                if (storageSection.checked) {
                    LaunchActivity activity = (LaunchActivity) getActivity();
                    activity.startSectionActivityWith(storageSection);
                } else {
                    ViewUtils.showSimpleDialog(R.string.dialogDisabledStorageTitle, R.string.dialogDisabledStorageText);
                }
            }
        });

        ImageButton requestButton = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
        requestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startReadingList();
            }
        });

        TextView progressText = (TextView) mEmptyView.findViewById(R.id.web_list_requestText);
        Utils.setTypeface(progressText, Utils.fontLight);

        configureImageManager();
        setEmptyViewState();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first start with no rows loads the list. Otherwise the rows kept in the adapter are
        // redrawn and the empty view reset.
        if (mAdapter.isEmpty()) {
            startReadingList();
        } else {
            mAdapter.notifyDataSetChanged();
            setEmptyViewState();
        }
    }

    @Override
    public void onDestroyView() {
        deconfigureImageManager();

        if (mListView != null) {
            // The listeners are detached before the view reference is dropped, so the destroyed
            // view no longer calls back into this fragment.
            mListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
            mListView.setOnLastItemVisibleListener(null);
        }

        mListView = null;
        mEmptyView = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }

        mFeedHandler = null;

        super.onDestroy();
    }

    @Override
    protected void doRestoreInstanceState(Bundle savedInstanceState) {
        super.doRestoreInstanceState(savedInstanceState);

        // Missing keys read as 0, the top of the list.
        mLastActivePosition = savedInstanceState.getInt("LAST_ACTIVE_POSITION");
        mLastTopPosition = savedInstanceState.getInt("LAST_TOP_POSITION");

        mAdapter.restoreDataStateInstance(savedInstanceState);
    }

    @Override
    protected void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);

        outState.putInt("LAST_ACTIVE_POSITION", mLastActivePosition);
        outState.putInt("LAST_TOP_POSITION", mLastTopPosition);

        mAdapter.saveDataStateInstance(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Adapter state is reset before any read starts.
        mAdapter.resetState();

        checkStatus();
    }

    protected void checkStatus() {
        // When offline, the refresh spinner is stopped and a dialog shown instead of loading.
        if (!Utils.isOnline()) {
            showNoConnectionDialog();
        } else {
            loadData();
        }
    }

    protected void loadData() {
        if (mAdapter.isEmpty()) {
            startReadingList();
        } else {
            startRefreshingList();
        }
    }

    @Override
    public void onLastItemVisible() {
        // This runs when the adapter is unlocked, or when it is locked but the previous attempt
        // failed offline and the device is now online. For example, after an offline attempt sets
        // the lock and mConnectionRefused, the next end-of-list event while online passes and
        // reads the next page.
        if (!mAdapter.isLocked() || (mConnectionRefused && Utils.isOnline())) {
            // Locking stops repeated end-of-list events from starting overlapping page reads.
            mAdapter.lockUpdates();

            mConnectionRefused = !Utils.isOnline();
            if (mConnectionRefused) {
                showNoConnectionDialog();
                // Rows are redrawn so the adapter can reflect the failed attempt.
                mAdapter.notifyDataSetChanged();
            } else {
                startReadingNextPage();
            }
        }
    }

    private void showNoConnectionDialog() {
        // Ends the pull refresh so the spinner does not keep turning with no load running.
        endReadingList();

        ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
    }

    protected abstract WebListAdapter<T> createAdapter();
    protected abstract void startReadingList();
    protected abstract void startReadingNextPage();
    protected abstract void startRefreshingList();

    protected void setEmptyViewState() {
        if (mEmptyView != null) {
            prepareEmptyView();
        }
    }

    protected void configureImageManager() {
        // The shared loader is fetched once and reused across view recreation.
        if (mImageManager == null) {
            mImageManager = ImageLoader.getInstance();
        }

        if (mListView != null) {
            // The two true flags pause image loading while scrolling and while flinging.
            mListView.setOnScrollListener(new PauseOnScrollListener(mImageManager, true, true));
        }
        if (mAdapter != null) {
            mAdapter.setImageManager(mImageManager);
        }
    }

    protected void deconfigureImageManager() {
        if (mListView != null) {
            mListView.setOnScrollListener(null);
        }
        if (mAdapter != null) {
            mAdapter.setImageManager(null);
        }
    }

    private void endReadingList() {
        // This needs mListView, which handleMessage ensures by checking for a view first.
        mListView.onRefreshComplete();
    }

    /**
     * The default only updates the empty view. Subclasses fill the adapter first and then call
     * this.
     */
    protected void processList(List<T> list) {
        setEmptyViewState();
    }

    protected void prepareLoadView() {
        startProgressAnimation();
        setLoadText();
    }

    private void prepareEmptyView() {
        stopProgressAnimation();
        setEmptyText();
    }

    private void startProgressAnimation() {
        ImageButton requestButton = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
        requestButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.refresh));
    }

    private void stopProgressAnimation() {
        ImageButton requestButton = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
        requestButton.clearAnimation();
    }

    private void setLoadText() {
        Resources r = StaticContextApplication.getStaticResources();
        String text = getLoadText(r);

        TextView textview = (TextView) mEmptyView.findViewById(R.id.web_list_requestText);
        textview.setText(text);
    }

    private void setEmptyText() {
        Resources r = StaticContextApplication.getStaticResources();
        String text = getEmptyText(r);

        TextView textview = (TextView) mEmptyView.findViewById(R.id.web_list_requestText);
        textview.setText(text);
    }

    protected String getLoadText(Resources r) {
        return r.getString(R.string.loadingArticlesText);
    }

    protected String getEmptyText(Resources r) {
        // The empty message differs for an empty feed and for a missing connection.
        return (Utils.isOnline()) ? r.getString(R.string.emptyListText) : r.getString(R.string.noInternetText);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        if (getView() != null) {
            // Other ids fall through as unhandled, so subclasses can handle them.
            if (msg.what == MESSAGE_LIST) {
                processList(((List<T>) msg.obj));
                endReadingList();

                handled = true;
            }
        }
        return handled;
    }

    public void setActive(boolean active) {
        // Requires the list view, so it may only be called between onCreateView and onDestroyView.
        synchronized (this) {
            mAdapter.setActive(active);

            if (active) {
                // Puts the saved row back at its saved pixel offset from the top.
                mListView.getRefreshableView().setSelectionFromTop(mLastActivePosition, mLastTopPosition);
            } else {
                mLastActivePosition = mListView.getRefreshableView().getFirstVisiblePosition();

                View firstChild = mListView.getRefreshableView().getChildAt(0);

                // The offset is negative when the first row is partly scrolled off, and 0 when the
                // list has no children.
                mLastTopPosition = (firstChild == null) ? 0 : firstChild.getTop();
            }
        }
    }

}
