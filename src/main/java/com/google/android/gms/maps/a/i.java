/*
 * Handles calls under the IOnMapReadyCallback descriptor. For code 1 it reads a binder from the
 * incoming parcel, turns it into a b, passes that to a(b) and replies with no exception. Other
 * codes return false.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class i extends com.google.android.gms.internal.e.b implements h {
  public i() {
    super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
    if (code != 1)
      return false; 
    IBinder binder = data.readStrongBinder();
    b delegate;
    if (binder == null) {
      delegate = null;
    } else {
      // queryLocalInterface returns the object itself when it lives in this process; otherwise q
      // wraps the binder.
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
      if (localInterface instanceof b) {
        delegate = (b) localInterface;
      } else {
        delegate = new q(binder);
      } 
    } 
    a(delegate);
    reply.writeNoException();
    return true;
  }
}
