/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps): the
 * position, title and snippet of a marker to add.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class MarkerOptions implements d {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions() {
    }

    public final MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public final MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public final MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only position, title and snippet as plain values, unlike the library's fuller
        // SafeParcel layout.
        out.writeDouble(position.latitude);
        out.writeDouble(position.longitude);
        out.writeString(title);
        out.writeString(snippet);
    }
}
