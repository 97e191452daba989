/*
 * Implements o over an IBinder with the ICreator descriptor. Each method writes its arguments into
 * a parcel from a() and passes it with a fixed code to the inherited a or b. Where a reply comes
 * back, it reads a strong binder, turns it into a typed object and then recycles the reply. The
 * codes are 4 for s_, 3 for the options call, 5 for b and 6 for the call with no result.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public final class p extends com.google.android.gms.internal.e.a_2 implements o {
  p(IBinder remote) {
    super(remote, "com.google.android.gms.maps.internal.ICreator");
  }
  
  @Override
  public final a_2 s_() throws RemoteException {
    Parcel parcel = a(4, a());
    IBinder binder = parcel.readStrongBinder();
    a_2 delegate;
    if (binder == null) {
      delegate = null;
    } else {
      // A null binder yields null. A local object in this process is returned as is; otherwise j
      // wraps the binder.
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
      if (localInterface instanceof a_2) {
        delegate = (a_2) localInterface;
      } else {
        delegate = new j(binder);
      } 
    } 
    // The binder is read before recycle because a recycled parcel must not be touched again.
    parcel.recycle();
    return delegate;
  }
  
  @Override
  public final c a(com.google.android.gms.b.b wrapper, GoogleMapOptions options) throws RemoteException {
    Parcel data = a();
    com.google.android.gms.internal.e.c.a(data, wrapper);
    com.google.android.gms.internal.e.c.a(data, options);
    Parcel reply = a(3, data);
    IBinder binder = reply.readStrongBinder();
    c delegate;
    if (binder == null) {
      delegate = null;
    } else {
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IMapViewDelegate");
      if (localInterface instanceof c) {
        delegate = (c) localInterface;
      } else {
        delegate = new r(binder);
      } 
    } 
    reply.recycle();
    return delegate;
  }
  
  @Override
  public final com.google.android.gms.internal.e.e b() throws RemoteException {
    Parcel parcel = a(5, a());
    com.google.android.gms.internal.e.e result = com.google.android.gms.internal.e.f.a(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }
  
  @Override
  public final void a(com.google.android.gms.b.b wrapper, int value) throws RemoteException {
    Parcel parcel = a();
    com.google.android.gms.internal.e.c.a(parcel, wrapper);
    parcel.writeInt(value);
    b(6, parcel);
  }
}
