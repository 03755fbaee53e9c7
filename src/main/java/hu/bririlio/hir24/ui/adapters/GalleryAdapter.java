/*
 * Pages through a gallery's images in a ViewPager. addAll replaces the image list. instantiateItem
 * inflates a page, starts loading the large image through the shared Universal Image Loader and
 * builds a styled caption block; destroyItem clears the image and removes the page. destroy
 * releases every reference, after which getCount returns 0 and destroyItem does nothing.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Folder;
import hu.bririlio.hir24.entity.Image;
import hu.bririlio.hir24.ui.TypefaceSpan;
import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {

    private ViewPager mPager;

    /**
     * Live pages keyed by position, filled in instantiateItem and emptied in destroyItem.
     */
    private SparseArray<View> mViews;
    private ArrayList<Image> mImageList;
    private ImageLoader mImageManager;
    private boolean mShowCaptions;

    private TypefaceSpan mTitleSpan;
    private TypefaceSpan mCaptionSpan;

    public GalleryAdapter(ViewPager pager, Folder folder) {
        mPager = pager;
        mViews = new SparseArray<View>();
        mImageList = new ArrayList<Image>();
        mImageManager = ImageLoader.getInstance();

        Resources resources = StaticContextApplication.getStaticResources();
        // Both spans are built once and reused on every page, each in the light font, with the
        // title at 20 and the caption at 16 passed through Utils.getSip.
        mTitleSpan = new TypefaceSpan(Utils.fontLight);
        mTitleSpan.setTextColor(resources.getColor(R.color.galleryTitle));
        mTitleSpan.setTextSize(Utils.getSip(20));

        mCaptionSpan = new TypefaceSpan(Utils.fontLight);
        mCaptionSpan.setTextColor(resources.getColor(R.color.galleryCaption));
        mCaptionSpan.setTextSize(Utils.getSip(16));
    }

    public void destroy() {
        if (mViews != null) {
            mViews.clear();
            mViews = null;
        }
        
        if (mImageList != null) {
            mImageList.clear();
            mImageList = null;
        }
        
        mPager = null;
        mImageManager = null;
        mTitleSpan = null;
        mCaptionSpan = null;
    }

    @Override
    public int getCount() {
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mPager != null) {
            View view = (View) object;

            ImageView imgView = (ImageView) view.findViewById(R.id.gallery_item_image);
            // Dropping the drawable releases the page's bitmap reference before the view is
            // removed.
            imgView.setImageDrawable(null);

            mPager.removeView(view);
            mViews.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so
        // data given to addAll reaches pages that already exist.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Image image = mImageList.get(position);

        Context context = mPager.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gallery_item, mPager, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.gallery_item_image);
        if (mImageList.size() == 0) {
            imageView.setImageResource(R.drawable.image_placeholder);
        } else {
            String imageUrl = image.largeUrl;
            imageView.setTag(imageUrl);
            mImageManager.displayImage(imageUrl, imageView);
        }

        TextView textView = (TextView) view.findViewById(R.id.gallery_item_description);
        
        SpannableStringBuilder ssb;
        if (textView.getText() instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder)textView.getText();
            ssb.clearSpans();
            ssb.clear();
        } else {
            ssb = new SpannableStringBuilder();
        }
        
        // Caption goes in first and name second; because addText inserts at the start, the name
        // ends up on top, e.g. caption "Sunset" and name "Beach" give "Beach\nSunset" with the
        // title span over "Beach".
        addText(ssb, image.caption, mCaptionSpan);
        addText(ssb, image.name, mTitleSpan);
        
        // If both texts are empty, the description stays hidden even while captions are switched
        // on.
        if (ssb.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(mShowCaptions ? View.VISIBLE : View.GONE);
            textView.setText(ssb);
        }

        mPager.addView(view);
        mViews.put(position, view);

        return view;
    }

    /**
     * Puts the text and a newline in front of whatever is already there; null or empty text leaves
     * the builder unchanged.
     */
    private void addText(SpannableStringBuilder ssb, String text, TypefaceSpan span) {
        if (!TextUtils.isEmpty(text)) {
            if (ssb.length() > 0) {
                ssb.insert(0, "\n");
            }
            ssb.insert(0, text);
            ssb.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public void addAll(ArrayList<Image> images) {
        mImageList.clear();
        mImageList.addAll(images);
    }

    public Image getItem(int position) {
        return mImageList.get(position);
    }

    /**
     * Copies into the caller's list instead of handing out the internal one; a null target is
     * ignored.
     */
    public void getAll(ArrayList<Image> images) {
        if (images != null) {
            images.addAll(mImageList);
        }
    }
    
    /**
     * Read only in instantiateItem, so it affects pages created after the call.
     */
    public void showCaptions(boolean show) {
        mShowCaptions = show;
    }
}
