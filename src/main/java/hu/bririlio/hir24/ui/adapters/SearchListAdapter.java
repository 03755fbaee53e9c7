/*
 * Shows search results as plain text cells. SearchEntity holds the results in its own list, and
 * every addAll replaces them rather than appending, so the adapter always shows only the latest
 * search. There is no load-more cell.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends WebListAdapter<Article> {

	public SearchListAdapter() {
		mItem = new SearchEntity();
	}

	@Override
	protected View newView(int position, ViewGroup parent) {
		Context context = StaticContextApplication.getCurrentActivity();
		// Inflates with the current activity as context.
		return LayoutInflater.from(context).inflate(R.layout.search_list_cell, parent, false);
	}

	@Override
	protected void bindView(View convertView, int position) {
		Article article = (Article) getItem(position);
		// The cell layout's root must itself be a TextView for this cast.
		TextView contentText = (TextView) convertView;
		contentText.setText(article.getSearchDataText());
	}

	@Override
	protected void bindLoadView(View convertView, int position, View loadView) {
		// no load view in search results
	}
	
	public ArrayList<Article> getItemList() {
		return getEntity().getItemList();
	}
	
	private SearchEntity getEntity() {
		return ((SearchEntity) mItem);
	}

	/**
	 * Each search replaces the results, so nothing of the previous search is merged or kept.
	 */
	@Override
	public void addAll(int position, List<Article> items, boolean refresh) {
		// Clears before the base class adds, and SearchEntity.addAll clears again, so the position
		// argument has no effect on where results land.
		getEntity().getItemList().clear();
		super.addAll(position, items, refresh);
	}



	private static class SearchEntity implements WebListAdapter.WebListItem<Article> {

		private ArrayList<Article> mItems = new ArrayList<Article>();

        public SearchEntity() {
        }


        @Override
        public void destroy() {
            // After destroy the list is null, and getItemList returns null.
            if (mItems != null) {
                mItems.clear();
                mItems = null;
            }
        }

        public ArrayList<Article> getItemList() {
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}


        @Override
        public void addAll(List<Article> data) {
            // Replaces rather than appends, so an empty list clears the results.
            mItems.clear();
            mItems.addAll(data);
        }

        @Override
        public void addAll(int index, List<Article> data) {
            // The index is ignored, and this replaces the whole list like the one-argument form.
            addAll(data);
        }

        @Override
		public boolean contains(Article entity) {
			return mItems.contains(entity);
		}

		@Override
		public int indexOf(Article entity) {
			return mItems.indexOf(entity);
		}

		@Override
		public Article getItemAt(int position) {
			return mItems.get(position);
		}
	}
}
