/*
 * Shows WebView fullscreen video by wrapping the page's custom view in a FullscreenHolder attached
 * to the window decor. Orientation follows the sensor while it is up and is forced to portrait
 * afterwards. Playback completion, a playback error, a back press and the WebView's own hide
 * request all end in hideCustomView, which the hidden flag limits to one run per show.
 */
package hu.bririlio.hir24.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.util.ViewUtils;

public class EmbedViewWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

    private FrameLayout fullScreenView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private VideoView mVideoView;
    private boolean hidden;

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one fullscreen view can exist at a time. A second request is refused by reporting
        // it hidden at once.
        if (fullScreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        hidden = false;
        mCustomViewCallback = callback;
        Activity activity = StaticContextApplication.getCurrentActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        fullScreenView = new FullscreenHolder(activity);
        fullScreenView.addView(view, COVER_SCREEN_PARAMS);
        ViewUtils.attachToDecor(fullScreenView);
        // When the custom view is a FrameLayout whose focused child is a VideoView, this client
        // listens for its end and its errors and starts playback itself.
        if (view instanceof FrameLayout) {
            mCustomViewContainer = (FrameLayout) view;
            if (mCustomViewContainer.getFocusedChild() instanceof VideoView) {
                mVideoView = (VideoView) mCustomViewContainer.getFocusedChild();
                mVideoView.setOnCompletionListener(this);
                mVideoView.setOnErrorListener(this);
                mVideoView.start();
            }
        }
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
        super.onHideCustomView();
    }

    public void hideCustomView() {
        if (hidden) {
            return;
        }
        // Set before any teardown, so a repeated call from another of the exit paths returns
        // early.
        hidden = true;
        ViewUtils.detachFromDecor(fullScreenView);
        if (mVideoView != null) {
            mVideoView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mVideoView);
        }
        Activity activity = StaticContextApplication.getCurrentActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
        }
        // Clearing fullScreenView lets the next onShowCustomView go ahead and makes onBackPressed
        // return false.
        mVideoView = null;
        fullScreenView = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        Activity activity = StaticContextApplication.getCurrentActivity();
        return new ProgressBar(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        hideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hideCustomView();
        return true;
    }

    /**
     * Returns true when it used the back press to leave fullscreen, so the caller should not
     * handle that press further.
     */
    public boolean onBackPressed() {
        if (fullScreenView != null) {
            hideCustomView();
            return true;
        }
        return false;
    }

}
