/*
 * Handles calls under the ICancelableCallback descriptor. Code 1 runs a() and code 2 runs b(), and
 * both then reply with no exception. Other codes return false.
 */
package com.google.android.gms.maps.a;

import android.os.Parcel;

public abstract class n extends com.google.android.gms.internal.e.b implements m {
  public n() {
    super("com.google.android.gms.maps.internal.ICancelableCallback");
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      default:
        return false;
      case 2:
        b();
        break;
      case 1:
        a();
        break;
    } 
    reply.writeNoException();
    return true;
  }
}
