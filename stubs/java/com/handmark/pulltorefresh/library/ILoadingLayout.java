// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (Android-PullToRefresh library, not
// served in this package; the app calls setTextColor/setColorFilter, which the stock interface
// lacks): the look of the pull-to-refresh header (label colour and typeface, spinner tint).
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

public interface ILoadingLayout {

    /** Colour of the header's label. */
    void setTextColor(int color);

    /** Tint of the header's spinner. */
    void setColorFilter(int color);

    /** Typeface of the header's label. */
    void setTextTypeface(Typeface typeface);
}
