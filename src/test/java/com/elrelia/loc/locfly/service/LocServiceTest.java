/*
 * Starts LocService directly under Robolectric and checks what it leaves behind: location
 * listeners registered with the shadow LocationManager, broadcasts addressed to this app, the
 * notification with id 76 and whether the service stopped itself. One test advances the main
 * looper until the service's fix times out, somewhere after 59 and by 61 seconds, and checks the
 * timeout broadcasts and a notification naming the requester from the "isim" extra. The other
 * switches providers and the fine-location permission on and off to see which provider the service
 * listens to and when it stops at once.
 */
package com.elrelia.loc.locfly.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocServiceTest {

    /**
     * JUnit makes a new instance for each test method, so these are looked up again for every
     * test.
     */
    private final Application app = TestSupport.app();
    private final ShadowLocationManager location =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        TestSupport.grantAll();
    }

    @Test
    public void fixThatTimesOutTellsItsCaller() {
        LocService requested = start(new Intent().putExtra("numara", "+905551112233").putExtra("isim", "Ali"));
        LocService byHand = start(new Intent());
        // Both services, with or without extras, register a GPS listener.
        assertEquals(2, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // At 59 seconds nothing has happened yet; the next two seconds, 61 in all, must bring the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(broadcasts().isEmpty());
        assertNull(shadowOf(notifications).getNotification(76));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two services timed out, yet exactly these two actions are expected, one of each.
        assertEquals("[timeout_intent_notify, timeout_intent]", broadcasts().toString());
        assertTrue(shadowOf(requested).isStoppedBySelf() && shadowOf(byHand).isStoppedBySelf());
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        Notification timeout = shadowOf(notifications).getNotification(76);
        // bigContentView is a RemoteViews, so it is inflated into a real view tree before its
        // TextView can be read.
        TextView person = timeout.bigContentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.unfailed_request_tv_person_desc);
        assertEquals("Ali " + app.getString(R.string.wanted_to_get_your_location), person.getText().toString());
        // Only one notification is posted, for the service started with a requester's number and
        // name.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void takesGpsThenNetworkElseStops() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        start(new Intent());
        // With GPS off and network on, the service listens to the network provider.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocService noProvider = start(new Intent());
        // With both providers off, the service broadcasts stopself_intent and stops itself.
        assertEquals("[stopself_intent]", broadcasts().toString());
        assertTrue(shadowOf(noProvider).isStoppedBySelf());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocService denied = start(new Intent());
        // The broadcasts recorded by the shadow application build up over the test, so the earlier
        // stopself_intent is still counted here.
        assertEquals("[stopself_intent, stopself_intent]", broadcasts().toString());
        assertTrue(shadowOf(denied).isStoppedBySelf());
        // With fine location denied, no GPS listener is registered even though GPS is on.
        assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private LocService start(Intent intent) {
        intent.setClass(app, LocService.class);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the
        // service so the test can check it later.
        return Robolectric.buildService(LocService.class, intent).create().startCommand(0, 1).get();
    }

    /** The broadcasts the service sent, all meant for this app alone (the location manager's own are left out). */
    private List<String> broadcasts() {
        // Runs the main looper's pending work first, so broadcasts the service posts rather than
        // sends at once are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // An explicit intent's target package comes from its component, otherwise from
            // setPackage; an intent with neither gives null and is left out.
            String to = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            if (app.getPackageName().equals(to)) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }
}
