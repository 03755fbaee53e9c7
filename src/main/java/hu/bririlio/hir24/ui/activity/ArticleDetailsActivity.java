/*
 * Shows a swipeable pager of article detail pages, built from a notification dequeued at launch,
 * from the launching intent's serialized article list, or from saved state. Selecting the page
 * exactly three pages from the start page makes it the advert slot, where a full-screen advert
 * opens from the side the swipe came from. Tapping a thumbnail zooms a gallery overlay out of it;
 * the overlay is inflated once from a stub and loops its slides by padding them with copies at
 * both ends. mCurrentAnimation holds the opening zoom until it ends, then the closing zoom that
 * back or a tap plays. The back key closes, in order, the gallery, whatever
 * ViewUtils.onBackPressed consumes, the advert, then the first resumed detail page that handles
 * it.
 */
package hu.bririlio.hir24.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Image;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.net.spns.NotificationManager;
import hu.bririlio.hir24.ui.AdverticumHandler;
import hu.bririlio.hir24.ui.adapters.DetailsPageAdapter;
import hu.bririlio.hir24.ui.fragment.BaseFragment;
import hu.bririlio.hir24.ui.fragment.DetailsPageFragment;
import hu.bririlio.hir24.ui.view.LockableViewPager;
import hu.bririlio.hir24.util.PushUtils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ArticleDetailsActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        PhotoViewAttacher.OnViewTapListener {
    public static final String KEY_POSITION_INT = "hu.bririlio.hir24.ui.activity.ArticleDetailsActivity::Position";
    public static final String KEY_ARTICLE_LIST_SER = "hu.bririlio.hir24.ui.activity.ArticleDetailsActivity::ArticleList";
    public static final String KEY_SECTION_SER = "hu.bririlio.hir24.ui.activity.ArticleDetailsActivity::Section";
    public static final String KEY_ADVERT_POSITION_INT = "hu.bririlio.hir24.ui.activity.ArticleDetailsActivity::AdvertPosition";
    /**
     * Page distance from the start page at which the advert slot is chosen; with start page 5 the
     * slot becomes page 2 or page 8, whichever is selected first.
     */
    private static final int ADVERT_POSITION = 3;

    private int mStartPosition;
    /**
     * Advert slot page, or -1 while no slot has been chosen yet.
     */
    private int mAdvertPosition;
    /**
     * Previously selected page; onPageSelected compares it with the new page to tell the swipe
     * direction.
     */
    private int mCurrentPage;

    private LockableViewPager mViewPager;
    private DetailsPageAdapter mAdapter;
    private AdverticumHandler mAdvertHandler;

    private RelativeLayout mGalleryRoot;
    private ViewPager mGalleryPager;
    private GalleryAdapter mGalleryAdapter;
    private int mShortAnimationDuration;
    /**
     * The opening zoom set while it runs, then the closing set; null once the gallery has closed.
     */
    private Animation mCurrentAnimation;
    private Section mSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // -1 marks the advert slot as unchosen; on recreation onPostCreate overwrites it with the
        // saved slot.
        mAdvertPosition = -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        List<Article> articleList;

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A notification launch builds a single article carrying only its URL; mSection stays
            // null and mStartPosition stays 0, so the advert zone id below becomes 0.
            if (intent.hasExtra(NotificationManager.NotificationParent.EXTRA_TAG)) {
                NotificationManager.NotificationData notification = NotificationManager.getInstance(this)
                        .dequeue(this, ArticleDetailsActivity.class);

                Article article = new Article();
                article.url = notification.url;

                articleList = new ArrayList<>();
                articleList.add(article);
            } else {
                mStartPosition = intent.getIntExtra(KEY_POSITION_INT, 0);
                articleList = (ArrayList<Article>) intent.getSerializableExtra(KEY_ARTICLE_LIST_SER);
                mSection = (Section) intent.getSerializableExtra(KEY_SECTION_SER);
            }

        } else {
            // The saved position is the start page, not the page being read, so the advert
            // distance is still measured from the same page after recreation.
            mStartPosition = savedInstanceState.getInt(KEY_POSITION_INT);
            articleList = (ArrayList<Article>) savedInstanceState.getSerializable(KEY_ARTICLE_LIST_SER);
            mSection = (Section) savedInstanceState.getSerializable(KEY_SECTION_SER);
            mAdvertPosition = savedInstanceState.getInt(KEY_ADVERT_POSITION_INT);
        }

        // Without a section the advert handler gets zone id 0.
        mAdvertHandler = new AdverticumHandler(this, mSection == null ? 0 : mSection.url.fullScreenZoneId);
        mAdvertHandler.addViewToRoot((ViewGroup) findViewById(R.id.details_window_frame));

        mAdapter = new DetailsPageAdapter(getSupportFragmentManager(), mSection);
        mAdapter.fillAdapter(articleList);

        mViewPager = (LockableViewPager) findViewById(R.id.details_viewpager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mStartPosition, false);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        PushUtils.openPushPageIfAvailable(this);
    }

    @Override
    public void onDestroy() {
        // mGalleryRoot, mGalleryPager and mGalleryAdapter are assigned together in zoomSlideshow,
        // so a non-null root means the pager and adapter exist too.
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        mViewPager = null;

        if (mAdvertHandler != null) {
            mAdvertHandler = null;
        }

        if (mGalleryRoot != null) {
            mGalleryPager.setAdapter(null);
            mGalleryAdapter.cleanUp();
            mGalleryAdapter = null;
            mGalleryRoot = null;
            mGalleryPager = null;
        }

        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }

        mCurrentAnimation = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the start page and the chosen advert slot are saved; the article list is taken back
        // from the adapter.
        outState.putInt(ArticleDetailsActivity.KEY_POSITION_INT, mStartPosition);
        outState.putSerializable(ArticleDetailsActivity.KEY_ARTICLE_LIST_SER, mAdapter.getArticleList());
        outState.putSerializable(KEY_SECTION_SER, mSection);
        outState.putInt(KEY_ADVERT_POSITION_INT, mAdvertPosition);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Each check that handles the back key returns true at once, so the order sets priority;
        // if none handles it the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGalleryRoot != null && mGalleryRoot.getVisibility() == View.VISIBLE) {
                reverseImageAnimation();
                return true;
            }

            if (ViewUtils.onBackPressed()) {
                return true;
            }

            if (mAdvertHandler != null && mAdvertHandler.isOpened()) {
                mAdvertHandler.closeAdvert();
                return true;
            }

            int count = mAdapter.getCount();
            // Only resumed DetailsPageFragment pages are asked, and the first one that handles the
            // key stops the loop.
            for (int i = 0; i < count; i++) {
                BaseFragment fragment = mAdapter.getFragment(i);
                if (fragment != null && fragment.isResumed() && fragment instanceof DetailsPageFragment) {
                    DetailsPageFragment detailsFragment = (DetailsPageFragment) fragment;
                    if (detailsFragment.onBackKeyHandled()) {
                        return true;
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs only until a slot is chosen: with start page 5, selecting page 2 or 8 fixes the
        // slot to that page; any other page leaves -1, so later selections try again.
        if (mAdvertPosition < 0) {
            mAdvertPosition = (position == (mStartPosition - ADVERT_POSITION))
                    || (position == (mStartPosition + ADVERT_POSITION))
                    ? position : -1;
        }

        if (mAdvertPosition == position) {
            // mCurrentPage still holds the previous page here. Arriving from position - 1 opens
            // the advert from the right, from position + 1 from the left; a jump of more than one
            // page opens nothing.
            if (mCurrentPage == position - 1) {
                // Scrolled left
                mAdvertHandler.openAdvertViewFromRight();
            } else if (mCurrentPage == position + 1) {
                // Scrolled right
                mAdvertHandler.openAdvertViewFromLeft();
            }
        }
        mCurrentPage = position;

        // Every page is cast to DetailsPageFragment; getFragment can return null for a page whose
        // fragment does not exist, which is skipped.
        DetailsPageFragment currentFragment = (DetailsPageFragment) mAdapter.getFragment(mCurrentPage);
        if (currentFragment != null) {
            currentFragment.displaying();
            if (!currentFragment.isLoaded()) {
                currentFragment.updateView();
            }
        }

        // resetUIState runs on every resumed page, the newly selected one included.
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            DetailsPageFragment fragment = (DetailsPageFragment) mAdapter.getFragment(i);
            if (fragment != null && fragment.isResumed()) {
                fragment.resetUIState();
            }
        }
    }

    /**
     * Opens the full screen gallery, zooming it out of the given thumbnail view.
     */
    public void zoomSlideshow(final View thumbView, int position, Article article) {
        // The listener is detached before cancelling so a running opening set's onAnimationEnd
        // does not swap in a closing set.
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setAnimationListener(null);
            mCurrentAnimation.cancel();
        }

        // A ViewStub can be inflated only once, so the stub is inflated and the pager wired up
        // only on the first call; later calls reuse them.
        if (mGalleryRoot == null) {
            final ViewStub expandedStub = (ViewStub) findViewById(R.id.details_gallery_stub);
            mGalleryRoot = (RelativeLayout) expandedStub.inflate();
            mGalleryPager = (ViewPager) mGalleryRoot.findViewById(R.id.details_gallery_pager);
            mGalleryAdapter = new GalleryAdapter(this, mGalleryPager);

            mGalleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    final ViewPager viewPager = mGalleryPager;
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        final int curr = viewPager.getCurrentItem();
                        // Adapter items are the n real slides plus two copies: with 3 slides items
                        // 0..4 exist and lastReal is 3. Idling on item 0, the copy of the last
                        // slide, jumps to 3; idling on item 4, the copy of the first, jumps to 1,
                        // without animation so the loop is not seen.
                        final int lastReal = viewPager.getAdapter().getCount() - 2;
                        if (curr == 0) {
                            viewPager.setCurrentItem(lastReal, false);
                        } else if (curr > lastReal) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            });

            mGalleryPager.setAdapter(mGalleryAdapter);
        }

        // notifyDataSetChanged makes the pager ask getItemPosition, which drops views whose image
        // changed. Item position + 1 skips the leading copy, so slide 0 opens on item 1.
        mGalleryAdapter.fillData(article);
        mGalleryAdapter.notifyDataSetChanged();
        mGalleryPager.setCurrentItem(position + 1, false);
        mGalleryRoot.setVisibility(View.VISIBLE);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles are moved into the window frame's coordinates by subtracting the frame's
        // global offset.
        thumbView.getGlobalVisibleRect(startBounds);
        final View windowFrame = findViewById(R.id.details_window_frame);
        windowFrame.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // The start bounds are widened to the final bounds' aspect ratio so one scale fits both
        // axes. For a 300x200 thumbnail and a 1000x2000 frame the else branch runs: startScale =
        // 0.3, startHeight = 600, deltaHeight = 200, giving 300x600 start bounds at the frame's
        // 0.5 ratio.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // Rect fields are ints, so the compound assignment truncates the float delta.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        ViewCompat.setPivotX(mGalleryPager, 0);
        ViewCompat.setPivotY(mGalleryPager, 0);

        final float startScaleFinal = startScale;
        // true makes the translate and scale share the set's decelerate interpolator.
        AnimationSet set = new AnimationSet(true);

        set.addAnimation(new TranslateAnimation(
                startBounds.left, finalBounds.left,
                startBounds.top, finalBounds.top
        ));

        // Without pivot arguments ScaleAnimation scales about the view's top-left corner, the
        // point the translation moves from the start bounds to the final bounds.
        set.addAnimation(new ScaleAnimation(
                startScale, 1f, startScale, 1f
        ));

        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the opening animation ends, the closing animation is built and stored, so
                // back or a tap then plays it. Until then mCurrentAnimation still holds the opening
                // set.
                if (mCurrentAnimation != null) {
                    mCurrentAnimation.setAnimationListener(null);
                    mCurrentAnimation.cancel();
                }

                // Mirrors the opening set: moves from the final to the start bounds and shrinks
                // from 1 to the opening scale.
                final AnimationSet set = new AnimationSet(true);
                set.addAnimation(new TranslateAnimation(finalBounds.left, startBounds.left,
                        finalBounds.top, startBounds.top));
                set.addAnimation(new ScaleAnimation(1f, startScaleFinal, 1f, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears mCurrentAnimation so a later back or tap does nothing until the
                        // gallery is opened again.
                        mGalleryRoot.setVisibility(View.GONE);
                        mCurrentAnimation = null;
                    }
                });

                mCurrentAnimation = set;
            }
        });

        mCurrentAnimation = set;
        startImageAnimation();
    }

    /**
     * Requires the gallery root's background to be a TransitionDrawable, or the cast throws; its
     * 300 ms fade runs beside the zoom.
     */
    private void startImageAnimation() {
        if (mCurrentAnimation != null) {
            mGalleryPager.startAnimation(mCurrentAnimation);
            ((TransitionDrawable) mGalleryRoot.getBackground()).startTransition(300);
        }
    }

    /**
     * Before closing, the page at mCurrentPage gets the slide being shown, the pager item minus
     * the leading copy, so item 3 becomes slide 2; that page's fragment must exist, as it is used
     * without a null check.
     */
    protected void reverseImageAnimation() {
        if (mCurrentAnimation != null) {
            DetailsPageFragment fragment = (DetailsPageFragment) mAdapter.getFragment(mCurrentPage);
            fragment.setSlidePosition(mGalleryPager.getCurrentItem() - 1);

            mGalleryPager.startAnimation(mCurrentAnimation);
            ((TransitionDrawable) mGalleryRoot.getBackground()).reverseTransition(300);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on a zoomed-in photo animates it back to scale 1 and keeps the gallery open; only
        // a tap at scale 1, or on another view, closes it.
        if (view instanceof PhotoView) {
            PhotoView photoview = (PhotoView) view;
            if (photoview.getScale() > 1) {
                photoview.setScale(1, true);
                return;
            }
        }

        reverseImageAnimation();
    }

    /**
     * Page views for the gallery pager; mViews maps each page position to its view so
     * getItemPosition can find a view's slot and check its image.
     */
    private static class GalleryAdapter extends PagerAdapter {
        private ArrayList<Image> mSlideShow;
        protected DisplayImageOptions mImageOptions;
        private ArticleDetailsActivity mActivity;
        private ViewPager mViewPager;
        private SparseArray<View> mViews;
        private ImageLoader mImageLoader;

        public GalleryAdapter(ArticleDetailsActivity activity, ViewPager viewPager) {
            mSlideShow = new ArrayList<>();
            mViews = new SparseArray<>();
            // Two empty images give a count of 2 before the first fillData, matching the two
            // copies that fillData adds.
            mSlideShow.add(new Image());
            mSlideShow.add(new Image());
            mActivity = activity;
            mViewPager = viewPager;

            mImageLoader = ImageLoader.getInstance();
            mImageOptions = StaticContextApplication.getDisplayImageOptionsBuilder().build();
        }

        public void cleanUp() {
            mSlideShow.clear();
            mSlideShow = null;
            mActivity = null;
            mViews.clear();
            mViews = null;
            mViewPager = null;
            mImageOptions = null;
            mImageLoader = null;
        }

        @Override
        public int getCount() {
            // Returns 0 after cleanUp has nulled the list.
            return mSlideShow == null ? 0 : mSlideShow.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page views themselves are the keys returned from instantiateItem.
            return obj instanceof View && view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // A view is kept at its slot only while its URL tag still matches the image there.
            // After fillData, changed slots and slots past the new list return POSITION_NONE so
            // the pager recreates or drops them.
            int position = POSITION_NONE;
            if (mViews != null && mViews.size() != 0) {
                View v = (View) object;
                int index = mViews.indexOfValue(v);

                // A view whose slot lies past the end of the list is left at POSITION_NONE and
                // removed.
                if (index >= 0 && mViews.keyAt(index) < mSlideShow.size()) {
                    position = mViews.keyAt(index);
                    Image image = mSlideShow.get(position);

                    if (v.getTag() instanceof String) {
                        // The tag is the image URL set in instantiateItem; URLs are compared
                        // ignoring case.
                        if (!image.getImageUrl().equalsIgnoreCase((String) v.getTag())) {
                            position = POSITION_NONE;
                        }
                    }
                }
            }
            return position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Image image = mSlideShow.get(position);

            LayoutInflater inflater = mActivity.getLayoutInflater();
            // The pager is passed only for layout params; the view is added to it by hand just
            // below.
            final View v = inflater.inflate(R.layout.details_expanded, mViewPager, false);
            v.setBackgroundResource(0);
            v.setTag(image.getImageUrl());
            PhotoView imageview = (PhotoView) v.findViewById(R.id.details_page_expanded_view);
            imageview.setOnViewTapListener(mActivity);
            mImageLoader.displayImage(image.getImageUrl(), imageview, mImageOptions);

            mViewPager.addView(v);
            // Records the view's position for getItemPosition; destroyItem removes the entry
            // again.
            mViews.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            PhotoView imageview = (PhotoView) view.findViewById(R.id.details_page_expanded_view);
            // Dropping the drawable and tap listener releases the image and the activity from the
            // removed view.
            imageview.setImageDrawable(null);
            imageview.setOnViewTapListener(null);
            mViewPager.removeView(view);
            mViews.remove(position);
        }

        // Wraps the slides with a copy of the last one in front and of the first one at the end
        // so the pager can loop around.
        @SuppressWarnings("unchecked")
        public void fillData(Article article) {
            // article.slideshow must hold at least one image, or get(0) throws. Slides A, B, C
            // become C', A, B, C, A'; a single slide A becomes A', A, A'.
            mSlideShow.clear();
            mSlideShow.addAll(article.slideshow);

            Image first = (Image) mSlideShow.get(0).cloneEntity();
            Image last = (Image) mSlideShow.get(mSlideShow.size() - 1).cloneEntity();

            mSlideShow.add(first);
            mSlideShow.add(0, last);
        }
    }
}
