// Stand-in for Google Maps' UiSettings (Maps is a renderer that is not served here): the stand-in map
// draws no compass, so turning it on or off changes nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
