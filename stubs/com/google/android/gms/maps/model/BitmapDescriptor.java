// Stand-in for Google Maps' BitmapDescriptor (Maps is a renderer that is not served here): an image
// for a marker or ground overlay, from a drawable resource or a bitmap. getDrawable is the
// stand-in's own, for the map view that draws it.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;
    private Drawable drawable;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public Drawable getDrawable(Resources resources) {
        if (drawable == null) {
            drawable = bitmap != null ? new BitmapDrawable(resources, bitmap) : resources.getDrawable(resourceId, null);
        }
        return drawable;
    }
}
