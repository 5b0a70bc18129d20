// Stand-in for Google Maps' OnMapReadyCallback (Maps is a renderer that is not served here): gets the
// GoogleMap that SupportMapFragment.getMapAsync hands over.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
