/*
 * Implements a(CameraPosition) over an IBinder with the ICameraUpdateFactoryDelegate descriptor.
 * It writes the position into a parcel, passes it with code 7 to the inherited a, and reads the
 * returned binder before recycling the reply.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class j extends com.google.android.gms.internal.e.a_2 implements a_2 {
  j(IBinder remote) {
    super(remote, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
  }
  
  @Override
  public final com.google.android.gms.b.b a(CameraPosition position) throws RemoteException {
    Parcel data = a();
    com.google.android.gms.internal.e.c.a(data, position);
    Parcel reply = a(7, data);
    com.google.android.gms.b.b wrapper = com.google.android.gms.b.b.a_2.a(reply.readStrongBinder());
    reply.recycle();
    return wrapper;
  }
}
