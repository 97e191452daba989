/*
 * Declares four IInterface methods, each able to throw RemoteException. p implements them over an
 * IBinder and returns j and r objects for binder results.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface o extends IInterface {
  a_2 s_() throws RemoteException;
  
  c a(com.google.android.gms.b.b wrapper, GoogleMapOptions options) throws RemoteException;
  
  void a(com.google.android.gms.b.b wrapper, int value) throws RemoteException;
  
  com.google.android.gms.internal.e.e b() throws RemoteException;
}
