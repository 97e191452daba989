/*
 * Checks DrawerActivity's screen switching and how it answers the notification intents. shown
 * settles the main looper and a draw pass, then returns the fragment held in the content
 * container, which every assertion here relies on. Permissions are granted before each test, and
 * the notification test posts two notifications itself to see which one each intent clears.
 */
package com.elrelia.loc.locfly.acvtivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.fragments.MainFragment;
import com.elrelia.loc.locfly.fragments.MapFragment;
import com.elrelia.loc.locfly.fragments.OutgoingLocationsFragment;
import com.elrelia.loc.locfly.fragments.TrueMessageFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elrelia.loc.locfly.TestSupport.app;
import static com.elrelia.loc.locfly.TestSupport.grantAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so the activity starts with every permission it asks for already
        // granted.
        grantAll();
    }

    /** Runs the main looper for a second and draws once, which lets the drawer's slide settle. */
    private static Fragment shown(DrawerActivity activity) {
        // Without this idle and draw the drawer's close animation may not have finished, and
        // isDrawerOpen would still report it open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_content_drawer);
    }

    /** Toolbar, the list first, a drawer item swaps the screen and closes the drawer, Back closes it. */
    @Test
    public void drawerSwapsScreensAndBackClosesIt() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A plain start shows the list fragment with the list title in the toolbar.
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.list), toolbar.getTitle().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_sentLocations, 0);
        assertTrue(shown(activity) instanceof OutgoingLocationsFragment);
        assertEquals(activity.getString(R.string.sent_locations), toolbar.getTitle().toString());
        // Choosing an item both swaps the fragment and closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back only closes it and the activity stays; the second Back, with
        // the drawer closed, finishes the activity.
        activity.onBackPressed();
        shown(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A notification's "From" opens the map (with its extras) or the true-message list and clears only its own notification. */
    @Test
    public void notificationExtrasOpenTheirScreenAndClearTheirNotification() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification object posted under ids 1 and 2, so the test can tell which id each
        // intent cancels.
        Notification posted = new Notification.Builder(app(), "c").setSmallIcon(R.drawable.logo).build();
        notifications.notify(1, posted);
        notifications.notify(2, posted);

        // "From" selects the screen; the remaining extras are passed on to the map fragment.
        Intent map = new Intent(app(), DrawerActivity.class).putExtra("From", "notifyFragMap")
                .putExtra("longitude", 29.0).putExtra("latitude", 41.0).putExtra("time", 1500000000000L)
                .putExtra("isim", "Ayse");
        Fragment shown = shown(Robolectric.buildActivity(DrawerActivity.class, map).setup().get());
        assertTrue(shown instanceof MapFragment);
        Bundle args = shown.getArguments();
        assertEquals(29.0, args.getDouble("longitude"), 0);
        assertEquals(41.0, args.getDouble("latitude"), 0);
        // The "time" extra reaches the fragment under the argument key "tarih".
        assertEquals(1500000000000L, args.getLong("tarih"));
        assertEquals("Ayse", args.getString("isim"));
        // Opening the map cancels notification 1 only; notification 2 is still the very same
        // object.
        assertNull(shadowOf(notifications).getNotification(1));
        assertSame(posted, shadowOf(notifications).getNotification(2));

        Intent list = new Intent(app(), DrawerActivity.class).putExtra("From", "notifyFragTrueMessage");
        assertTrue(shown(Robolectric.buildActivity(DrawerActivity.class, list).setup().get()) instanceof TrueMessageFragment);
        // The true-message list cancels notification 2.
        assertNull(shadowOf(notifications).getNotification(2));
    }
}
