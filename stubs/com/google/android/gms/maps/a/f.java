/*
 * Stand-in for com.google.android.gms.maps.a.f, the maps library's IOnMapLoadedCallback under the
 * name g and q use.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface f extends IInterface {
    void a();
}
