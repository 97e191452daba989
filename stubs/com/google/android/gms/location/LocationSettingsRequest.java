/*
 * Stand-in for com.google.android.gms.location.LocationSettingsRequest and its Builder (Google
 * Play services location): the location requests whose settings are to be checked.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> locationRequests;
    private final boolean alwaysShow;

    LocationSettingsRequest(List<LocationRequest> locationRequests, boolean alwaysShow) {
        this.locationRequests = locationRequests;
        this.alwaysShow = alwaysShow;
    }

    /**
     * This Builder has no addAllLocationRequests or setNeedBle, both of which Play services'
     * Builder offers.
     */
    public static final class Builder {
        private final List<LocationRequest> locationRequests = new ArrayList<>();
        private boolean alwaysShow;

        public final Builder addLocationRequest(LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        public final Builder setAlwaysShow(boolean show) {
            alwaysShow = show;
            return this;
        }

        public final LocationSettingsRequest build() {
            return new LocationSettingsRequest(locationRequests, alwaysShow);
        }
    }
}
