/*
 * List fragment for articles that starts an ArticleTask for the first load and for pull-to-refresh
 * and merges the results into the adapter. Subclasses choose what is requested by building the
 * task entity, and results come back through mFeedHandler as MESSAGE_LIST before reaching
 * processList. Refreshed pages go to the top of the list and other pages to the end. The
 * four-argument onItemClick opens the article reader for a section if the device is online; the
 * AdapterView click callback itself is left to subclasses.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.ArticleTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNewsListFragment extends WebListFragment<Article> implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mListView.setOnItemClickListener(this);
		
		
		// Padding is not clipped on the pull-to-refresh wrapper or on its inner ListView, so rows
		// scroll through the padded area.
		mListView.setClipToPadding(false);
		ListView lv = mListView.getRefreshableView();
		lv.setClipToPadding(false);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		if (mListView != null) {
			// Dropping the listener before the view is torn down stops this fragment from being
			// referenced by a discarded list.
			mListView.setOnItemClickListener(null);
		}
		super.onDestroyView();
	}

	@Override
	protected void startReadingList() {
		AbstractTask.Entity entity = createReadEntity();
		startRequest(entity);
	}

	@Override
	protected void startRefreshingList() {
		AbstractTask.Entity entity = createRefreshEntity();
		startRequest(entity);
	}
	
	private void startRequest(AbstractTask.Entity entity) {
		// Sets up the loading row before the task starts, both for the first load and for a
		// refresh.
		prepareLoadView();
		
		ArticleTask task = new ArticleTask(mFeedHandler, MESSAGE_LIST);
		task.start(entity);
	}

	protected abstract AbstractTask.Entity createReadEntity();

	protected abstract AbstractTask.Entity createRefreshEntity();

	@Override
	protected void processList(List<Article> items) {
		boolean pullToRefresh = mListView.isRefreshing();
		// During pull-to-refresh, new articles are inserted at position 0 so they appear above the
		// ones already shown; otherwise they are appended.
		if (pullToRefresh) {
			mAdapter.addAll(0, items, pullToRefresh);
		} else {
			mAdapter.addAll(items, pullToRefresh);
		}

		super.processList(items);
	}

	protected void onItemClick(Section section, ArrayList<Article> list, int index) {
		if (Utils.isOnline()) {
			Activity activity = StaticContextApplication.getCurrentActivity();
			// Only a LaunchActivity has an advert position to reset; other activities start the
			// reader directly.
			if (activity instanceof LaunchActivity) {
				((LaunchActivity)activity).resetAdvertPosition();
			}
			
			Intent intent = new Intent(activity, ArticleDetailsActivity.class);
			// The reader gets the whole list, its section and the tapped index, so it can page
			// through neighbouring articles.
			intent.putExtra(ArticleDetailsActivity.KEY_ARTICLE_LIST_SER, list);
			intent.putExtra(ArticleDetailsActivity.KEY_SECTION_SER, section);
			intent.putExtra(ArticleDetailsActivity.KEY_POSITION_INT, index);
			activity.startActivity(intent);
		} else {
			// When offline, no activity starts and a no-connection dialog is shown.
			ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
		}
	}
	
}
