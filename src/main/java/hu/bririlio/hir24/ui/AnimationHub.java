/*
 * Slides a single target view in from the bottom and out to the bottom. setTargetView must run
 * first: it stores the view, reads the platform's long animation duration and loads both
 * animations. show and hide do nothing while no target is set.
 */
package hu.bririlio.hir24.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;

public class AnimationHub {

    private static final int MINIMAL_ANIM_TIME = 1;
    public static final int FORCE_HIDE = 0x00000004;
    private View mTargetView;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private int mAnimTime;

    public void setTargetView(View view) {
        mTargetView = view;
        mAnimTime = StaticContextApplication.getStaticResources().getInteger(
                android.R.integer.config_longAnimTime);

        Activity act = StaticContextApplication.getCurrentActivity();
        mInAnimation = AnimationUtils.loadAnimation(act,
                R.anim.slide_in_from_bottom);
        mOutAnimation = AnimationUtils.loadAnimation(act,
                R.anim.slide_out_to_bottom);
    }

    public void show(boolean animated) {
        if (mTargetView != null) {
            // A non-animated call still runs the animation, but at 1 ms, so the slide finishes
            // almost at once.
            mInAnimation.setDuration(animated ? mAnimTime : MINIMAL_ANIM_TIME);
            // Clearing first cancels any slide still running, so a quick show after a hide starts
            // from scratch.
            mTargetView.clearAnimation();
            mTargetView.startAnimation(mInAnimation);
            mTargetView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShown() {
        return mTargetView != null && mTargetView.getVisibility() == View.VISIBLE;
    }

    public void hide(boolean animated) {
        if (mTargetView != null) {
            mOutAnimation.setDuration(animated ? mAnimTime : MINIMAL_ANIM_TIME);
            mTargetView.clearAnimation();
            mTargetView.startAnimation(mOutAnimation);
            mTargetView.setVisibility(View.GONE);
        }
    }

}
