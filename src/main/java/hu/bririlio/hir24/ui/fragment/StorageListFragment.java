/*
 * Lists the articles held in the shared StorageViewModel, in reverse of the order getAll returns
 * them. A load reads the model at once and posts the list to the feed handler as MESSAGE_LIST, and
 * every change the model reports reloads the list through StorageListener. A long press asks for
 * confirmation before removing one article. A bottom action button, animated in while the store
 * holds any article, asks for confirmation before clearing them all. While the remove-one dialog
 * is open, mRemoveDialog is non-null and item clicks are ignored; otherwise a click opens
 * ArticleDetailsActivity with the adapter's full list and the tapped position.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.model.OnChangeListener;
import hu.bririlio.hir24.model.StorageViewModel;
import hu.bririlio.hir24.ui.AnimationHub;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.adapters.StorageListAdapter;
import hu.bririlio.hir24.ui.adapters.WebListAdapter;
import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageListFragment extends WebListFragment<Article> implements View.OnClickListener, AdapterView.OnItemClickListener {

	private StorageListener mStorageListener;
	private RemoveOneClickListener mRemoveOneClickListener;
	private RemoveManyClickListener mRemoveManyClickListener;
	/**
	 * Non-null only from opening the remove-one dialog until it is dismissed; onItemClick checks
	 * it to block navigation.
	 */
	private AlertDialog.Builder mRemoveDialog;
	private Button mActionButton;
	/**
	 * Shows and hides the bottom clear-all bar. It is created in onCreate and set to null in
	 * onDestroy.
	 */
	private AnimationHub mActionAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mStorageListener = new StorageListener();
		mActionAnimation = new AnimationHub();

		mRemoveOneClickListener = new RemoveOneClickListener();
		mRemoveManyClickListener = new RemoveManyClickListener();
		
		// The cast depends on createAdapter returning a StorageListAdapter.
		StorageListAdapter adapter = (StorageListAdapter) mAdapter;
		adapter.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Pull-to-refresh is off; reloads come from model change notifications.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(this);
		// Long presses on the inner list view go to onCreateContextMenu, which opens the remove
		// dialog.
		mListView.getRefreshableView().setOnCreateContextMenuListener(this);

		Button showStoreButton = (Button) mEmptyView.findViewById(R.id.web_list_showStoreButton);
		showStoreButton.setVisibility(View.GONE);

		View statusImage = mEmptyView.findViewById(R.id.web_list_requestImage);
		statusImage.setVisibility(View.GONE);

		TextView statusText = (TextView) mEmptyView.findViewById(R.id.web_list_requestText);
		statusText.setTextColor(inflater.getContext().getResources().getColor(R.color.black));

		ImageButton progressbar = (ImageButton) mEmptyView.findViewById(R.id.web_list_requestButton);
		progressbar.setVisibility(View.GONE);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.web_list_root);

		View actionLayout = inflater.inflate(R.layout.launch_action_layout, parent, false);
		// The bar starts hidden without animation; setActionViewState shows it once the store has
		// articles.
		actionLayout.setVisibility(View.INVISIBLE);
		mActionButton = (Button) actionLayout.findViewById(R.id.launch_action_layout_button);
		mActionButton.setText(getString(R.string.storageClearButtonText).toUpperCase());
		mActionButton.setOnClickListener(this);
		Utils.setTypeface(mActionButton, Utils.fontLight);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(actionLayout, params);

		mActionAnimation.setTargetView(actionLayout);
		mActionAnimation.hide(false);

		RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		// Keeps the list above the bottom-aligned bar so the bar does not cover the last rows.
		listParams.addRule(RelativeLayout.ABOVE, actionLayout.getId());
		mListView.setLayoutParams(listParams);

		AppData appdata = AppData.getInstance();
		StorageViewModel storageModel = appdata.getStorageModel();
		// Registered once per created view and unregistered in onDestroyView, so the pair stays
		// balanced.
		storageModel.addChangeListener(mStorageListener);

		return view;
	}

	@Override
	public void onDestroyView() {

		AppData appdata = AppData.getInstance();
		StorageViewModel storageModel = appdata.getStorageModel();
		// Unregistering here stops model changes from reloading a view that is being torn down.
		storageModel.removeChangeListener(mStorageListener);

		if (mListView != null) {
			mListView.getRefreshableView().setOnCreateContextMenuListener(null);
			mListView.setOnItemClickListener(null);
		}
		if (mActionButton != null) {
			mActionButton.setOnClickListener(null);
			mActionButton = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		mActionAnimation = null;
		mStorageListener = null;
		
		if (mAdapter != null) {
			StorageListAdapter adapter = (StorageListAdapter) mAdapter;
			adapter.setOnClickListener(null);
		}

		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The target is fixed when the menu opens; RemoveOneClickListener removes that article on
		// OK.
		mRemoveOneClickListener.setTarget((Article) mAdapter.getItem(info.position));

		Activity activity = StaticContextApplication.getCurrentActivity();
		mRemoveDialog = new AlertDialog.Builder(activity);
		mRemoveDialog.setCancelable(false);
		mRemoveDialog.setTitle(R.string.dialogRemoveArticleTitle);
		mRemoveDialog.setMessage(R.string.dialogRemoveArticleText);
		mRemoveDialog.setPositiveButton(android.R.string.ok, mRemoveOneClickListener);
		mRemoveDialog.setNegativeButton(android.R.string.cancel, null);
		// Clears mRemoveDialog when closed so item clicks work again
		mRemoveDialog.show().setOnDismissListener(mRemoveOneClickListener);
	}

	@Override
	protected WebListAdapter<Article> createAdapter() {
		return new StorageListAdapter();
	}

	@Override
	public void onClick(View view) {
		// The clear-all bar opens a confirmation dialog. Any other view is an adapter row whose
		// tag holds its Article.
		if (view.getId() == R.id.launch_action_layout_button) {
			Activity activity = StaticContextApplication.getCurrentActivity();
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.dialogClearStorageTitle);
			dialog.setMessage(R.string.dialogClearStorageText);
			dialog.setPositiveButton(android.R.string.ok, mRemoveManyClickListener);
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.show();
		} else {
			Article article = (Article) view.getTag();
			onItemClick(article);
		}
	}
	
	@Override
	protected void setEmptyViewState() {
		super.setEmptyViewState();
		// Each empty-state update also brings the clear-all bar in line with the store size.
		setActionViewState();
	}

	public void showActionLayout() {
		mActionAnimation.show(true);
	}

	public boolean isActionLayoutShown() {
		return mActionAnimation.isShown();
	}

	public void hideActionLayout() {
		mActionAnimation.hide(true);
	}
	
	public boolean isNeedShown() {
		AppData appdata = AppData.getInstance();
		StorageViewModel storageModel = appdata.getStorageModel();
		
		// True only when the store holds at least one article.
		return storageModel.size() > 0;
	}
	
	public void setActionViewState() {
		// Animates only when the shown state differs from the needed state; it does nothing when
		// they already match.
		if (!isActionLayoutShown() && isNeedShown()) {
			showActionLayout();
		}else if (isActionLayoutShown() && !isNeedShown()){
			hideActionLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		onItemClick((Article) mAdapter.getItem(position));
	}

	@Override
	protected void startReadingList() {
		startRequest();
	}
	
	@Override
	protected void startRefreshingList() {
		startRequest();
	}
	
	private void startRequest() {
		// Order matters here: the load view is prepared, then the adapter is filled, then the same
		// list is posted as MESSAGE_LIST so the base handler treats it like a fetched result.
		prepareLoadView();

		List<Article> list = new ArrayList<Article>();
		AppData appdata = AppData.getInstance();
		StorageViewModel storageModel = appdata.getStorageModel();
		storageModel.getAll(list);
		// Reversed so that the last item getAll returns appears at the top.
		Collections.reverse(list);

		// The second argument is whether the list is currently in the refreshing state.
		mAdapter.addAll(list, mListView.isRefreshing());
		mFeedHandler.sendMessage(Message.obtain(mFeedHandler, MESSAGE_LIST, list));
	}
	

	@Override
	protected void startReadingNextPage() {
		// Storage list doesn't support pagination
	}
	
	@Override
	public void onLastItemVisible() {
		// Not needed
	}

	@Override
	protected void checkStatus() {
		// Skips any status check and goes straight to loadData.
		loadData();
	}

	@Override
	protected String getLoadText(Resources resources) {
		return resources.getString(R.string.loadingArticlesText);
	}

	@Override
	protected String getEmptyText(Resources resources) {
		return resources.getString(R.string.storageEmptyText);
	}

	public void onItemClick(Article entity) {
		// Clicks are ignored while a remove-one dialog is open.
		if (mRemoveDialog == null) {
			ArrayList<Article> articles = new ArrayList<Article>();
			
			StorageListAdapter adapter = (StorageListAdapter) mAdapter;
			adapter.getAll(articles);
			
			// The index is taken from the adapter's current list and is -1 if the article is not
			// found.
			int position = articles.indexOf(entity);
			
			Activity activity = StaticContextApplication.getCurrentActivity();
			Intent detailsIntent = new Intent(activity, ArticleDetailsActivity.class);
			detailsIntent.putExtra(ArticleDetailsActivity.KEY_ARTICLE_LIST_SER, articles);
			detailsIntent.putExtra(ArticleDetailsActivity.KEY_POSITION_INT, position);
			activity.startActivity(detailsIntent);
		}
	}

	private class StorageListener implements OnChangeListener<StorageViewModel> {

		@Override
		public void onCollectionChanged(StorageViewModel sender) {
			// Any change the model reports reloads the whole list from storage.
			startReadingList();
		}
	}

	private class RemoveOneClickListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		private Article mTarget;

		public void setTarget(Article target) {
			mTarget = target;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only OK removes the article; cancel leaves it in place.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				AppData appdata = AppData.getInstance();
				StorageViewModel storageModel = appdata.getStorageModel();
				storageModel.removeArticle(mTarget);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs on every dismiss, after OK or cancel, so item clicks work again.
			mRemoveDialog = null;
		}
	}

	private class RemoveManyClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only OK clears every stored article; that change then reloads the list through
			// StorageListener.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				AppData appdata = AppData.getInstance();
				StorageViewModel storageModel = appdata.getStorageModel();
				storageModel.clearArticles();
			}
		}
	}
	
}
