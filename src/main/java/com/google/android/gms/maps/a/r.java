package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class r extends com.google.android.gms.internal.e.a_2 implements c {
  r(IBinder remote) {
    super(remote, "com.google.android.gms.maps.internal.IMapViewDelegate");
  }
  
  @Override
  public final void t_() throws RemoteException {
    b(3, a());
  }
  
  @Override
  public final void a(Bundle bundle) throws RemoteException {
    Parcel parcel = a();
    com.google.android.gms.internal.e.c.a(parcel, bundle);
    b(2, parcel);
  }
  
  @Override
  public final com.google.android.gms.b.b b() throws RemoteException {
    Parcel parcel = a(8, a());
    com.google.android.gms.b.b wrapper = com.google.android.gms.b.b.a_2.a(parcel.readStrongBinder());
    parcel.recycle();
    return wrapper;
  }
  
  @Override
  public final void a(h callback) throws RemoteException {
    Parcel parcel = a();
    com.google.android.gms.internal.e.c.a(parcel, callback);
    b(9, parcel);
  }
}
