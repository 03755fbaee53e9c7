/*
 * Lists one section's articles, with two advert cells attached to fixed rows 0 and 5. Articles are
 * not held here, because SectionItem asks the shared articles model for the section's list on
 * every call, so the count and items track the model. Both advert views are inflated once in the
 * constructor and moved between recycled cells as rows bind, so each sits in at most one cell.
 * Storage model changes only redraw the list, and destroy() unregisters from the model and drops
 * the advert views.
 */
package hu.bririlio.hir24.ui.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.ArticleViewModel;
import hu.bririlio.hir24.model.OnChangeListener;
import hu.bririlio.hir24.model.StorageViewModel;
import hu.bririlio.hir24.net.adverticum.AdverticumUtils;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.List;

public class NewsListAdapter extends BaseNewsListAdapter {
    /**
     * Bundle key for the current section.
     */
    private static final String STATE_SECTION = "NewsListAdapter::Section";

    protected View mAdvert1View;
    protected View mAdvert2View;

    /**
     * Row positions where the two advert views are attached.
     */
    private static final int ADVERT_1_POSITION = 0;
    private static final int ADVERT_2_POSITION = 5;

    private StorageListener mStorageListener = new StorageListener();

    public NewsListAdapter(Section section) {
        AppData appdata = AppData.getInstance();
        StorageViewModel storageModel = appdata.getStorageModel();
        // The matching removal is in destroy(), which must be called to release the adapter from
        // the shared model.
        storageModel.addChangeListener(mStorageListener);

        // mItem must exist before setSection, and the section must be set before the zone getters
        // below read its url entry.
        mItem = new SectionItem();
        setSection(section);

        mAdvert1View = getAdvertView(R.layout.advert_view, getTopListZoneId());
        mAdvert2View = getAdvertView(R.layout.advert_view, getBottomListZoneId());
    }


    private int getTopListZoneId() {
        SectionItem item = (SectionItem)mItem;
        return item.getSection().url.topListZoneId;
    }

    private int getBottomListZoneId() {
        SectionItem item = (SectionItem)mItem;
        return item.getSection().url.bottomListZoneId;
    }



    private View getAdvertView(int layoutResId, int zoneId) {
        // The view is inflated without a parent, so layout params are set explicitly next.
        View advertView = mInflater.inflate(layoutResId, null);

        LinearLayout.LayoutParams params = generateAdvertLP();
        advertView.setLayoutParams(params);
        AdvertHolder advHolder = new AdvertHolder();
        advertView.setTag(advHolder);

        advHolder.webContentView = (WebView) advertView.findViewById(R.id.advert_view_webview);
        // The web view starts disabled, and bindAdvertView reads its enabled flag to choose the
        // top margin, so the margin is 0 until something enables it.
        advHolder.webContentView.setEnabled(false);

        AdverticumUtils.initializeAdvertView(advertView, zoneId, this);

        return advertView;
    }


