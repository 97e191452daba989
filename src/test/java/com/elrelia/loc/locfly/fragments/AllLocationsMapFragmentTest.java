/*
 * Robolectric test of the all-locations map, reached from the incoming-locations list by tapping a
 * sender's row and then the map action. It checks that one marker is shown for each of that
 * sender's locations and that the camera is centred on their mean, also after the fragment's view
 * is rebuilt. Helpers from IncomingLocationsFragmentTest open the drawer, tap rows and read marker
 * and map fields by reflection. The utc rule makes snippets print in UTC: 1709649000000 ms is
 * 2024.03.05-14:30:00.
 */
package com.elrelia.loc.locfly.fragments;

import android.arch.persistence.room.Room;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.clickActionView;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.drawer;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.field;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.markers;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.tap;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AllLocationsMapFragmentTest {
    @Rule
    public final TestRule utc = IncomingLocationsFragmentTest.utc();

    /** A marker for each of a sender's locations, the camera at their mean. */
    @Test
    public void mapOfAllLocations() {
        TestSupport.grantAll();
        gelen_konum_bilgi_DB db = Room.databaseBuilder(TestSupport.app(), gelen_konum_bilgi_DB.class,
                "kisi_gelen_konum_bilgi").allowMainThreadQueries().build();
        // Ali's three rows are inserted out of time order, and Cem's row must not appear on Ali's
        // map.
        db.getGelenKonumDao().insertAll(Arrays.asList(
                new LocationPoint("Ali", "1", 41.0, 29.0, 1709649000000L),
                new LocationPoint("Ali", "1", 41.5, 29.5, 1709652000000L),
                new LocationPoint("Cem", "3", 10.0, 10.0, 1709653000000L),
                new LocationPoint("Ali", "1", 40.0, 30.0, 1709651000000L)));
        DrawerActivity activity = drawer(R.id.nav_incomingLocations);
        // Row 0 is Ali's here, as the markers below show.
        tap(activity.findViewById(R.id.gelen_konum_rv), 0, false);
        clickActionView(activity, R.id.map_item_all);

        View mapView = activity.findViewById(R.id.map_all);
        List<String> shown = new ArrayList<>();
        for (Object marker : markers(mapView)) {
            LatLng at = (LatLng) field(marker, "position");
            shown.add(at.latitude + "," + at.longitude + " " + field(marker, "snippet"));
        }
        // Markers come newest first: 1709652000000, 1709651000000, then 1709649000000, which are
        // 15:20:00, 15:03:20 and 14:30:00.
        assertEquals(Arrays.asList("41.5,29.5 2024.03.05-15:20:00", "40.0,30.0 2024.03.05-15:03:20",
                "41.0,29.0 2024.03.05-14:30:00"), shown);
        CameraPosition camera = (CameraPosition) field(field(mapView, "map"), "cameraPosition");
        // Mean latitude is (41.0 + 41.5 + 40.0) / 3 = 40.8333 and mean longitude is (29.0 + 29.5 +
        // 30.0) / 3 = 29.5; Cem's point is left out.
        assertEquals(40.8333, camera.target.latitude, 1e-4);
        assertEquals(29.5, camera.target.longitude, 1e-4);

        // Back from another screen builds the view again on the same fragment.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment all = fragments.findFragmentById(R.id.container_content_drawer);
        // Detach and attach rebuild the view of the same fragment instance, so the camera has to
        // be centred again on the new map.
        fragments.beginTransaction().detach(all).commitNow();
        fragments.beginTransaction().attach(all).commitNow();
        camera = (CameraPosition) field(field(activity.findViewById(R.id.map_all), "map"), "cameraPosition");
        assertEquals(40.8333, camera.target.latitude, 1e-4);
        assertEquals(29.5, camera.target.longitude, 1e-4);
    }
}
