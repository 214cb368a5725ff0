/* Stand-in for Google Maps' marker (see com.google.android.gms.maps.MapView). */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    public final MarkerOptions options;
    public boolean infoShown;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    /** Opens the marker's info window: its snippet shows beside its title. */
    public void showInfoWindow() {
        infoShown = true;
        map.show();
    }
}
