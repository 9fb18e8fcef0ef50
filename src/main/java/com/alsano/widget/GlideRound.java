package com.alsano.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.alsano.device.LayoutScaler;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the corners of a Glide image; the radius is given in dp and scaled like the layouts.
 * Glide's RoundedCorners is final, so this does the same through TransformationUtils.
 */
public class GlideRound extends BitmapTransformation {

    /**
     * ID, equals, hashCode and the disk key all include radius, so images with different radii are
     * cached apart.
     */
    private static final String ID = "com.alsano.widget.GlideRound";

    private final int radius;

    public GlideRound(Context context, float radiusDp) {
        radius = new LayoutScaler().dpToPx(radiusDp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The radius is in pixels of the bitmap, regardless of outWidth and outHeight.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRound && ((GlideRound) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Keep in step with equals. For radius 12 the key is the text of ID followed by "12".
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
