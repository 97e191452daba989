/*
 * Stand-in for the name com.google.android.gms.maps.model.d, which the maps binder proxies in
 * maps/a use for MarkerOptions: MarkerOptions is a d, so it is what they write into a parcel.
 */
package com.google.android.gms.maps.model;

import android.os.Parcelable;

public interface d extends Parcelable {
}
