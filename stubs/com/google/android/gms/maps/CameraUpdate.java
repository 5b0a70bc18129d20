// Stand-in for Google Maps' CameraUpdate (Maps is a renderer that is not served here): a camera move
// made by CameraUpdateFactory, either to a target and zoom (keeping the bearing) or to a whole
// CameraPosition.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return position != null ? position : new CameraPosition(target, zoom, current.bearing);
    }
}
