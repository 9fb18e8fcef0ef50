package com.alsano.widget;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops a Glide image to a circle (head pictures).
 */
public class GlideCircle extends CircleCrop {

    /**
     * The context is ignored; CircleCrop needs none.
     */
    public GlideCircle(Context context) {
        super();
    }
}
