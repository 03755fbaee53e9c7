/*
 * Shows one Section's articles, with the Section passed in the fragment arguments under "SECTION".
 * The base list fragment drives the loading, and this subclass builds the request entities for it:
 * the first read, a refresh for items newer than the first shown item, and a next page for items
 * older than the last one. When the section's contentId equals "100", compared case-insensitively,
 * a "top" parameter is sent and no paging happens. Clicks from the list or from the adapter's own
 * listener resolve an Article, look up its index in the shared ArticleViewModel list for the
 * section, and hand both to the base onItemClick.
 */
package hu.bririlio.hir24.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.ArticleTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.ArticleViewModel;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.ui.adapters.NewsListAdapter;
import hu.bririlio.hir24.ui.adapters.WebListAdapter;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class NewsListFragment extends BaseNewsListFragment implements View.OnClickListener {

	/**
	 * Stores the section as a serializable argument. createAdapter and getAdapterSection read
	 * getArguments() with no null check, so instances need to come from here.
	 */
	public static NewsListFragment instantiate(Section section) {
		Bundle args = new Bundle();
		args.putSerializable("SECTION", section);
		
		NewsListFragment newsListFragment = new NewsListFragment();
		newsListFragment.setArguments(args);
		return newsListFragment;
	}
	
	public static String getFragmentTag(Section section) {
		// Built from the class name plus the string form of section.url, so each section gets its
		// own tag; getStackName returns the same value.
		return NewsListFragment.class.getName()+"://"+section.url;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast depends on createAdapter returning a NewsListAdapter, and mAdapter is read only
		// after super.onCreate has run.
		NewsListAdapter adapter = (NewsListAdapter) mAdapter;
		adapter.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		
		// Detaches this fragment from the adapter so the adapter stops calling back into it after
		// destroy.
		if (mAdapter != null) {
			((NewsListAdapter) mAdapter).setOnClickListener(null);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Rows carry their Article in the view tag, which the adapter is expected to set.
		Article article = (Article) v.getTag();
		onItemClick(article);
	}

	@Override
	protected WebListAdapter<Article> createAdapter() {
		Section section = (Section) getArguments().getSerializable("SECTION");
		return new NewsListAdapter(section);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		onItemClick((Article) mAdapter.getItem(position));
	}

	@Override
	protected void startReadingNextPage() {
		Section section = getAdapterSection();
		AbstractTask.Entity entity = new AbstractTask.Entity();
		
		// For contentId "100" no older-content request is made, and the adapter is only told to
		// redraw.
		if ("100".equalsIgnoreCase(section.url.contentId)) {
			mAdapter.notifyDataSetChanged();
		}else {
			// Paging is keyed on the id of the last shown item, sent as content_id together with
			// column_id. The result goes to mFeedHandler as MESSAGE_LIST.
			Article lastEntity = (Article) mAdapter.getItem(mAdapter.getLastPosition());
			entity.params.add(new BasicNameValuePair("column_id", section.url.contentId));
			entity.params.add(new BasicNameValuePair("content_id", lastEntity.id));
			entity.url = "http://www.newsportal.example/Content.mvc/GetOlderContent";
			
			ArticleTask task = new ArticleTask(mFeedHandler, MESSAGE_LIST);
			task.start(entity);
		}
	}

	@Override
	protected AbstractTask.Entity createReadEntity() {
		Section section = getAdapterSection();
		AbstractTask.Entity entity = new AbstractTask.Entity();
		
		entity.url = section.url.url;		
		// There are three cases: "100" sends top, URLs ending with Urls.SITE_GET get no
		// parameters, and every other URL gets column_id.
		if ("100".equalsIgnoreCase(section.url.contentId)) {
			entity.params.add(new BasicNameValuePair("top", section.url.contentId));
		}else if (!section.url.url.endsWith(Urls.SITE_GET)){
			entity.params.add(new BasicNameValuePair("column_id", section.url.contentId));
		}
		
		return entity;
	}
	
	@Override
	protected AbstractTask.Entity createRefreshEntity() {
		// The refresh asks for content newer than the id of item 0. The "100" branch ignores it
		// and reloads the section URL with top.
		Article firstEntity = (Article) mAdapter.getItem(0);
		Section section = getAdapterSection();
		AbstractTask.Entity entity = new AbstractTask.Entity();
		
		if ("100".equalsIgnoreCase(section.url.contentId)) {
			entity.params.add(new BasicNameValuePair("top", section.url.contentId));
			entity.url = section.url.url;
		}else {
			entity.params.add(new BasicNameValuePair("column_id", section.url.contentId));
			entity.params.add(new BasicNameValuePair("content_id", firstEntity.id));
			entity.url = "http://www.newsportal.example/Content.mvc/GetNewerContent";
		}
		
		return entity;
	}
	
	public void onItemClick(Article entity) {
		
		Section section = getAdapterSection();
		AppData appdata = AppData.getInstance();
		ArticleViewModel articlesModel = appdata.getArticlesModel();
		ArrayList<Article> articles = articlesModel.getArticleListOfSection(section);
		// The index is taken from the model's section list, not the adapter, and is -1 when the
		// article is not in it.
		int position = articles.indexOf(entity);
		
		onItemClick(section, articles, position);
	}
	
	@Override
	public String getStackName() {
		Section section = getAdapterSection();
		return getFragmentTag(section);
	}

	private Section getAdapterSection() {
		return (Section) getArguments().getSerializable("SECTION");
	}
	

}
