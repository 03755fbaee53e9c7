/*
 * Hosts an advert web view in a SlidingLayer that slides in over the screen from either side. The
 * layer stays invisible until the advert page loads successfully, and open requests are ignored
 * until then. The caller builds the handler, adds its layer to a root view with addViewToRoot, and
 * then opens or closes it. Opening sets the side to stick to, and once the layer has opened, the
 * listener switches it to the second value for that side in DIRECTIONS.
 */
package hu.bririlio.hir24.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.slidinglayer.SlidingLayer;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.net.adverticum.AdverticumUtils;
import hu.bririlio.hir24.net.adverticum.AdverticumWebViewClient;

public class AdverticumHandler {

    private static final int TO_LEFT = 0;
    private static final int TO_RIGHT = 1;
    // Per direction: stick-to position before opening, and after the layer has opened
    private static final int[][] DIRECTIONS = {{SlidingLayer.STICK_TO_RIGHT, -6}, {SlidingLayer.STICK_TO_LEFT, -6}};
    /**
     * Index into DIRECTIONS, 0 or 1. It starts at 0, so the layer first sticks to the right.
     */
    private int mDirection;
    private SlidingLayer mAdvertLayer;

    public AdverticumHandler(Activity parent, int advertZone) {
        this.mAdvertLayer = new SlidingLayer(parent);
        this.mAdvertLayer.setStickTo(DIRECTIONS[this.mDirection][0]);
        this.mAdvertLayer.setVisibility(View.INVISIBLE);
        View advertview = parent.getLayoutInflater().inflate(
                R.layout.advert_view, this.mAdvertLayer, false);
        advertview.setBackgroundColor(Color.WHITE);
        AdverticumUtils.initializeAdvertView(advertview, advertZone,
                new AdverticumWebViewClient.OnLoadFinishedListener() {
                    @Override
                    public void onLoadFinished(WebView view, boolean success) {
                        // Shows the layer only after a successful load, and hides it again if a
                        // later load fails.
                        if (AdverticumHandler.this.mAdvertLayer != null) {
                            AdverticumHandler.this.mAdvertLayer
                                    .setVisibility(success ? View.VISIBLE
                                            : View.INVISIBLE);
                        }
                    }
                
        });
        this.mAdvertLayer.addView(advertview, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.mAdvertLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onOpened() {
                // Reads mDirection as set by the last openAdvertView, so both stick-to steps use
                // the same side.
                AdverticumHandler.this.mAdvertLayer
                        .setStickTo(DIRECTIONS[mDirection][1]);

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClosed() {

            }
        });
    }

    public void addViewToRoot(ViewGroup root) {
        root.addView(this.mAdvertLayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opening from the left uses index 1, which sticks the layer to the left edge. Opening from
     * the right uses index 0 and the right edge.
     */
    public void openAdvertViewFromLeft() {
        this.openAdvertView(TO_RIGHT);
    }

    public void openAdvertViewFromRight() {
        this.openAdvertView(TO_LEFT);
    }

    public void openAdvertView(int fromDirection) {
        // A layer whose advert has not loaded is never opened, so the call does nothing.
        if (this.mAdvertLayer.getVisibility() == View.VISIBLE) {
            this.mDirection = fromDirection;
            this.mAdvertLayer.setStickTo(DIRECTIONS[this.mDirection][0]);
            this.mAdvertLayer.openLayer(true);
        }
    }

    public boolean isOpened() {
        return this.mAdvertLayer.isOpened();
    }

    public void closeAdvert() {
        this.mAdvertLayer.closeLayer(true);
    }

}
