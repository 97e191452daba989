/*
 * Stand-in for com.google.android.gms.maps.a.m, the maps library's ICancelableCallback under the
 * name n and q use: a() is onFinish, b() onCancel.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface m extends IInterface {
    void a();

    void b();
}
