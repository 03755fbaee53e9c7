/*
 * Shows one article as a page: its HTML body in a WebView with ad zones and styling,
 * related-article rows, an optional image slideshow, a save toggle, a share button and a comments
 * overlay. Background tasks get the article object and mFeedHandler, and their replies come back
 * through handleMessage, which runs updateView again or refreshes the slideshow or comment badge.
 * updateView is the central entry point, called from onResume, the retry button and detail
 * replies, and mLoaded makes it build the page once per entity. View fields are set in
 * onCreateView and cleared in onDestroyView, so code that touches them needs the view to exist.
 */
package hu.bririlio.hir24.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.async.tasks.DetailTask;
import hu.bririlio.hir24.async.tasks.FacebookDataTask;
import hu.bririlio.hir24.async.tasks.GalleryTask;
import hu.bririlio.hir24.async.tasks.RelatedArticlesTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Image;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.StorageViewModel;
import hu.bririlio.hir24.net.tagging.Tag;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.ui.DetailWebViewClient;
import hu.bririlio.hir24.ui.OnArticleStateChangeListener;
import hu.bririlio.hir24.ui.OnCommandChangeListener;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.util.HtmlUtils;
import hu.bririlio.hir24.util.ShareUtils;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment with detail page structure for one article's content.
 */
