/*
 * Declares five IInterface overloads of a, each able to throw RemoteException. q implements them
 * over an IBinder, and i produces instances of b.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {
  public void a(com.google.android.gms.b.b wrapper) throws RemoteException;
  
  public com.google.android.gms.internal.e.h a(com.google.android.gms.maps.model.d model) throws RemoteException;
  
  public void a(com.google.android.gms.b.b wrapper, int value, m callback) throws RemoteException;
  
  public void a(f callback) throws RemoteException;
  
  public void a(int value) throws RemoteException;
}
