/*
 * Implements b over an IBinder with the IGoogleMapDelegate descriptor. Each call writes its
 * arguments in order into a parcel from a() and passes it on with a fixed code: 4, 11, 7, 16 or
 * 42. Only the a(d) overload reads a reply, turning its binder into a result before recycling the
 * reply.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class q extends com.google.android.gms.internal.e.a_2 implements b {
  q(IBinder remote) {
    super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
  }
  
  @Override
  public final void a(com.google.android.gms.b.b wrapper) throws RemoteException {
    Parcel parcel = a();
    com.google.android.gms.internal.e.c.a(parcel, wrapper);
    b(4, parcel);
  }
  
  @Override
  public final com.google.android.gms.internal.e.h a(com.google.android.gms.maps.model.d model) throws RemoteException {
    Parcel data = a();
    com.google.android.gms.internal.e.c.a(data, model);
    Parcel reply = a(11, data);
    com.google.android.gms.internal.e.h result = com.google.android.gms.internal.e.i.a(reply.readStrongBinder());
    reply.recycle();
    return result;
  }
  
  @Override
  public final void a(com.google.android.gms.b.b wrapper, int value, m callback) throws RemoteException {
    Parcel parcel = a();
    com.google.android.gms.internal.e.c.a(parcel, wrapper);
    // The int is written between the wrapper and the callback, and that order must match the order
    // in which the receiving side reads them.
    parcel.writeInt(value);
    com.google.android.gms.internal.e.c.a(parcel, callback);
    b(7, parcel);
  }
  
  @Override
  public final void a(int value) throws RemoteException {
    Parcel parcel = a();
    parcel.writeInt(value);
    b(16, parcel);
  }
  
  @Override
  public final void a(f callback) throws RemoteException {
    Parcel parcel = a();
    com.google.android.gms.internal.e.c.a(parcel, callback);
    b(42, parcel);
  }
}
