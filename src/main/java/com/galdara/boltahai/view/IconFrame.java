package com.galdara.boltahai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An icon-only button (the first child) with its word laid over it (the other children). The
 * code shows, hides and places the button alone, so the word takes the button's visibility and
 * margins.
 */
public class IconFrame extends FrameLayout {

    public IconFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs a first child, and MarginLayoutParams on every child, as FrameLayout gives them;
        // an empty frame throws here.
        MarginLayoutParams button = (MarginLayoutParams) getChildAt(0).getLayoutParams();
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(0).getVisibility());
            ((MarginLayoutParams) getChildAt(i).getLayoutParams()).setMargins(button.leftMargin, button.topMargin, button.rightMargin, button.bottomMargin);
        }
        // Copied before measuring, so the word is measured and placed with the button's current
        // visibility and margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
