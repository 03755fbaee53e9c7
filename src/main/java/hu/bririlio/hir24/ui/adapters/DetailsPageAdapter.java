package hu.bririlio.hir24.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.ui.fragment.DetailsPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DetailsPageAdapter.
 */
public class DetailsPageAdapter extends FragmentHashStatePagerAdapter {
    
    protected ArrayList<Article> mArticles;
    protected Section mSection;
    
    /**
     * In sleep mode getCount() reports zero pages while the articles stay loaded.
     */
    private boolean mSleepMode;
    
    /**
     * Instantiates a new details page adapter.
     *
     * @param fm the FragmentManager
     * @param section the Section
     */
    public DetailsPageAdapter(FragmentManager fm, Section section) {
        super(fm);
        mSection = section;
        mArticles = new ArrayList<Article>();
    }
    
    /**
     * Destroy the DetailsPageAdapter.
     * 
     */
    public void destroy() {
        // After destroy the list is null: getCount() returns 0, but fillAdapter() and getItem()
        // would throw.
        if (mArticles != null) {
            mArticles.clear();
            mArticles = null;
        }
        mSection = null;
    }
    
    /**
     * Gets the count.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        return mArticles == null || mSleepMode ? 0 : mArticles.size();
    }
    
    /**
     * Get an item.
     * 
     * @return the Fragment
     */
    @Override
    public Fragment getItem(int position) {
        Article article = mArticles.get(position);
        // A new fragment is created for each position from the article and the shared section.
        return DetailsPageFragment.newInstance(article, mSection);
    }
    
    /**
     * Set whether or not the adapter is in Sleep-Mode.
     * 
     * @param sleepMode if true Sleep-Mode is enabled
     */
    public void setSleepMode(boolean sleepMode) {
        mSleepMode = sleepMode;
    }

    /**
     * Fill the adapter with new data.
     * 
     * @param articleList the list of the new Articles
     */
    public void fillAdapter(List<Article> articleList) {
        // Replaces the contents in place without notifying the pager.
        mArticles.clear();
        mArticles.addAll(articleList);
    }

    /**
     * Get the articles as list.
     * 
     * @return the article list
     */
    public ArrayList<Article> getArticleList() {
        // Returns the live list; changes made by the caller change the adapter's data.
        return mArticles;
    }
}
