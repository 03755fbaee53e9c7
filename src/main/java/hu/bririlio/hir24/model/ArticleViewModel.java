/*
 * Keeps one article list per section in a HashMap and saves the whole map into a Bundle under one
 * key.
 */
package hu.bririlio.hir24.model;

import android.os.Bundle;

import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Section;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleViewModel extends StatefulViewModel {
	private static final String KEY_ARTICLES = "ArticleViewModel::Articles";
	
	private HashMap<Section, ArrayList<Article>> mArticles;
	
	public ArticleViewModel() {
		mArticles = new HashMap<Section, ArrayList<Article>>();
	}
	
	public void restoreInstanceState(Bundle state) {
		mArticles = (HashMap<Section, ArrayList<Article>>)
				state.getSerializable(KEY_ARTICLES);
	}
	
	public void saveInstanceState(Bundle state) {
		state.putSerializable(KEY_ARTICLES, mArticles);
	}
	
	public ArrayList<Article> getArticleListOfSection(Section section) {
		// Returns null for a section that createLists has not been given.
		return mArticles.get(section);
	}
	
	/**
	 * Puts a new empty list for every section of the given model, replacing any list already
	 * stored for it, so earlier articles of that section are dropped.
	 */
	public void createLists(SectionViewModel sections) {
		int count = sections.getCount();
		for (int i = 0; i < count; ++i) {
			Section section = sections.getItemAt(i);
			mArticles.put(section, new ArrayList<Article>());
		}
	}

}
