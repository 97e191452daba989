/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker on
 * the stand-in map, with its position, title and snippet.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public final void showInfoWindow() {
        infoWindowShown = true;
    }
}
