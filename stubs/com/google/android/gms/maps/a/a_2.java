/*
 * Stand-in for com.google.android.gms.maps.a.a_2, the maps library's ICameraUpdateFactoryDelegate
 * under the name the proxies j and p use.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public interface a_2 extends IInterface {
    com.google.android.gms.b.b a(CameraPosition position) throws RemoteException;
}
