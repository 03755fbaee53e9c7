/*
 * Shows Folder items as rows with a cover picture, a name and a data line. Items come from
 * FolderItem, which passes each list operation to the FolderViewModel held by AppData, so the
 * adapter keeps no list of its own. The device memory class, read once in the constructor, picks
 * which of three cover sizes is loaded. newView builds a row and its ViewHolder once, bindView
 * fills it, and bindLoadView places a loading view below the cover.
 */
package hu.bririlio.hir24.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Folder;
import hu.bririlio.hir24.model.FolderViewModel;
import hu.bririlio.hir24.ui.view.ResizableImageView;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.List;

public class FolderListAdapter extends WebListAdapter<Folder> {
    private static final float RADIUS = StaticContextApplication.getStaticDimension(R.dimen.news_list_item_radius);

    /**
     * Fixed for the adapter's lifetime; getPhotoUrl compares it against 32 and 64.
     */
    private int mMemoryClass;

    private static class ViewHolder {
        public TextView titleView;
        public TextView dataView;

        public ResizableImageView imageView;
    }

    public FolderListAdapter() {
        // The base class reads its items through mItem, so it is set here before any row is bound.
        mItem = new FolderItem();
        mMemoryClass = Utils.getMemoryClass();
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        View content = inflate(R.layout.folder_list_item, parent, false);
        content.setId(R.layout.folder_list_item);
        content.setTag(viewHolder);

        setWidgets(content, viewHolder);
        setTypefaces(viewHolder);

        return content;
    }

    private void setWidgets(View content, ViewHolder viewHolder) {
        viewHolder.titleView = (TextView) content.findViewById(R.id.folder_list_item_title);
        viewHolder.dataView = (TextView) content.findViewById(R.id.folder_list_item_data);

        viewHolder.imageView = (ResizableImageView) content.findViewById(R.id.folder_list_item_cover_image);
        viewHolder.imageView.setCornersRadius(RADIUS, RADIUS, 0, 0);
    }

    private void setTypefaces(ViewHolder viewHolder) {
        Utils.setTypeface(viewHolder.titleView, Utils.fontLight);
        Utils.setTypeface(viewHolder.dataView, Utils.fontLight);
    }

    @Override
    protected void bindView(View convertView, int position) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Folder folder = (Folder) getItem(position);

        bindImageWidgets(viewHolder, folder);
        bindTextualWidgets(viewHolder, folder);
    }

    private void bindImageWidgets(ViewHolder viewHolder, Folder folder) {
        // gallery
        String imageUrl = getPhotoUrl(folder);
        loadRemoteImage(viewHolder.imageView, imageUrl);
    }

    private String getPhotoUrl(Folder folder) {
        // Below 32 picks the small photo, 32 to 63 the normal one, and 64 or more the large one; a
        // memory class of 48, for example, gives indexPhotoNormalUrl.
        return mMemoryClass < 32 ? folder.indexPhotoSmallUrl : (mMemoryClass < 64 ? folder.indexPhotoNormalUrl : folder.indexPhotoLargeUrl);
    }

    private void bindTextualWidgets(ViewHolder viewHolder, Folder folder) {
        viewHolder.titleView.setText(folder.name);

        viewHolder.dataView.setText(Folder.getDataText(folder));
    }

    @Override
    protected void bindLoadView(View convertView, int position, View loadView) {
        // A view can have only one parent, and addView throws if one is already set, so the
        // loading view is detached from any earlier row first.
        ViewUtils.removeParent(loadView);
        initializeLayoutParams(loadView);
        ((ViewGroup) convertView).addView(loadView);
    }

    private void initializeLayoutParams(View loadView) {
        // New params are made only when the view lacks RelativeLayout params, so a view already
        // set up keeps its own; the BELOW rule places it under the cover image inside the row's
        // root.
        if (!(loadView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.folder_list_item_cover_image);
            loadView.setLayoutParams(params);
        }
    }

    /**
     * Passes every call through to the shared model; after destroy the model reference is null, so
     * any further call throws NullPointerException.
     */
    private static class FolderItem implements WebListAdapter.WebListItem<Folder> {
        private FolderViewModel mFolderModel;

        public FolderItem() {
            AppData appData = AppData.getInstance();
            mFolderModel = appData.getFolderModel();
        }

        @Override
        public void destroy() {
            mFolderModel = null;
        }
        
        @Override
        public int getCount() {
            return mFolderModel.getCount();
        }
        
        @Override
        public int indexOf(Folder entity) {
            return mFolderModel.indexOf(entity);
        }
        
        @Override
        public Folder getItemAt(int position) {
            return mFolderModel.getItemAt(position);
        }
        
        @Override
        public boolean contains(Folder entity) {
            return mFolderModel.contains(entity);
        }

        @Override
        public void addAll(List<Folder> data) {
            mFolderModel.addAll(data);
        }

        @Override
        public void addAll(int index, List<Folder> data) {
            mFolderModel.addAll(index, data);
        }
    }
}
