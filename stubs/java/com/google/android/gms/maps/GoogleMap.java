/* Stand-in for Google Maps' map (see MapView): it records the markers and the camera and shows them in its MapView. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target;
    private float zoom;
    private int mapType;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        show();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Shows each marker (with its info window text when open) and the camera. */
    public void show() {
        StringBuilder text = new StringBuilder();
        for (Marker m : markers) {
            text.append("marker ").append(m.options.getPosition()).append(' ').append(m.options.getTitle());
            if (m.infoShown) {
                text.append(" / ").append(m.options.getSnippet());
            }
            text.append('\n');
        }
        if (target != null) {
            text.append("camera ").append(target).append(" zoom ").append(zoom);
        }
        view.setText(text);
    }
}
