/*
 * Lists the articles that match a keyword. searchFor stores the keyword and starts the base list
 * load, and both the first read and a refresh send the same single keyword request. There is no
 * paging, and pull-to-refresh is turned off. The keyword is kept across recreation through the
 * saved-state bundle. A click opens the tapped position from the adapter's own item list, but only
 * while online.
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.adapters.SearchListAdapter;
import hu.bririlio.hir24.ui.adapters.WebListAdapter;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SearchListFragment extends BaseNewsListFragment {
	/**
	 * Bundle key that pairs doSaveInstanceState with doRestoreInstanceState.
	 */
	private static final String KEY_KEYWORD = "SearchListFragment::Keyword";

	private String mKeyword;

	public static String getFragmentTag() {
		return SearchListFragment.class.getName();
	}

	@Override
	protected WebListAdapter<Article> createAdapter() {
		return new SearchListAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		Resources resources = StaticContextApplication.getStaticResources();
		float rightPadding = resources.getDimension(R.dimen.slidingmenu_offset);

		((LinearLayout) mEmptyView).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Button showStoreButton = (Button) mEmptyView.findViewById(R.id.web_list_showStoreButton);
		showStoreButton.setVisibility(View.GONE);
		
		ImageView stub = (ImageView) contentView.findViewById(R.id.web_list_requestImage);
		stub.setImageResource(R.drawable.icon_search);
		ImageButton progressbar = (ImageButton) contentView.findViewById(R.id.web_list_requestButton);
		// The empty view shows only the search icon and hint text, with no store button or request
		// button.
		progressbar.setVisibility(View.GONE);
		
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// Pads the empty view on the right by the sliding-menu offset dimension, cut down to whole
		// pixels by the int cast.
		mEmptyView.setPadding(0, 0, (int)rightPadding, 0);
		
		return contentView;
	}
	
	@Override
	protected void doRestoreInstanceState(Bundle savedInstanceState) {
		super.doRestoreInstanceState(savedInstanceState);
		// Without this restore, a recreated fragment would send its next request with a null
		// keyword.
		mKeyword = savedInstanceState.getString(KEY_KEYWORD);
	}

	@Override
	protected void doSaveInstanceState(Bundle outState) {
		super.doSaveInstanceState(outState);
		outState.putString(KEY_KEYWORD, mKeyword);
	}

	@Override
	protected String getLoadText(Resources resources) {
		return resources.getString(R.string.searchHintText);
	}

	@Override
	protected String getEmptyText(Resources resources) {
		return resources.getString(R.string.searchEmptyText);
	}

	@Override
	protected void startReadingNextPage() {
		// This search is not supported list by list
	}
	
	@Override
	protected AbstractTask.Entity createReadEntity() {
		return createEntity();
	}
	
	@Override
	protected AbstractTask.Entity createRefreshEntity() {
		return createEntity();
	}

	/**
	 * Read and refresh share this request. Its only parameter is the last keyword stored, which is
	 * null if none was ever set.
	 */
	private AbstractTask.Entity createEntity() {
		AbstractTask.Entity entity = new AbstractTask.Entity();
		entity.url = "http://www.newsportal.example/Content.mvc/GetArticlesByKeyword";
		entity.params.add(new BasicNameValuePair("keyword", mKeyword));

		return entity;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}
	
	/**
	 * The keyword is stored before the load starts, so the request built by createEntity carries
	 * it.
	 */
	public void searchFor(String keyword) {
		setKeyword(keyword);
		startReadingList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (Utils.isOnline()) {
			ArrayList<Article> articles = getAdapter().getItemList();
			// No section is passed, and position indexes the adapter's item list directly.
			onItemClick(null, articles, position);
		} else {
			// When offline, a no-connection dialog is shown and nothing opens.
			ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
		}
	}
	
	private SearchListAdapter getAdapter() {
		return (SearchListAdapter) mAdapter;
	}
}
