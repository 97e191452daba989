/*
 * Stand-in for com.google.android.gms.internal.e.h, the maps library's IMarkerDelegate under the
 * name the proxies in maps/a use.
 */
package com.google.android.gms.internal.e;

import android.os.IInterface;

public interface h extends IInterface {
}
