/*
 * Opens DrawerActivity with the extras a location notification carries and checks the map screen
 * it shows. The address lookup is asked for the intent's coordinates, and its result becomes the
 * action bar title. One marker carries the sender's name and formatted time, and the camera
 * targets the point. The test then drops and restores the active network with connectivity
 * broadcasts and reads the snackbar after each. Marker and camera fields are read by reflection
 * through helpers shared with IncomingLocationsFragmentTest, and Geo replaces the geocoder for the
 * whole class.
 */
package com.elrelia.loc.locfly.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.field;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.find;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.markers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingLocationsFragmentTest.Geo.class)
public class MapFragmentTest {
    /**
     * Every expected time text below, such as the marker snippet, relies on this rule wrapping the
     * test.
     */
    @Rule
    public final TestRule utc = IncomingLocationsFragmentTest.utc();

    /** The map of one location, opened as a location's notification opens it. */
    @Test
    public void mapOfOneLocation() {
        TestSupport.grantAll();
        // Geo answers every lookup with this single address and records in asked the coordinates
        // it was given.
        IncomingLocationsFragmentTest.Geo.found = Arrays.asList(IncomingLocationsFragmentTest.address());
        Intent intent = new Intent(TestSupport.app(), DrawerActivity.class).putExtra("From", "notifyFragMap")
                .putExtra("latitude", 41.5).putExtra("longitude", 29.5).putExtra("time", 1709649000000L)
                .putExtra("isim", "Ali");
        AppCompatActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();

        assertEquals(Arrays.asList(41.5, 29.5), IncomingLocationsFragmentTest.Geo.asked);
        assertEquals("Istiklal Cd. 1, Beyoglu", activity.getSupportActionBar().getTitle());
        List<?> markers = markers(activity.findViewById(R.id.map));
        assertEquals(1, markers.size());
        LatLng at = (LatLng) field(markers.get(0), "position");
        assertEquals(Arrays.asList(41.5, 29.5), Arrays.asList(at.latitude, at.longitude));
        assertEquals("Ali", field(markers.get(0), "title"));
        // The time extra of 1709649000000 ms shows as the day, a newline, then 14:30:00.
        assertEquals("05.03.2024\n14:30:00", field(markers.get(0), "snippet"));
        CameraPosition camera = (CameraPosition) field(field(activity.findViewById(R.id.map), "map"), "cameraPosition");
        assertEquals(Arrays.asList(41.5, 29.5), Arrays.asList(camera.target.latitude, camera.target.longitude));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network followed by the broadcast brings the lost-connection snackbar; the
        // connected Wi-Fi state below, with the same broadcast, brings the connected one.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(activity.getString(R.string.lost_internet_connection), snackbar(activity));
        // Moves the main looper five seconds on between the two network changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(activity.getString(R.string.intenet_connected), snackbar(activity));
    }

    /**
     * Idles the main looper half a second so a queued snackbar is laid out, then finds the view
     * with the snackbar text id anywhere under the window's decor view and returns its text.
     */
    static String snackbar(AppCompatActivity activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((TextView) find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_text))
                .getText().toString();
    }
}
