/*
 * Stand-in for com.google.android.gms.internal.e.c, the maps library's parcel writer under the
 * name the proxies in maps/a use.
 */
package com.google.android.gms.internal.e;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class c {
    private c() {
    }

    /**
     * Writes 0 for null, else 1 and the value.
     */
    public static void a(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
