/*
 * Stand-in for com.google.android.gms.maps.a.h, the maps library's IOnMapReadyCallback under the
 * name i and r use.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface h extends IInterface {
    void a(b delegate);
}
