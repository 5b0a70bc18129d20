// Stand-in for Google Maps' GroundOverlayOptions (Maps is a renderer that is not served here): what
// GoogleMap.addGroundOverlay makes a GroundOverlay from: an image centred on a point, its width in
// metres.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    LatLng position;
    float width;
    BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng location, float width) {
        this.position = location;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }
}
