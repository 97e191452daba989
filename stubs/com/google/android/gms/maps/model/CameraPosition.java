/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition and its Builder (Google Play
 * services maps).
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Keeps values as given, where Play services refuses a null target or a tilt outside 0 to 90
     * and wraps bearing into 0 to 360.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(target.latitude);
        out.writeDouble(target.longitude);
        out.writeFloat(zoom);
        out.writeFloat(tilt);
        out.writeFloat(bearing);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public final Builder target(LatLng location) {
            target = location;
            return this;
        }

        public final Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public final Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public final Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public final CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
