/*
 * Base for TV list screens: a pull-to-refresh list backed by a TVListAdapter, with an empty view
 * that doubles as loading indicator and retry button. Subclasses supply the adapter and start the
 * requests. Results arrive as MESSAGE_LIST on mFeedHandler; handleMessage adds them to the
 * adapter, updates the empty view and ends the refresh. The handler and adapter live from onCreate
 * to onDestroy, while view references are cleared in onDestroyView, so loaded items survive view
 * recreation and onStart reloads only when the adapter is empty.
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Entity;
import hu.bririlio.hir24.ui.adapters.TVListAdapter;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.List;

public abstract class TVListFragment<E extends Entity>
		extends BaseFragment
		implements Handler.Callback, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Created in onCreate with this fragment as callback; subclasses pass it to background tasks
	 * so results are handled on the main thread.
	 */
	protected Handler mFeedHandler;
	
	protected TVListAdapter<E> mAdapter;
	
	protected PullToRefreshListView mListView;
	
	protected View mEmptyView;
	
	/**
	 * Called once per fragment instance, from onCreate.
	 */
	protected abstract TVListAdapter<E> newAdapterInstance();

	/**
	 * The only message code handleMessage accepts; any other code is left unhandled.
	 */
	protected static final int MESSAGE_LIST = 1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any view exists, so both outlive view destruction and onCreateView can
		// attach the adapter.
		mFeedHandler = new Handler(this);
		mAdapter = newAdapterInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_list, container, false);

		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		
		// The divider and list setup go on the inner ListView wrapped by the pull-to-refresh view.
		ListView listview = mListView.getRefreshableView();
		ViewUtils.initializeListView(listview);
		
		Drawable drawable = StaticContextApplication.getStaticResources().getDrawable(
			R.drawable.divider_tv_shows);
		listview.setDivider(drawable);
		
		mListView.setShowIndicator(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);

		mEmptyView = view.findViewById(R.id.empty_view);
		Button button = (Button) mEmptyView.findViewById(R.id.web_list_showStoreButton);
		// The store button of the shared layout is hidden for TV lists.
		button.setVisibility(View.GONE);
		ImageButton progressbar = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
		// The request button reloads through startReadingList, the same path onStart uses.
		progressbar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startReadingList();
			}
			
		});
		
		// Runs after mListView and mAdapter are set, so both get wired to the image loader.
		configureImageManager();
		
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// An empty adapter means nothing is shown yet, so a request starts; otherwise the kept
		// items are redrawn and the empty view is updated.
		if (mAdapter.isEmpty()) {
			startReadingList();
		} else {
			mAdapter.notifyDataSetChanged();
			setEmptyViewState();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		// Detaches image loading while mListView is still set, since deconfigureImageManager needs
		// it.
		deconfigureImageManager();
		
		if (mListView != null) {
			mListView.setAdapter(null);
			// The cast picks which setOnRefreshListener overload receives null.
			mListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
			mListView = null;
		}

		mEmptyView = null;

		super.onDestroyView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			// The adapter is destroyed once and then dropped, so later code sees null.
			mAdapter.destroy();
			mAdapter = null;
		}
		mFeedHandler = null;

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged
	 * (android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget
	 * .AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Hook for subclasses to return their screen to its initial state; does nothing here.
	 */
	public void resetUIState() {

	}

	protected abstract void startReadingList();

	protected abstract void startRefreshingList();
	
	/**
	 * Stops the loading animation, shows the empty text, and makes the empty view visible only
	 * when the adapter has no items; skipped when there is no view.
	 */
	private void setEmptyViewState() {
		if (mEmptyView != null) {
			prepareEmptyView();
			mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
	
	protected void configureImageManager() {
		// Taken from the ImageLoader singleton on first use and kept afterwards.
		if (mImageManager == null) {
			mImageManager = ImageLoader.getInstance();
		}
		
		if (mListView != null) {
			// PauseOnScrollListener pauses image loading while the list scrolls and while it
			// flings.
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
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;

		// Messages arriving after the view is gone are ignored and reported as unhandled, since
		// the list and empty view would be null.
		if ((getView() != null) && (msg.what == MESSAGE_LIST)) {
			@SuppressWarnings("unchecked")
			List<E> list = (List<E>) msg.obj;

			// The list from the message is added to whatever items the adapter already holds.
			mAdapter.addAll(list);

			setEmptyViewState();
			// Ends the pull-to-refresh indicator whether the load came from a pull or from an
			// initial read.
			endReadingList();

			handled = true;
		}

		return handled;
	}

	protected void endReadingList() {
		mListView.onRefreshComplete();
	}

	/**
	 * Subclasses call this before a request: it spins the request button and shows the load text,
	 * so it needs the view to exist.
	 */
	protected void prepareLoadView() {
		startProgressAnimation();
		
		setLoadText();
	}
	
	private void prepareEmptyView() {
		stopProgressAnimation();
		
		setEmptyText();
	}
	
	/**
	 * The animation runs on the request button inside the empty view, so mEmptyView must be set.
	 */
	private void startProgressAnimation() {
		ImageButton progressbar = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
		
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
		progressbar.startAnimation(animation);
	}
	
	private void stopProgressAnimation() {
		ImageButton progressbar = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
		
		progressbar.clearAnimation();
	}
	
	private void setLoadText() {
		Resources resources = StaticContextApplication.getStaticResources();
		String text = getLoadText(resources);
		
		TextView textview = (TextView) mEmptyView.findViewById(R.id.web_list_requestText);
		textview.setText(text);
	}
	
	private void setEmptyText() {
		Resources resources = StaticContextApplication.getStaticResources();
		String text = getEmptyText(resources);
		
		TextView textview = (TextView) mEmptyView.findViewById(R.id.web_list_requestText);
		textview.setText(text);
	}
	
	/**
	 * Default texts; subclasses override them, as the channel list does.
	 */
	protected String getLoadText(Resources resources) {
		return resources.getString(R.string.loadingProgramsText);
	}
	
	protected String getEmptyText(Resources resources) {
		return resources.getString(R.string.tvProgramsEmptyText);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener
	 * #onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		startRefreshingList();
	}
	
}
