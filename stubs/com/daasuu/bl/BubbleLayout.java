/*
 * Stand-in for the BubbleLayout library's view, which no registry serves: a plain bubble, a solid
 * rounded background around its child.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    /**
     * Unlike the library's view, this one draws no arrow and ignores the layout's bubble
     * attributes.
     */
    public BubbleLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.rgb(255, 243, 192));
        bubble.setCornerRadius(8 * density);
        setBackground(bubble);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
    }
}
