/*
 * Base list adapter that loads remote images into item views unless safe mode is on, and keeps
 * click and long-click listeners for subclasses to attach. The safe-mode flag is cached and
 * refreshed from PreferencesHandler on every notifyDataSetChanged call, so a preference change
 * takes effect on the next refresh.
 */
package hu.bririlio.hir24;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AbstractAdapter extends BaseAdapter
{
    //region Variables

    protected View.OnClickListener mClickListener;
    protected View.OnLongClickListener mLongClickListener;

    private ImageLoader mImageManager;
    /**
     * Stays false, so images load, until notifyDataSetChanged first runs.
     */
    private boolean mSafeModeState;

    //endregion Variables

    //region Methods

    protected void loadRemoteImage(ImageView imageView, String imageLink)
    {
        if(mSafeModeState)
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            // Set explicitly because the same view may have been hidden by an earlier safe-mode
            // pass.
            imageView.setVisibility(View.VISIBLE);
            // Falls back to the ImageLoader singleton only when setImageManager has not injected
            // one.
            if(mImageManager == null)
            {
                mImageManager = ImageLoader.getInstance();
            }
            doRemoteImageLoading(mImageManager, imageView, imageLink);
        }
    }

    /**
     * Overridable hook; the default call uses the image loader's default display options
     * configured in StaticContextApplication.
     */
    protected void doRemoteImageLoading(ImageLoader imageManager, ImageView imageView, String imageLink)
    {
        imageManager.displayImage(imageLink, imageView);
    }

    //endregion Methods

    //region Callbacks and Listeners

    @Override
    public void notifyDataSetChanged()
    {
        mSafeModeState = PreferencesHandler.isSafeMode();

        super.notifyDataSetChanged();
    }

    //endregion Callbacks and Listeners

    //region Accessor and mutator

    public void setImageManager(ImageLoader imageManager)
    {
        mImageManager = imageManager;
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        mClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener)
    {
        mLongClickListener = listener;
    }

    //endregion Accessor and mutator
}
