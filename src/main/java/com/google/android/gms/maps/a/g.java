/*
 * Handles incoming calls under the IOnMapLoadedCallback descriptor. Code 1 runs a() and replies
 * with no exception, and any other code returns false.
 */
package com.google.android.gms.maps.a;

import android.os.Parcel;

public abstract class g extends com.google.android.gms.internal.e.b implements f {
  public g() {
    super("com.google.android.gms.maps.internal.IOnMapLoadedCallback");
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
    if (code != 1)
      return false; 
    a();
    reply.writeNoException();
    return true;
  }
}
