/*
 * Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Play services maps): only the
 * parcelable that the binder proxies in maps/a write; the app sets no option.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
