// Stand-in for Google Maps' GroundOverlay (Maps is a renderer that is not served here): an image laid
// on the stand-in map, centred on its position, its width in metres (height after the image's
// aspect). The constructor and getImage are the stand-in's own, for GoogleMap: every change redraws
// the map (onChange).
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final Runnable onChange;
    private final BitmapDescriptor image;
    private LatLng position;
    private float width;

    public GroundOverlay(GroundOverlayOptions options, Runnable onChange) {
        this.onChange = onChange;
        image = options.image;
        position = options.position;
        width = options.width;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public float getWidth() {
        return width;
    }

    public void setDimensions(float width) {
        this.width = width;
        onChange.run();
    }
}
