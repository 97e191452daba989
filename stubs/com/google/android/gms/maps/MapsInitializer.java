/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services maps): the
 * stand-in map needs no setup, so it is ready for every context.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