public class DetailsPageFragment extends BaseFragment implements View.OnClickListener, Handler.Callback,
    OnCommandChangeListener.OnCommandExecuted {
  /**
   * updateView compares mCurrentAttemptCount with this limit; once five requests have been
   * started, it shows the unavailable text and starts no more.
   */
  private static final int MAXIMAL_ATTEMPT_COUNT = 5;
  /**
   * These are the "what" codes the tasks post to mFeedHandler, and handleMessage dispatches on
   * them; MESSAGE_DETAILS and MESSAGE_PUSH both lead back to updateView.
   */
  private static final int MESSAGE_DETAILS = 1;
  private static final int MESSAGE_PUSH = 2;
  private static final int MESSAGE_SLIDESHOW = 3;
  private static final int MESSAGE_FB_DATA = 4;

  /**
   * This is a String.format pattern for a page that loads the Facebook JavaScript SDK and its
   * comments plugin. The single %s receives the article's facebookId in loadCommentsIfNeeded, and
   * each %% becomes a literal percent sign in the width values.
   */
  private static final String HTML_TEMPLATE =
      "<!DOCTYPE html>"
          + "<html xmlns:fb='http://ogp.me/ns/fb#'>"
          + "<body style='background-color:white; width:95%%;'>"
          + "<div id='fb-root'></div>"
          + " <script>(function(d, s, id) { var js, fjs = d.getElementsByTagName(s)[0]; if (d.getElementById(id)) return; js = d.createElement(s); js.id = id;"
          + " js.src = '//connect.facebook.net/en_US/all.js#xfbml=1'; fjs.parentNode.insertBefore(js, fjs); }(document, 'script', 'facebook-jssdk'));</script>"
          + "<fb:comments href='%s' num_posts='20' width='90%%'></fb:comments>"
          + "</body>"
          + "</html>";

  /**
   * This produces an empty placeholder div whose id is "zone" followed by the zone number, built
   * by getAdvIfAvailable. ADV_TERMINATOR is the script tag that loadWebContent appends once, after
   * the body and both zones.
   */
  private static final String ADV_TEMPLATE = "<div id=\"zone%s\" class=\"goAdverticum\" align=\"center\"></div>";
  private static final String ADV_TERMINATOR = "<script type=\"text/javascript\" charset=\"utf-8\" src=\"//ad.adverticum.net/g3.js\"></script>";


  /**
   * A single static client is shared by every instance of this fragment.
   */
  private static final DetailWebViewClient WEB_CLIENT = new DetailWebViewClient();

  /**
   * This is loaded once from the application context when the class initializes and is shared by
   * all instances; animateProgress compares against it by identity.
   */
  private static final Animation ROTATE_ANIMATION = AnimationUtils.loadAnimation(StaticContextApplication.getAppContext(),
      R.anim.refresh);

  /**
   * This is the article being shown. The tasks receive this same object, and updateView reads its
   * articleHtml again after each reply to decide whether the page can be built.
   */
  private Article mArticle;
  private Section mSection;
  /**
   * The handler is created in onCreate with this fragment as its callback, so task replies are
   * handled by handleMessage on the thread that created it.
   */
  private Handler mFeedHandler;
  /**
   * This listener is attached to the save button by updateButtonsState. It holds this fragment as
   * OnCommandExecuted, so the button is refreshed after each command.
   */
  private OnCommandChangeListener mCommandChangeListener;
  /**
   * Counts the detail requests that updateView has started for this fragment instance.
   */
  private int mCurrentAttemptCount;

  /**
   * buildView sets this to true as its last step. setEntity and onDestroyView set it back to
   * false, so the next updateView rebuilds the page.
   */
  private boolean mLoaded;

  private ImageButton mProgressImage;
  private TextView mProgressText;
  private WebView mContentWebView;
  private ImageButton mShareButton;
  private TextView mSectionView;
  private ImageButton mCommentsButton;
  private CompoundButton mSaveButton;

  private TextView mCommentsBadge;
  private ViewGroup mPageContainer;
  private ScrollView mContentScroller;

  /**
   * This overlay is inflated without a parent and is added over the activity's content root when
   * comments are opened. Its tag holds the generated comments HTML, and null means the comments
   * are not loaded yet.
   */
  private ViewGroup mCommentLayout;

  private TextView mRelatedTitleView;

  private ImageButton mPreviousImageButton;
  private ImageButton mNextImageButton;
  private ImageView mCurrentImageView;
  private TextView mCurrentCaptionView;
  private TextView mCurrentAuthorView;
  private TextView mCurrentProgressView;
  /**
   * This is a zero-based index into mArticle.slideshow. The progress text shows it plus one.
   */
  private int mCurrentSlideshowPosition;

  /**
   * Creates a fragment for the given article and section.
   *
   * @return fragment
   */
  public static DetailsPageFragment newInstance(Article entity, Section section) {
    // The view does not exist yet here, so setEntity skips its view updates and only stores the
    // fields.
    DetailsPageFragment result = new DetailsPageFragment();
    result.setEntity(entity, section);
    return result;
  }

  /**
   * Setter of the entity, that represents the displayed model.
   *
   * @param newArticle model object
   */
  public void setEntity(Article newArticle, Section section) {
    mArticle = newArticle;
    mSection = section;
    // A new entity forces updateView to rebuild the page. On a page that is already shown, the
    // slideshow starts again at its first image, the comments are loaded anew and the save button
    // acts on the new article.
    mLoaded = false;
    mCurrentSlideshowPosition = 0;
    if (getView() != null) {
      mCommentLayout.setTag(null);
      mSaveButton.setTag(newArticle);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler is bound to the looper of the thread running onCreate, which is where task
    // replies are delivered.
    mFeedHandler = new Handler(this);
    mCommandChangeListener = new OnArticleStateChangeListener(this);
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.details_page, container, false);

    mProgressText = (TextView) contentView.findViewById(R.id.details_page_requestText);
    mProgressImage = (ImageButton) contentView.findViewById(R.id.details_page_requestButton);
    // Tapping the progress image runs updateView again, which retries the request if the page is
    // not loaded and the attempt limit is not reached.
    mProgressImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateView();
      }
    });
    mContentScroller = (ScrollView) contentView.findViewById(R.id.details_page_scrollroot);
    mSectionView = (TextView) contentView.findViewById(R.id.details_page_section);
    mCommentsButton = (ImageButton) contentView.findViewById(R.id.details_page_comments_button);
    mCommentsBadge = (TextView) contentView.findViewById(R.id.details_page_comments_badge);
    mPageContainer = (ViewGroup) contentView.findViewById(R.id.details_page_container);
    // The overlay is inflated with a null parent, so it gets its layout params only when onClick
    // adds it to the root.
    mCommentLayout = (ViewGroup) inflater.inflate(R.layout.comments_layout, null);

    mShareButton = (ImageButton) contentView.findViewById(R.id.details_page_share_button);
    mSaveButton = (CompoundButton) contentView.findViewById(R.id.details_page_save_button);
    mRelatedTitleView = (TextView) contentView.findViewById(R.id.details_page_related_title);

    TextView titleView = (TextView) mCommentLayout.findViewById(R.id.comments_title);
    titleView.setText(StaticContextApplication.getStaticString(R.string.commentsTitleText));

    WebView contentWebView = (WebView) mCommentLayout.findViewById(R.id.comments_content);
    // After the shared setup, wide viewport and overview mode are turned off, so the comments page
    // is laid out at the WebView's own width instead of zoomed out.
    ViewUtils.initializeWebView(contentWebView);
    contentWebView.getSettings().setUseWideViewPort(false);
    contentWebView.getSettings().setLoadWithOverviewMode(false);

    mCommentsButton.setOnClickListener(this);
    mShareButton.setOnClickListener(this);
    // The save button carries the article as its tag, and setEntity replaces the tag when the
    // entity changes on a live view.
    mSaveButton.setTag(mArticle);

    mCommentsButton.setOnTouchListener(Utils.touchListener);
    mShareButton.setOnTouchListener(Utils.touchListener);
    mSaveButton.setOnTouchListener(Utils.touchListener);

    Utils.setTypeface(mSectionView, Utils.fontMedium);
    Utils.setTypeface(mCommentsBadge, Utils.fontMedium);
    Utils.setTypeface(titleView, Utils.fontMedium);
    Utils.setTypeface(mProgressText, Utils.fontLight);
    Utils.setTypeface((TextView) contentView.findViewById(R.id.details_page_gallery_title), Utils.fontLight);

    return contentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The page-visit tag extends the article-detail path with "/" and the title. For example, a
    // title "Budget" gives the detail path followed by "/Budget".
    Tag articleTag = new Tag();
    articleTag.googleAnalytics = Tags.ARTICLE_DETAIL.googleAnalytics + "/" + mArticle.title;
    articleTag.gemius = Tags.ARTICLE_DETAIL.gemius;
    TagManager.tagPageVisit(articleTag);

    // The visit is tagged before updateView, so every resume records a visit even when the page is
    // already loaded.
    updateView();
  }

  @Override
  public void onPause() {
    // The content WebView is paused and resumed before the fragment pauses, which stops any
    // playing media.
    stopMediaPlaying();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // Clearing the flag makes a re-created view go through buildView again instead of being
    // treated as already loaded.
    mLoaded = false;
    if (mContentWebView != null) {
      destroyContentWebView();
    }
    if (mShareButton != null) {
      mShareButton.setOnClickListener(null);
      mShareButton = null;
    }
    if (mSaveButton != null) {
      mSaveButton.setOnCheckedChangeListener(null);
      mSaveButton = null;
    }
    if (mCommentsButton != null) {
      mCommentsButton.setOnClickListener(null);
      mCommentsButton = null;
    }
    if (mCurrentImageView != null) {
      mCurrentImageView.setOnClickListener(null);
      mCurrentImageView = null;
    }
    if (mPreviousImageButton != null) {
      mPreviousImageButton.setOnClickListener(null);
      mPreviousImageButton = null;
    }
    if (mNextImageButton != null) {
      mNextImageButton.setOnClickListener(null);
      mNextImageButton = null;
    }
    if (mProgressImage != null) {
      mProgressImage.setOnClickListener(null);
      mProgressImage = null;
    }
    // Related rows always follow mRelatedTitleView, so removing children from the end until the
    // title is last clears every row and its listener and tag.
    if (mPageContainer != null) {
      while (mPageContainer.getChildAt(mPageContainer.getChildCount() - 1) != mRelatedTitleView) {
        View rowView = mPageContainer.getChildAt(mPageContainer.getChildCount() - 1);
        rowView.setTag(null);
        rowView.setOnClickListener(null);
        mPageContainer.removeView(rowView);
      }
      mPageContainer = null;
    }
    mContentScroller = null;
    mSectionView = null;
    mCommentsBadge = null;
    mRelatedTitleView = null;
    mCommentLayout = null;
    mProgressText = null;
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    mArticle = null;
    mSection = null;
    mFeedHandler = null;
    mCommandChangeListener = null;
    super.onDestroy();
  }

  /**
   * The clients are detached and the view is removed from its parent before destroy. The field is
   * then nulled, so the null checks in buildView and onDestroyView skip it.
   */
  private void destroyContentWebView() {
    mContentWebView.setWebChromeClient(null);
    mContentWebView.setWebViewClient(null);
    ViewUtils.removeParent(mContentWebView);
    mContentWebView.destroy();
    mContentWebView = null;
  }

  /**
   * Updates the current page displayed.
   */
  public void updateView() {
    mSectionView.setText(mSection == null ? "" : mSection.title);
    // Stale Facebook data starts FacebookDataTask, which replies with MESSAGE_FB_DATA, and only
    // then is the badge refreshed. Fresh data is written to the badge at once.
    if (mArticle.facebookData.isTooOld()) {
      requestFacebookData();
    } else {
      updateCommentsBadgeView();
    }

    // The decision tree runs as follows. HTML already present builds the page. Offline shows the
    // empty text. Online with empty HTML starts a request until the limit. For example, at count 2
    // the count becomes 3, the loading text shows and a request starts; at count 5 the error text
    // shows instead.
    if (!mLoaded) {
      if (TextUtils.isEmpty(mArticle.articleHtml)) {
        if (Utils.isOnline()) {
          if (mCurrentAttemptCount == MAXIMAL_ATTEMPT_COUNT) {
            setErrorProgressText();
          } else {
            mCurrentAttemptCount++;
            setLoadingProgressText();
            startNewRequest();
          }
        } else {
          setEmptyProgressText();
        }
      } else {
        setShowingProgressText();
        buildView();
      }
    }
  }

  private void setLoadingProgressText() {
    setProgressText(R.string.loadingDetailsText);
    animateProgress();
  }

  private void setShowingProgressText() {
    setProgressText(R.string.detailsShowingText);
    animateProgress();
  }

  private void setEmptyProgressText() {
    setProgressText(getEmptyText());
    freezeProgress();
  }

  /**
   * From updateView's offline branch the online check normally fails again, which gives
   * noInternetText.
   */
  protected int getEmptyText() {
    return Utils.isOnline() ? R.string.emptyListText : R.string.noInternetText;
  }

  private void setErrorProgressText() {
    setProgressText(R.string.detailsArticleUnavailableText);
    freezeProgress();
  }

  private void setProgressText(int textResId) {
    mProgressText.setText(textResId);
  }

  private void animateProgress() {
    // The identity check keeps repeated calls from restarting the rotation that is already
    // running.
    if (ROTATE_ANIMATION != mProgressImage.getAnimation()) {
      mProgressImage.startAnimation(ROTATE_ANIMATION);
    }
  }

  private void freezeProgress() {
    if (mProgressImage.getAnimation() != null) {
      mProgressImage.clearAnimation();
    }
  }

  private void requestFacebookData() {
    // The badge view is passed along with the handler. The reply's MESSAGE_FB_DATA makes
    // handleMessage rewrite the badge from mArticle.facebookData.
    FacebookDataTask task = new FacebookDataTask(mArticle, mFeedHandler, MESSAGE_FB_DATA, mCommentsBadge);
    task.start();
  }

  private void updateCommentsBadgeView() {
    // The badge shows the raw comment count as a decimal string, for example 12 becomes "12".
    String commentStr = String.valueOf(mArticle.facebookData.comments);
    mCommentsBadge.setText(commentStr);
  }


  @Override
  protected void doRestoreInstanceState(Bundle savedInstanceState) {
    super.doRestoreInstanceState(savedInstanceState);
    // Only the article is restored, under the same "entity" key that doSaveInstanceState writes.
    mArticle = (Article) savedInstanceState.getSerializable("entity");
  }

  @Override
  protected void doSaveInstanceState(Bundle outState) {
    super.doSaveInstanceState(outState);
    if (outState != null) {
      outState.putSerializable("entity", mArticle);
    }
  }

  @Override
  public String getStackName() {
    return super.getStackName() + "://" + mArticle.id;
  }

  private void updateRelatedArticles() {
    // Same rule as onDestroyView: every child after mRelatedTitleView is a related-article row,
    // so trimming from the end stops at the title. A rebuild thus drops the rows of the last build.
    while (mPageContainer.getChildAt(mPageContainer.getChildCount() - 1) != mRelatedTitleView) {
      mPageContainer.removeViewAt(mPageContainer.getChildCount() - 1);
    }
    // When there are no related articles, or the device is offline, the title is hidden and no
    // rows are added.
    if (mArticle.relatedArticles.isEmpty()) {
      mRelatedTitleView.setVisibility(View.GONE);
    } else if (!Utils.isOnline()) {
      mRelatedTitleView.setVisibility(View.GONE);
    } else {
      Activity activity = getActivity();
      LayoutInflater inflater = activity.getLayoutInflater();
      for (Article article : mArticle.relatedArticles) {
        View rowView = inflater.inflate(R.layout.details_related, mPageContainer, false);
        // The row's id is set to the layout resource id so that onClick can tell related rows from
        // the other clickable views. The tag holds the article to open.
        rowView.setId(R.layout.details_related);
        rowView.setTag(article);
        rowView.setOnClickListener(this);
        TextView contentView = (TextView) rowView;
        contentView.setText(article.getSpannedDataText());
        mPageContainer.addView(rowView);
      }
      mRelatedTitleView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void loadRemoteImage(ImageView imageView, String imageUrl) {
    // Image loading for the slideshow goes through doLoadRemoteImage in the base fragment.
    doLoadRemoteImage(imageView, imageUrl);
  }

  @Override
  public void onClick(View v) {
    // The online check comes first, so while offline every click, including the slideshow buttons,
    // only shows the no-connection dialog.
    if (!Utils.isOnline()) {
      ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
    } else if (mCommentsButton.equals(v)) {
      Activity activity = StaticContextApplication.getCurrentActivity();
      if (activity != null) {
        ViewGroup root = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        // The indexOfChild check keeps the overlay from being added twice when the button is
        // tapped again while it is already open.
        synchronized (root) {
          if (root.indexOfChild(mCommentLayout) < 0) {
            root.addView(mCommentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The comments are loaded after the overlay is attached, and loadCommentsIfNeeded
            // loads them only the first time for each entity.
            loadCommentsIfNeeded();
          }
        }
      }
    } else if (mShareButton.equals(v)) {
      ShareUtils.shareArticle(mSection, mArticle);
    } else if (v.getId() == R.layout.details_related) {
      Article article = (Article) v.getTag();
      openRelatedArticle(article);
    } else if (v.getId() == R.id.details_page_currentImageView) {
      // This requires the hosting activity to be an ArticleDetailsActivity, which receives the
      // current image view, index and article.
      ArticleDetailsActivity activity = (ArticleDetailsActivity) getActivity();
      activity.zoomSlideshow(mCurrentImageView, mCurrentSlideshowPosition, mArticle);
    } else if (v.getId() == R.id.details_page_nextImageButton) {
      // The index moves by one. createSlideShowElements disables the next and previous buttons at
      // the ends, which keeps it inside the list.
      mCurrentSlideshowPosition++;
      updateSlideShowState();
    } else if (v.getId() == R.id.details_page_prevImageButton) {
      mCurrentSlideshowPosition--;
      updateSlideShowState();
    }
  }

  private void openRelatedArticle(Article article) {
    Activity activity = StaticContextApplication.getCurrentActivity();
    if (activity != null) {
      // The related article opens in a new details activity, passed as a one-element serializable
      // list.
      ArrayList<Article> articleList = new ArrayList<Article>();
      articleList.add(article);
      Intent detailsIntent = new Intent(activity, ArticleDetailsActivity.class);
      detailsIntent.putExtra(ArticleDetailsActivity.KEY_ARTICLE_LIST_SER, articleList);
      activity.startActivity(detailsIntent);
    }
  }

  private void loadCommentsIfNeeded() {
    // A null tag means the comments have not been loaded for this entity. Once the HTML is stored
    // there, reopening the overlay does not reload, and setEntity clears the tag.
    if (mCommentLayout.getTag() == null) {
      String htmlContent = String.format(HTML_TEMPLATE, mArticle.facebookId);
      mCommentLayout.setTag(htmlContent);
      WebView contentWebView = (WebView) mCommentLayout.findViewById(R.id.comments_content);
      // The http base URL gives the page an http origin, so the SDK's protocol-relative script
      // address resolves to http.
      contentWebView.loadDataWithBaseURL("http://www.news-portal.example", htmlContent, "text/html", "utf-8", null);
    }
  }


  private void updateButtonsState() {
    AppData appdata = AppData.getInstance();
    StorageViewModel storageModel = appdata.getStorageModel();
    boolean stored = storageModel.contains(mArticle);
    // The listener is detached while setChecked runs, so reflecting the stored state does not fire
    // a save or remove command.
    mSaveButton.setOnCheckedChangeListener(null);
    mSaveButton.setChecked(stored);
    mSaveButton.setOnCheckedChangeListener(mCommandChangeListener);
  }

  private void startNewRequest() {
    // An article without an id is looked up by its URL through RelatedArticlesTask, with the reply
    // MESSAGE_PUSH. Otherwise DetailTask fetches it and replies MESSAGE_DETAILS, and both replies
    // end in updateView.
    if (TextUtils.isEmpty(mArticle.id)) {
      List<Article> list = new ArrayList<Article>();
      list.add(mArticle);
      loadRelatedArticles(list, MESSAGE_PUSH);
    } else {
      DetailTask detailTask = new DetailTask(mArticle, mFeedHandler, MESSAGE_DETAILS);
      detailTask.start();
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    boolean result = false;
    // Replies that arrive after the view is gone are ignored and reported as unhandled by
    // returning false.
    if (getView() != null) {
      if (msg.what == MESSAGE_DETAILS || msg.what == MESSAGE_PUSH) {
        updateView();
        result = true;
      } else if (msg.what == MESSAGE_SLIDESHOW) {
        ArrayList<Image> imageList = (ArrayList<Image>) msg.obj;
        // Gallery images are appended, and updateSlideShowState now finds a non-empty list and
        // builds the slideshow. An empty reply (a failed request or an empty gallery) ends here,
        // since updateSlideShowState would only request the gallery again.
        mArticle.slideshow.addAll(imageList);
        if (!imageList.isEmpty()) {
          updateSlideShowState();
        }
        result = true;
      } else if (msg.what == MESSAGE_FB_DATA) {
        updateCommentsBadgeView();
        result = true;
      }
    }
    return result;
  }

  private void buildView() {
    // The title stays hidden until updateRelatedArticles decides, and any previous content WebView
    // is destroyed before a new one is inflated.
    mRelatedTitleView.setVisibility(View.GONE);
    if (mContentWebView != null) {
      destroyContentWebView();
    }
    Activity activity = StaticContextApplication.getCurrentActivity();
    // Without a current activity nothing is built and mLoaded stays false, so the next updateView
    // tries again.
    if (activity != null) {
      mContentWebView = (WebView) activity.getLayoutInflater().inflate(R.layout.details_webview, mPageContainer, false);
      mContentWebView.setFocusable(false);
      mContentWebView.setFocusableInTouchMode(false);
      ViewUtils.initializeWebView(mContentWebView);
      // The listener waits for the first layout that gives the WebView a positive measured height
      // and then removes itself, so the empty view is hidden only once.
      mContentWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (mContentWebView != null && mContentWebView.getMeasuredHeight() > 0) {
            RemoveGlobalLayoutListener.removeGlobalLayoutListener(mContentWebView, this);
            final View contentView = getView();
            if (contentView != null) {
              // Hide the empty view a second after the content has been laid out
              contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                  View contentView = getView();
                  if (contentView != null) {
                    contentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                  }
                }
              }, 1000L);
            }
          }
        }
      });
      mContentWebView.setWebViewClient(WEB_CLIENT);
      // The body goes into the WebView's tag for loadWebContent. getValueOrEmpty turns null or a
      // literal "null" into an empty body.
      String content = getValueOrEmpty(mArticle.articleHtml);
      mContentWebView.setTag(content);
      ViewUtils.attachWebChromeClient(mContentWebView);
      // Related rows, the slideshow and the save button are set up before loadWebContent inserts
      // the WebView at index 0, and mLoaded is set only after all of these steps.
      updateRelatedArticles();
      updateSlideShowState();
      updateButtonsState();
      loadWebContent();
      mLoaded = true;
    }
  }

  private void updateSlideShowState() {
    // A galleryId of 0 means the article has no gallery, and the slideshow is left untouched.
    if (mArticle.galleryId != 0) {
      View contentView = getView();
      if (contentView != null) {
        // A null stub means the slideshow is already inflated, so only its visibility is switched
        // to match connectivity.
        ViewStub slideshowStub = (ViewStub) contentView.findViewById(R.id.details_page_slideshow_stub);
        if (!Utils.isOnline()) {
          if (slideshowStub == null) {
            contentView.findViewById(R.id.details_page_slideshowView).setVisibility(View.GONE);
          }
        } else {
          if (slideshowStub == null) {
            contentView.findViewById(R.id.details_page_slideshowView).setVisibility(View.VISIBLE);
          }
          // An empty list starts GalleryTask, and its MESSAGE_SLIDESHOW reply, unless empty, calls
          // back into this method.
          if (mArticle.slideshow.isEmpty()) {
            AbstractTask.Entity entity = new AbstractTask.Entity();
            entity.url = String.format("http://gallery.news-portal.example/api.php?module=galleries&siteid=3&method=get&galleryid=%d", mArticle.galleryId);
            GalleryTask task = new GalleryTask(mFeedHandler, MESSAGE_SLIDESHOW);
            task.start(entity);
          } else {
            createSlideShowElements();
          }
        }
      }
    }
  }

  private void createSlideShowElements() {
    final View contentView = getView();
    if (contentView != null) {
      ViewStub slideshowStub = (ViewStub) contentView.findViewById(R.id.details_page_slideshow_stub);
      // The stub is inflated and its listeners are wired only on the first call. Later calls only
      // refresh the buttons, texts and image.
      if (slideshowStub != null) {
        slideshowStub.inflate();
        contentView.findViewById(R.id.details_page_gallery_title).setVisibility(View.VISIBLE);
        mPreviousImageButton = (ImageButton) contentView.findViewById(R.id.details_page_prevImageButton);
        mNextImageButton = (ImageButton) contentView.findViewById(R.id.details_page_nextImageButton);
        mCurrentImageView = (ImageView) contentView.findViewById(R.id.details_page_currentImageView);
        mCurrentAuthorView = (TextView) contentView.findViewById(R.id.details_page_currentAuthorView);
        mCurrentProgressView = (TextView) contentView.findViewById(R.id.details_page_currentProgressView);
        mCurrentCaptionView = (TextView) contentView.findViewById(R.id.details_page_currentDescriptionView);

        mCurrentImageView.setOnClickListener(this);
        mPreviousImageButton.setOnClickListener(this);
        mNextImageButton.setOnClickListener(this);
      }
      // The ends dim the buttons to alpha 64 of 255 and disable them. For example, three images at
      // position 2 enable previous, disable next and show "3/3". A single image disables both
      // buttons.
      boolean isFirst = mCurrentSlideshowPosition == 0;
      boolean isLast = mCurrentSlideshowPosition == mArticle.slideshow.size() - 1;
      mPreviousImageButton.setEnabled(!isFirst);
      mPreviousImageButton.getDrawable().setAlpha(isFirst ? 64 : 255);
      mNextImageButton.setEnabled(!isLast);
      mNextImageButton.getDrawable().setAlpha(isLast ? 64 : 255);

      Image currentImage = mArticle.slideshow.get(mCurrentSlideshowPosition);
      // An empty author hides the photo credit, and otherwise the author is formatted into the
      // detailsPhotoText string.
      if (TextUtils.isEmpty(currentImage.author)) {
        mCurrentAuthorView.setVisibility(View.GONE);
      } else {
        mCurrentAuthorView.setText(String.format(getString(R.string.detailsPhotoText), currentImage.author));
        mCurrentAuthorView.setVisibility(View.VISIBLE);
      }
      mCurrentProgressView.setText((mCurrentSlideshowPosition + 1) + "/" + mArticle.slideshow.size());
      mCurrentCaptionView.setText(currentImage.caption);

      loadRemoteImage(mCurrentImageView, currentImage.getImageUrl());
    }
  }

  private void loadRelatedArticles(List<Article> articles, int message) {
    // One request entity is built per article, each posting the article URL as the "url" parameter
    // with one trailing slash trimmed, and the task reports with the given message.
    int size = articles.size();
    AbstractTask.Entity[] entities = new AbstractTask.Entity[size];
    for (int i = 0; i < size; i++) {
      Article article = articles.get(i);
      entities[i] = new AbstractTask.Entity();
      entities[i].url = "http://www.news-portal.example/Content.mvc/GetArticlesByUrl";
      entities[i].params.add(new BasicNameValuePair("url", cleanUrl(article.url)));
    }
    RelatedArticlesTask relatedArticlesTask = new RelatedArticlesTask(articles, mFeedHandler, message);
    relatedArticlesTask.startMultiple(entities);
  }

  private String cleanUrl(String url) {
    // Null or empty gives "", and a single trailing slash is removed. For example, "a/b/" becomes
    // "a/b", while "a/b//" becomes "a/b/".
    if (TextUtils.isEmpty(url)) {
      url = "";
    } else {
      if (url.endsWith("/")) {
        url = url.substring(0, url.length() - 1);
      }
    }
    return url;
  }

  private String getValueOrEmpty(String value) {
    // The comparison ignores case, so "NULL" and "Null" also give an empty string.
    return value == null || "null".equalsIgnoreCase(value) ? "" : value;
  }

  public boolean isLoaded() {
    return mLoaded;
  }

  /**
   * This scrolls the article back to the top and stops media, leaving the loaded content in place.
   */
  public void resetUIState() {
    if (mContentScroller != null) {
      mContentScroller.fullScroll(View.FOCUS_UP);
    }
    stopMediaPlaying();
  }

  public void stopMediaPlaying() {
    if (mContentWebView != null) {
      // Pausing and resuming the WebView stops any playing media
      mContentWebView.onPause();
      mContentWebView.onResume();
    }
  }

  private void loadWebContent() {
    // The WebView is detached from any parent before addView, because a view can have only one
    // parent. Index 0 puts it first in the container, above the related rows.
    ViewUtils.removeParent(mContentWebView);
    mPageContainer.addView(mContentWebView, 0);
    String htmlContent = (String) mContentWebView.getTag();
    // A null tag falls back to loading the article URL directly. Otherwise the stored body is
    // wrapped with ads, CSS and a font.
    if (htmlContent == null) {
      mContentWebView.loadUrl(mArticle.url);
    } else {
      // Zone ids come from the section URL, and with no section or a zone of 0 the placeholder is
      // omitted. For example, top 5 and bottom 0 give the zone5 div, then the body, then the
      // terminator script.
      htmlContent = getAdvIfAvailable(mSection == null ? 0 : mSection.url.topDetailZoneId) + htmlContent
          + getAdvIfAvailable(mSection == null ? 0 : mSection.url.bottomDetailZoneId) + ADV_TERMINATOR;
      String base = HtmlUtils.getBaseString();
      String cssString = HtmlUtils.getProperCssString();
      // The page embeds the CSS from HtmlUtils and declares a font face from the app's assets, and
      // it is loaded against HtmlUtils' base URL.
      String content = String
          .format(
              "<!DOCTYPE html><html><head>%s<style type=\"text/css\">@font-face { font-family: 'fontface'; src: url('file:///android_asset/fonts/Roboto-Light.ttf'); } body { font-family: 'fontface', serif; }</style></head><body>%s</body></html>",
              cssString, htmlContent);
      mContentWebView.loadDataWithBaseURL(base, content, "text/html", "UTF-8", null);
    }
  }

  private String getAdvIfAvailable(int zone) {
    return zone == 0 ? "" : String.format(ADV_TEMPLATE, zone);
  }

  /**
   * This removes a global layout listener with the method that the running API level offers: the
   * deprecated removeGlobalOnLayoutListener below Jelly Bean, and removeOnGlobalLayoutListener
   * from Jelly Bean on. Each call sits in its own nested class.
   */
  private static final class RemoveGlobalLayoutListener {
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.BASE)
    private static final class RemoveGlobalLayoutListener1 {
      public static void removeGlobalLayoutListener(WebView webview, ViewTreeObserver.OnGlobalLayoutListener listener) {
        webview.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
      }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static final class RemoveGlobalLayoutListener16 {
      public static void removeGlobalLayoutListener(WebView webview, ViewTreeObserver.OnGlobalLayoutListener listener) {
        webview.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
      }
    }

    public static void removeGlobalLayoutListener(WebView webview, ViewTreeObserver.OnGlobalLayoutListener listener) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        RemoveGlobalLayoutListener1.removeGlobalLayoutListener(webview, listener);
      } else {
        RemoveGlobalLayoutListener16.removeGlobalLayoutListener(webview, listener);
      }
    }
  }

  @Override
  public void onCommandExecuted() {
    updateButtonsState();
  }

  public boolean onBackKeyHandled() {
    boolean result = false;
    // A non-null parent means the comments overlay is showing. Removing it consumes the back key,
    // and otherwise false lets the caller handle back.
    if (mCommentLayout.getParent() != null) {
      Activity activity = StaticContextApplication.getCurrentActivity();
      if (activity != null) {
        ViewGroup root = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        root.removeView(mCommentLayout);
        result = true;
      }
    }
    return result;
  }

  public void setSlidePosition(int currentItem) {
    // The slideshow index is set from outside, and the slideshow is refreshed at that position.
    mCurrentSlideshowPosition = currentItem;
    updateSlideShowState();
  }

  public void displaying() {
    // A content-view event is logged with the article title, the section title or an empty string,
    // and the article id.
    Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName(mArticle.title)
        .putContentType(mSection == null ? "" : mSection.title)
        .putContentId(mArticle.id));
  }
}
