/*
 * Lists saved articles, loading their images from local files rather than the network. StorageItem
 * keeps the articles in a Vector, addAll replaces its content instead of appending, and getAll
 * copies the current articles into a caller's list.
 */
package hu.bririlio.hir24.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StorageListAdapter extends BaseNewsListAdapter {
    public StorageListAdapter() {
        mItem = new StorageItem();
    }

    @Override
    protected void doRemoteImageLoading(ImageLoader imageManager, ImageView imageview, String link) {
        // Builds the local file from a name derived from the image url and points the loader at it
        // with a file URI.
        String filename = ImageUtils.generateFileNameFromUrl(link);
        String path = StaticContextApplication.getAppContext().getFileStreamPath(filename).toString();
        imageManager.displayImage("file:///" + path, imageview);
    }

    @Override
    protected void bindLoadView(View convertView, int position, View loadView) {
        // NULL, there are no loadview
    }

    @Override
    public void addAll(List<Article> data, boolean isRefresh) {
        ((StorageItem) mItem).clear();
        super.addAll(data, isRefresh);
    }

    /**
     * Appends to the caller's list, so that list's existing entries are kept.
     */
    public void getAll(ArrayList<Article> arrayList) {
        ((StorageItem) mItem).getAll(arrayList);
    }

    private static class StorageItem implements WebListAdapter.WebListItem<Article> {
        /**
         * A Vector's methods are synchronized, so single calls are thread-safe, but sequences such
         * as clear then addAll are not atomic.
         */
        private Vector<Article> mArticles = new Vector<Article>();

        public StorageItem() {
        }

        public void getAll(ArrayList<Article> dst) {
            dst.addAll(mArticles);
        }

        public void clear() {
            mArticles.clear();
        }

        @Override
        public void destroy() {
            // mArticles is null afterwards, so no other method may be called after destroy.
            mArticles = null;
        }

        @Override
        public int getCount() {
            return mArticles.size();
        }

        @Override
        public int indexOf(Article entity) {
            return mArticles.indexOf(entity);
        }

        @Override
        public Article getItemAt(int position) {
            return mArticles.get(position);
        }

        @Override
        public boolean contains(Article entity) {
            return mArticles.contains(entity);
        }

        @Override
        public void addAll(List<Article> data) {
            mArticles.addAll(data);
        }

        @Override
        public void addAll(int index, List<Article> data) {
            // Inserts at the index, shifting later articles, and throws if the index exceeds the
            // size.
            mArticles.addAll(index, data);
        }
    }
}
