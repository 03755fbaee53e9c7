/*
 * Shows the images of one gallery folder in a swipeable pager, with a share button in the header.
 * The folder comes from the launching intent, or after recreation from saved state, which also
 * holds the current page. On resume with an empty adapter it starts a GalleryTask. The result
 * comes back through a Handler on the main thread and fills the adapter once. Each page selection
 * is logged as a content view with the image id, captions show only in portrait, and sharing acts
 * on the image of the current page.
 */
package hu.bririlio.hir24.ui.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.GalleryTask;
import hu.bririlio.hir24.entity.Folder;
import hu.bririlio.hir24.entity.Image;
import hu.bririlio.hir24.ui.adapters.GalleryAdapter;
import hu.bririlio.hir24.util.ShareUtils;

import java.util.ArrayList;

public class GalleryActivity extends BaseFragmentActivity {

    public static final String EXTRA_FOLDER = "GalleryActivity::Folder";

    /**
     * Saved-state key for the pager position, restored in onPostCreate.
     */
    private static final String EXTRA_CURRENT_POSITION = "GalleryActivity::CurrentPosition";

    private Handler mGalleryHandler;

    private GalleryAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private Folder mFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the intent, so a recreated activity keeps the folder
        // that onSaveInstanceState stored.
        if(savedInstanceState == null) {
            mFolder = (Folder) getIntent().getSerializableExtra(EXTRA_FOLDER);
        } else {
            mFolder = (Folder) savedInstanceState.getSerializable(EXTRA_FOLDER);
        }

        // A black RelativeLayout is the single root; the details layout and then the header are
        // both inflated into it.
        RelativeLayout rootGroup = new RelativeLayout(this);
        rootGroup.setBackgroundColor(Color.BLACK);

        getLayoutInflater().inflate(R.layout.details, rootGroup, true);
        setContentView(rootGroup);

        View headerView = getLayoutInflater().inflate(R.layout.gallery_header, rootGroup, true);

        ImageButton shareButton = (ImageButton) headerView.findViewById(R.id.gallery_header_share_button);
        shareButton.setOnClickListener(new ShareClickListener());

        mGalleryHandler = new Handler(new GalleryCallback());

        mViewPager = (ViewPager) findViewById(R.id.details_viewpager);
        mPagerAdapter = new GalleryAdapter(mViewPager, mFolder);

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        Image image = mPagerAdapter.getItem(position);
                        // Logs each selected page as a content view, with the gallery title string
                        // as the type and the image id as the content id.
                        Answers.getInstance().logContentView(
                                new ContentViewEvent()
                                        .putContentType(StaticContextApplication.getStaticString(R.string.detailsGalleryTitle))
                                        .putContentId(String.valueOf(image.id))
                        );
                    }
                }
        );

        // Captions start out matching the current orientation: shown in portrait, hidden
        // otherwise.
        mPagerAdapter.showCaptions(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Restored here, after onCreate has set the adapter; false jumps to the page without a
        // scroll animation.
        if(savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt(EXTRA_CURRENT_POSITION, 0), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume while the adapter is empty, so a fetch can start more than once;
        // the callback drops any result that arrives after the adapter is filled. For folder id
        // 42, the request address ends in galleryid=42.
        if(mPagerAdapter.getCount() == 0) {
            AbstractTask.Entity galleryEntity = new AbstractTask.Entity();

            galleryEntity.url = String.format("http://gallery.portal.example/api.php?module=galleries&siteid=3&method=get&galleryid=%d", mFolder.id);

            GalleryTask galleryTask = new GalleryTask(mGalleryHandler, GalleryCallback.MESSAGE_GALLERY);
            galleryTask.start(galleryEntity);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the adapter lets a late GalleryTask message see that the activity is gone and
        // skip filling it.
        if (mPagerAdapter != null) {
            mPagerAdapter.destroy();
            mPagerAdapter = null;
        }
        mViewPager = null;
        mFolder = null;
        mGalleryHandler = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reached only when the activity handles the configuration change itself instead of being
        // recreated; captions then follow the new orientation.
        mPagerAdapter.showCaptions(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(EXTRA_CURRENT_POSITION, mViewPager.getCurrentItem());
        outState.putSerializable(EXTRA_FOLDER, mFolder);
    }

    /**
     * Replaces whatever the adapter held with the given images (GalleryAdapter.addAll clears first).
     */
    public void fillAdapter(ArrayList<Image> imageList) {
        mPagerAdapter.addAll(imageList);
        mPagerAdapter.notifyDataSetChanged();
    }

    public Image getCurrentImage() {
        int currentItemPosition = mViewPager.getCurrentItem();
        return mPagerAdapter.getItem(currentItemPosition);
    }

    public void shareCurrentImage() {
        Image currentImage = getCurrentImage();

        ShareUtils.shareImage(currentImage);
    }

    private class GalleryCallback implements Handler.Callback {

        /**
         * The what value GalleryTask is given in onResume; handleMessage accepts no other value.
         */
        public static final int MESSAGE_GALLERY = 1;

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            if (msg.what == MESSAGE_GALLERY) {
                // A result that arrives after the activity started finishing or was destroyed is
                // dropped, and so is one that arrives once the adapter already holds images.
                if(!isFinishing() && mPagerAdapter != null && mPagerAdapter.getCount() == 0) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Image> imageList = (ArrayList<Image>) msg.obj;
                    fillAdapter(imageList);
                }
            } else {
                handled = false;
            }
            return handled;
        }
    }

    private class ShareClickListener implements View.OnClickListener {

        private static final int BUTTON_ID = R.id.gallery_header_share_button;

        @Override
        public void onClick(View v) {
            if(BUTTON_ID == v.getId()) {
                shareCurrentImage();
            }
        }
    }
}
