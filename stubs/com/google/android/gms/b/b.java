/*
 * Stand-in for com.google.android.gms.b.b, Google Play services' IObjectWrapper under the name the
 * proxies in maps/a use; b.a_2.a(IBinder) turns a binder into one.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;

public interface b extends IInterface {
    final class a_2 {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        private a_2() {
        }

        /**
         * null for a null binder, the local object for a binder of this process, else a proxy.
         */
        public static b a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof b) {
                return (b) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy extends com.google.android.gms.internal.e.a_2 implements b {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
