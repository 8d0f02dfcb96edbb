/*
 * Plain ImageView with one setter that passes a drawable resource id to setImageResource; it adds
 * no drawing or state of its own.
 */
package com.brinedor.superflashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The centre image of the flash-rate dial. Each skin gives it its own drawable.
 */
public class GearView extends ImageView {

    public GearView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResourceImageView(int resId) {
        setImageResource(resId);
    }
}
