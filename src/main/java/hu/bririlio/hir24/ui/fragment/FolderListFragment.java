/*
 * Paged list of gallery folders: each request asks for one page of PAGE_SIZE folders from the
 * gallery-list endpoint through a FolderTask, and processList appends the results. mPage starts at
 * STARTING_PAGE, rises by one for each next-page request and returns to the start on refresh.
 * Tapping a folder opens GalleryActivity for it when the device is online.
 */
package hu.bririlio.hir24.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.FolderTask;
import hu.bririlio.hir24.entity.Folder;
import hu.bririlio.hir24.ui.activity.GalleryActivity;
import hu.bririlio.hir24.ui.adapters.FolderListAdapter;
import hu.bririlio.hir24.ui.adapters.WebListAdapter;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.List;

public class FolderListFragment extends WebListFragment<Folder> implements AdapterView.OnItemClickListener {
	private static final int	PAGE_SIZE		= 10;

	private static final int	STARTING_PAGE	= 1;
	
	/**
	 * Page number for the next request; after two next-page loads it is 3, so the request asks for
	 * page 3 with limit 10.
	 */
	private int					mPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = STARTING_PAGE;
	}
	
	@Override
	protected WebListAdapter<Folder> createAdapter() {
		return new FolderListAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's getItem throws for a position outside the data, so the click must land on
		// a data row.
		onItemClick((Folder) mAdapter.getItem(position));
	}

	@Override
	protected void startReadingList() {
		startRequest();
	}

	@Override
	protected void startRefreshingList() {
		// A refresh starts again from the first page.
		mPage = STARTING_PAGE;
		startRequest();
	}
	
	private void startRequest() {
		prepareLoadView();
		
		AbstractTask.Entity entity = new AbstractTask.Entity();
		// Page size and current page are filled into the query as limit and page.
		entity.url = String.format("http://media.example/api.php?module=galleries&siteid=3&method=gallery-list&limit=%d&page=%d", PAGE_SIZE, mPage);

		FolderTask task = new FolderTask(mFeedHandler, MESSAGE_LIST);
		task.start(entity);
	}
	
	@Override
	protected void startReadingNextPage() {
		mPage++;
		startRequest();
	}

	@Override
	protected void processList(List<Folder> items) {
		// The two-argument addAll always appends, so folders from a refresh go to the end of the
		// list; entities already shown are updated in place instead.
		mAdapter.addAll(items, mListView.isRefreshing());

		super.processList(items);
	}

	public void onItemClick(Folder folder) {
		// When offline, a no-connection dialog is shown instead of the gallery.
		if (Utils.isOnline()) {
			Activity activity = StaticContextApplication.getCurrentActivity();
			Intent intent = new Intent(activity, GalleryActivity.class);
			intent.putExtra(GalleryActivity.EXTRA_FOLDER, folder);
			activity.startActivity(intent);
		} else {
			ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
		}
	}
}
