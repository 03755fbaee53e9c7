// Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity (SlidingMenu library, not served in
// this package): a support FragmentActivity whose window content is a SlidingMenu. The SlidingMenu
// is made in onCreate and becomes the window's content at the first setContentView or
// setBehindContentView, so findViewById finds views of both the content and the menu right away
// (also inside onCreate). The menu always wraps the content area below any action bar;
// setSlidingActionBarEnabled only records the wish.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mAttached;
    private boolean mSlidingActionBarEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    private void attach() {
        if (!mAttached) {
            mAttached = true;
            super.setContentView(mSlidingMenu);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public void setBehindContentView(View view) {
        mSlidingMenu.setMenu(view);
        attach();
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void setSlidingActionBarEnabled(boolean enabled) {
        mSlidingActionBarEnabled = enabled;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }
}
