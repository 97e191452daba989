/*
 * Stand-in for com.google.android.gms.internal.e.i, the maps library's IMarkerDelegate stub under
 * the name the proxies in maps/a use: a(IBinder) turns a binder into an h.
 */
package com.google.android.gms.internal.e;

import android.os.IBinder;
import android.os.IInterface;

public final class i {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    private i() {
    }

    /**
     * null for a null binder, the local object for a binder of this process, else a proxy.
     */
    public static h a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof h) {
            return (h) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends a_2 implements h {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
