package hu.bririlio.hir24.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.util.PushUtils;

/**
 * Base class for Activities that should display a Splash Screen.
 *
 */
public class SplashActivity extends MenuActivity implements Handler.Callback {

    private static final int MSG_SPLASH = 0;
    private static final int DELAY_SPLASH = 2000;

    private View mSplashView;

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash view is inflated only on first creation; after a state restore mSplashView
        // stays null, so isSplashShown() is true and no splash appears.
        if (savedInstanceState == null) {
            // Inflate the splash layout
            FrameLayout decorview = getDecorView();
            LayoutInflater inflater = getLayoutInflater();
            // Not attached yet, only given the decor view's layout params; onResume adds it on top
            // of the rendered content.
            mSplashView = inflater.inflate(R.layout.splashscreen, decorview, false);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // If the splash was already shown or skipped, the push page opens on every resume;
        // otherwise it waits for onSplashGone().
        if (isSplashShown()) {
            PushUtils.openPushPageIfAvailable(this);
        } else {
            // Add the Splash Screen to the View Hierarchy after the content has been rendered.
            FrameLayout decorView = getDecorView();
            decorView.addView(mSplashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Set Timer for delay
            Handler splashHandler = new Handler(this);
            // After DELAY_SPLASH (2000 ms) handleMessage removes the splash.
            splashHandler.sendEmptyMessageDelayed(MSG_SPLASH, DELAY_SPLASH);
        }
    }

    /**
     * Gets the decor view.
     *
     * @return The decor view.
     */
    private FrameLayout getDecorView() {
        return (FrameLayout) getWindow().getDecorView();
    }

    /**
     * Checks if the splash has been shown already.
     *
     * @return true, if the splash has been shown already
     */
    public boolean isSplashShown() {
        // Null means the splash was never inflated or was already removed; a non-null parent means
        // it is on screen now. In both cases it must not be added again.
        return mSplashView == null || mSplashView.getParent() != null;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean retVal;

        switch (msg.what) {
            case MSG_SPLASH:
                FrameLayout decorview = getDecorView();
                decorview.removeView(mSplashView);
                onSplashGone();
                retVal = true;
                break;
            default:
                retVal = super.handleMessage(msg);
        }

        return retVal;
    }

    /**
     * Action to be taken after Splash disappeared.
     */
    protected void onSplashGone() {
        // Cleared so later resumes treat the splash as already shown.
        mSplashView = null;
        PushUtils.openPushPageIfAvailable(this);
    }
}
