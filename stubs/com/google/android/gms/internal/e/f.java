/*
 * Stand-in for com.google.android.gms.internal.e.f, the maps library's
 * IBitmapDescriptorFactoryDelegate stub under the name the proxies in maps/a use: a(IBinder) turns
 * a binder into an e.
 */
package com.google.android.gms.internal.e;

import android.os.IBinder;
import android.os.IInterface;

public final class f {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";

    private f() {
    }

    /**
     * null for a null binder, the local object for a binder of this process, else a proxy.
     */
    public static e a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof e) {
            return (e) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends a_2 implements e {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
