/*
 * Measures a full-height scrolling view under a laid-out AppBarLayout so that it is exactly as
 * tall as the space the app bar leaves once fully collapsed. In every other case onMeasureChild
 * returns false and CoordinatorLayout measures the child as usual.
 */
package com.galdara.boltahai.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {}

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the first AppBarLayout among the dependencies, or null when there is none.
     */
    private static AppBarLayout findAppBarLayout(List<View> dependencies) {
        int size = dependencies.size();

        for(int i = 0; i < size; ++i) {
            View view = dependencies.get(i);
            if(view instanceof AppBarLayout) {
                return (AppBarLayout)view;
            }
        }

        return null;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (!dependencies.isEmpty()) {
                AppBarLayout abl = findAppBarLayout(dependencies);
                if (abl != null && ViewCompat.isLaidOut(abl)) {
                    // The child takes the app bar's fitsSystemWindows setting so both handle
                    // system window insets alike.
                    if (ViewCompat.getFitsSystemWindows(abl)) {
                        ViewCompat.setFitsSystemWindows(child, true);
                    }

                    int ah = abl.getTotalScrollRange();
                    int availHeight = parent.getHeight() - abl.getMeasuredHeight();
                    int childLpHeight = parent.getHeight() - heightUsed;
                    // Example: parent 1000, app bar measured 200 with scroll range 150, heightUsed
                    // 0: 800 + min(150, 1000) = 950, the parent minus the 50 pixels the collapsed
                    // bar keeps.
                    int height = Math.min(ah, childLpHeight) + availHeight;
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightSpec, heightUsed);
                    return true;
                }
            }
        }

        return false;
    }
}
