/*
 * Declares four IInterface methods, each able to throw RemoteException. p returns instances of c,
 * and r implements them over an IBinder.
 */
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface c extends IInterface {
  public void a(Bundle bundle) throws RemoteException;
  
  public void a(h callback) throws RemoteException;
  
  public com.google.android.gms.b.b b() throws RemoteException;
  
  public void t_() throws RemoteException;
}
