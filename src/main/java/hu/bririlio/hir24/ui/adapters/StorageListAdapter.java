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

/**
 * Lists stored articles. Their images load from files in the app's own storage instead of the
 * network.
 */
public class StorageListAdapter extends BaseNewsListAdapter {
    public StorageListAdapter() {
        mItem = new StorageItem();
    }

    @Override
    protected void doRemoteImageLoading(ImageLoader imageManager, ImageView imageview, String link) {
        // The image is expected in the app's file directory, under the name generated from its
        // URL.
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

    public void getAll(ArrayList<Article> arrayList) {
        ((StorageItem) mItem).getAll(arrayList);
    }

    private static class StorageItem implements WebListAdapter.WebListItem<Article> {
        private Vector<Article> mStorageModel = new Vector<Article>();

        public StorageItem() {
        }

        /**
         * Appends to dst without clearing it first.
         */
        public void getAll(ArrayList<Article> dst) {
            dst.addAll(mStorageModel);
        }

        public void clear() {
            mStorageModel.clear();
        }

        @Override
        public void destroy() {
            // mStorageModel is null afterwards, so no other method may be called after destroy.
            mStorageModel = null;
        }

        @Override
        public int getCount() {
            return mStorageModel.size();
        }

        @Override
        public int indexOf(Article entity) {
            return mStorageModel.indexOf(entity);
        }

        @Override
        public Article getItemAt(int position) {
            return mStorageModel.get(position);
        }

        @Override
        public boolean contains(Article entity) {
            return mStorageModel.contains(entity);
        }

        @Override
        public void addAll(List<Article> data) {
            mStorageModel.addAll(data);
        }

        @Override
        public void addAll(int index, List<Article> data) {
            mStorageModel.addAll(index, data);
        }
    }
}
