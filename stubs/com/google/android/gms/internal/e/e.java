/*
 * Stand-in for com.google.android.gms.internal.e.e, the maps library's
 * IBitmapDescriptorFactoryDelegate under the name the proxies in maps/a use.
 */
package com.google.android.gms.internal.e;

import android.os.IInterface;

public interface e extends IInterface {
}