    protected LinearLayout.LayoutParams generateAdvertLP() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds 2dp side margins, with full width and content height.
        params.leftMargin = Utils.getDipAsInt(2f);
        params.rightMargin = Utils.getDipAsInt(2f);
        return params;
    }

    private static class AdvertHolder {
        public WebView webContentView;
    }

    /* ========================== Life-Cycle ========================== */

    @Override
    public void destroy() {
        AppData.getInstance().getStorageModel().removeChangeListener(mStorageListener);
        mAdvert1View = null;
        mAdvert2View = null;
        super.destroy();
    }

    /* ========================== View-Bindings ========================== */
    @Override
    protected void bindLoadView(View convertView, int position, View loadView) {
        // A view can have only one parent and addView throws otherwise, so the load view is first
        // detached from any cell it still occupies.
        ViewUtils.removeParent(loadView);

        // put loadView into convertView;
        ViewGroup cell = (ViewGroup) convertView;
        cell.addView(loadView);
    }

    @Override
    protected void bindView(View convertView, int position) {
        // Article content is bound first, then the adverts are added to or taken from this cell.
        super.bindView(convertView, position);

        // implement advert bindings ...
        bindAdvertView(convertView, position);
    }


    /**
     * Binds the advert views to the cell at their positions and detaches them from other cells.
     *
     * @param convertView the cell view
     * @param position the cell position
     */
    private void bindAdvertView(View convertView, int position) {
        // A recycled cell that once held an advert but now shows another row loses it. For
        // example, the cell that showed row 0 being rebound as row 9 has advert 1 removed.
        if (position == ADVERT_1_POSITION) {
            bindAdvertView(convertView, mAdvert1View);
        } else if (convertView == mAdvert1View.getParent()) {
            ViewUtils.removeParent(mAdvert1View);
            notifyDataSetChanged();
        }

        if (position == ADVERT_2_POSITION) {
            bindAdvertView(convertView, mAdvert2View);
        } else if (convertView == mAdvert2View.getParent()) {
            ViewUtils.removeParent(mAdvert2View);
            notifyDataSetChanged();
        }
    }

    private void bindAdvertView(View convertView, View advertView) {
        // The advert is detached only if it sits in another cell, and if it is already here its
        // params are just updated below.
        if (advertView.getParent() != convertView) {
            ViewUtils.removeParent(advertView);
        }
        AdvertHolder advHolder = (AdvertHolder) advertView.getTag();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advertView.getLayoutParams();
        // Adds a 10dp top margin only when the web view is enabled, otherwise none.
        params.topMargin = advHolder.webContentView.isEnabled() ? Utils.getDipAsInt(10f) : 0;
        // Cells are expected to be LinearLayouts, since both the cast and the params type rely on
        // it.
        LinearLayout parent = (LinearLayout) convertView;
        if ((advertView.getParent() == null)) {
            parent.addView(advertView, params);
        } else {
            parent.updateViewLayout(advertView, params);
        }
        notifyDataSetChanged();
    }

    /* ========================== State Save / Restore ========================== */

    @Override
    public void restoreDataStateInstance(Bundle savedInstanceState) {
        // Only the section is replaced, and the advert views keep the zone ids read in the
        // constructor.
        setSection((Section) savedInstanceState.getSerializable(STATE_SECTION));
    }

    @Override
    public void saveDataStateInstance(Bundle outState) {
        outState.putSerializable(STATE_SECTION, getSection());
    }

    public Section getSection() {
        return ((SectionItem) mItem).getSection();
    }

    private void setSection(Section section) {
        ((SectionItem) mItem).setSection(section);
    }

    /**
     * A WebListItem view of a section's articles that holds no list of its own, where every call
     * resolves the section's list from the articles model through getSection.
     */
    private static class SectionItem implements WebListAdapter.WebListItem<Article> {
        private Section mSection;

        @Override
        public void destroy() {
            mSection = null;
        }

        public Section getSection() {
            // Get and set lock on the item, so list calls from other threads see the latest
            // section.
            synchronized (this) {
                return mSection;
            }
        }

        public void setSection(Section section) {
            synchronized (this) {
                mSection = section;
            }
        }

        @Override
        public int getCount() {
            List<Article> articles = getArticleList();
            return articles.size();
        }

        @Override
        public int indexOf(Article entity) {
            List<Article> articles = getArticleList();
            return articles.indexOf(entity);
        }

        @Override
        public Article getItemAt(int position) {
            List<Article> articles = getArticleList();
            return articles.get(position);
        }

        @Override
        public boolean contains(Article entity) {
            List<Article> articles = getArticleList();
            return articles.contains(entity);
        }

        @Override
        public void addAll(List<Article> data) {
            // Appends at the end of the section's list.
            addAll(getArticleList().size(), data);
        }

        @Override
        public void addAll(int index, List<Article> data) {
            List<Article> articles = getArticleList();
            // Inserts into the list the model returns for the section, not into a local store.
            articles.addAll(index, data);
        }

        private List<Article> getArticleList() {
            AppData appdata = AppData.getInstance();
            ArticleViewModel articlesModel = appdata.getArticlesModel();
            return articlesModel.getArticleListOfSection(getSection());
        }
    }

    private class StorageListener implements OnChangeListener<StorageViewModel> {


        @Override
        public void onCollectionChanged(StorageViewModel sender) {
            // Storage changes only redraw, and the article data itself is read fresh from the
            // model.
            notifyDataSetChanged();
        }

    }
}
