// Stand-in for Google Maps' SupportMapFragment (Maps is a renderer that is not served here): a
// support Fragment whose view is the stand-in GoogleMap's plain view (no map tiles: the markers and
// ground overlays the app adds, drawn on a plain background). getMapAsync hands that GoogleMap over
// on the main thread, once the current work there is done.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
