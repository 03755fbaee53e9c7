/*
 * Binds Article items into list rows. newView inflates a row once and stores a ViewHolder in its
 * tag. bindView, called for new and recycled rows, first drops any WebView left from the row's
 * earlier article, then sets the picture and the text. A lead containing an iframe is shown in a
 * freshly inflated WebView inside the media frame, and any other lead is rendered as HTML in a
 * TextView. handleMessage takes FacebookDataTask results to refresh a row's data line, and
 * onLoadFinished refreshes the list when a WebView's load outcome changes.
 */
package hu.bririlio.hir24.ui.adapters;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.FacebookDataTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.net.adverticum.AdverticumWebViewClient;
import hu.bririlio.hir24.ui.view.ResizableImageView;
import hu.bririlio.hir24.util.HtmlUtils;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public abstract class BaseNewsListAdapter extends WebListAdapter<Article> implements Handler.Callback, AdverticumWebViewClient.OnLoadFinishedListener {
    /**
     * Read once when the class loads; only the two top corners of the picture get this radius.
     */
    private static final float RADIUS = StaticContextApplication.getStaticDimension(R.dimen.news_list_item_radius);

    /**
     * Cached child views of one row, kept as the row's tag so binding skips findViewById;
     * webContentView is non-null only while the row shows an iframe lead.
     */
    private static class ViewHolder {
        public TextView dataView;
        public TextView contentView;
        public WebView webContentView;
        public FrameLayout contentLayout;

        public ResizableImageView galleryView;
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        View content = inflate(R.layout.news_list_item, parent, false);
        content.setId(R.layout.news_list_item);
        content.setTag(viewHolder);

        setWidgets(content, viewHolder);
        setTypefaces(viewHolder);

        return content;
    }

    private void setWidgets(View content, ViewHolder viewHolder) {
        viewHolder.dataView = (TextView) content.findViewById(R.id.news_list_item_data);
        viewHolder.contentView = (TextView) content.findViewById(R.id.news_list_item_content);

        viewHolder.contentLayout = (FrameLayout) content.findViewById(R.id.news_list_item_media_content);

        viewHolder.galleryView = (ResizableImageView) content.findViewById(R.id.news_list_item_gallery);
        viewHolder.galleryView.setCornersRadius(RADIUS, RADIUS, 0, 0);
    }

    private void setTypefaces(ViewHolder viewHolder) {
        Utils.setTypeface(viewHolder.dataView, Utils.fontLight);
        Utils.setTypeface(viewHolder.contentView, Utils.fontLight);
    }

    @Override
    protected void bindView(View convertView, int position) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Article article = (Article) getItem(position);

        // A recycled row may still hold the WebView from its earlier article; removing it here
        // keeps at most one WebView per row, since bindTextualWidgets adds a new one when needed.
        if (viewHolder.webContentView != null) {
            viewHolder.contentLayout.removeView(viewHolder.webContentView);
            viewHolder.webContentView = null;
        }

        bindImageWidgets(viewHolder, article, position);
        bindTextualWidgets(viewHolder, article, position);
    }

    private void bindImageWidgets(ViewHolder viewHolder, Article article, int position) {
        // gallery
        if (article.lead.contains("<iframe")) {
            viewHolder.galleryView.setVisibility(View.GONE);
        } else if ("nagykepes".equalsIgnoreCase(article.type)) {
            viewHolder.galleryView.setVisibility(View.VISIBLE);

            String imageUrl;

            // A memory class of at least 32 together with a non-empty focusImage selects the focus
            // image; with memory class 24, for example, articleImage is used.
            if (Utils.getMemoryClass() >= 32 && !TextUtils.isEmpty(article.picture.focusImage)) {
                imageUrl = article.picture.focusImage;
            } else {
                imageUrl = article.picture.articleImage;
            }

            loadRemoteImage(viewHolder.galleryView, imageUrl);
        } else {
            viewHolder.galleryView.setVisibility(View.GONE);
        }
    }

    private void bindTextualWidgets(ViewHolder viewHolder, Article article, int position) {
        // data line
        viewHolder.dataView.setText(article.getSpannedDataText(), TextView.BufferType.SPANNABLE);
        // A resource id of 0 means no drawable, so the video icon appears left of the data text
        // only when videoNumber is above zero.
        int videoDrawableId = article.videoNumber > 0 ? R.drawable.icon_video : 0;
        viewHolder.dataView.setCompoundDrawablesWithIntrinsicBounds(videoDrawableId, 0, 0, 0);

        // lead / video
        String leadText = Utils.trimHtml(article.lead);

        if (leadText.contains("<iframe")) {
            // The lead shows in the WebView alone; a recycled row's text from its earlier article
            // is cleared.
            viewHolder.contentView.setText("");
            viewHolder.webContentView = (WebView) mInflater.inflate(R.layout.news_list_item_webview, viewHolder.contentLayout, false);
            viewHolder.contentLayout.addView(viewHolder.webContentView);
            ViewUtils.initializeWebView(viewHolder.webContentView);
            ViewUtils.attachWebChromeClient(viewHolder.webContentView);
            viewHolder.webContentView.getSettings().setUseWideViewPort(false);
            viewHolder.webContentView.getSettings().setLoadWithOverviewMode(false);

            // Fixed iframe sizes are rewritten to fit the row, e.g. width="560" height="315"
            // becomes width="100%" height="auto"; \w+ matches only letters, digits and
            // underscores, so quoted values with other characters are left as they are.
            leadText = leadText
                    .replaceAll("width=\"\\w+\"", "width=\"100%\"")
                    .replaceAll("height=\"\\w+\"", "height=\"auto\"");

            String base = HtmlUtils.getBaseString();

            String cssString = HtmlUtils.getProperCssString();
            // Wraps the lead in a full page that puts the HtmlUtils CSS first, then declares
            // Roboto Light from the app assets as the body font.
            String content = String.format("<!DOCTYPE html><html><head>%s<style type=\"text/css\">@font-face { "
                    + "font-family: 'fontface'; src: url('file:///android_asset/fonts/Roboto-Light.ttf'); "
                    + "} body { font-family: 'fontface', serif; }</style></head><body>%s</body></html>", cssString,
                    leadText);

            viewHolder.webContentView.loadDataWithBaseURL(base, content, "text/html", "utf-8",
                    null);
        } else {
            viewHolder.contentView.setText(Html.fromHtml(leadText));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        FacebookDataTask.Result result = (FacebookDataTask.Result) msg.obj;

        // The data view serves as the lock, and the text is set only when the result holds a
        // non-null article equal to the view's tag, so a result for an article the row no longer
        // shows is ignored.
        synchronized (result.dataView) {
            Article article = (Article) result.result;
            Article check = (Article) result.dataView.getTag();

            if (article != null && article.equals(check)) {
                result.dataView.setText(article.getSpannedDataText());
            }
        }

        return true;
    }

    @Override
    public void onLoadFinished(WebView webView, boolean success) {
        // Acts only when the load outcome differs from the WebView's current enabled state and the
        // list has items, so repeated results with the same outcome don't trigger another
        // notifyDataSetChanged.
        if (webView.isEnabled() != success && mItem != null && mItem.getCount() > 0) {
            webView.setEnabled(success);
            notifyDataSetChanged();
        }
    }
}
