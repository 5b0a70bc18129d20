// Stand-in for Google Maps' CameraPosition (Maps is a renderer that is not served here): where the
// stand-in map looks (target), how close (zoom) and its bearing in degrees (kept; the stand-in draws
// north up).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static Builder builder(CameraPosition camera) {
        return new Builder(camera);
    }

    public static final class Builder {

        private final LatLng target;
        private final float zoom;
        private float bearing;

        private Builder(CameraPosition camera) {
            target = camera.target;
            zoom = camera.zoom;
            bearing = camera.bearing;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
