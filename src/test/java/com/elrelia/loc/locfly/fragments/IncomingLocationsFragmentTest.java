/*
 * Drives the received-locations screens of DrawerActivity under Robolectric, checking both the
 * shown texts and the stored rows. Each test seeds a Room database with five received points from
 * three senders, opens the screen from the navigation drawer, then taps, swipes and clicks rows.
 * The Geo shadow replaces Geocoder so address dialogs get results chosen by the test. A rule pins
 * the default time zone to UTC so shown times are fixed. The static helpers for touches, view
 * search, reflection and menu clicks are reused by the other fragment tests, and each idles the
 * main looper after acting so the screen has settled before the next assertion.
 */
package com.elrelia.loc.locfly.fragments;

import android.arch.persistence.room.Room;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationPoint;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingLocationsFragmentTest.Geo.class)
public class IncomingLocationsFragmentTest {
    /**
     * Declared as a rule field so JUnit applies it around every test, including the activity setup
     * done in setUp.
     */
    @Rule
    public final TestRule utc = utc();
    /**
     * Expected dialog text for address(): thoroughfare, locality, admin area, country and postal
     * code, one labelled line each, in that order.
     */
    static final String ADDRESS =
            "Street: Istiklal Cd.\nCity: Istanbul\nState: Istanbul\nCountry: Turkey\nPostal code: 34433";
    private gelen_konum_bilgi_DB db;
    private DrawerActivity activity;
    private RecyclerView names;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // Main-thread queries are allowed because the test reads and writes this database directly
        // on the test thread. The test relies on the screen reading this same database name.
        db = Room.databaseBuilder(TestSupport.app(), gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi")
                .allowMainThreadQueries().build();
        // Ali has three points and the others one each, so the sender list shows three names and
        // Ali's own list three rows.
        db.getGelenKonumDao().insertAll(Arrays.asList(
                new LocationPoint("Cem", "+905557778899", 38.4, 27.1, 1709653000000L),
                new LocationPoint("Ali", "+905551112233", 41.0, 29.0, 1709649000000L),
                new LocationPoint("bora", "+905554445566", 39.9, 32.8, 1709650000000L),
                new LocationPoint("Ali", "+905551112233", 41.5, 29.5, 1709652000000L),
                new LocationPoint("Ali", "+905551112233", 40.0, 30.0, 1709651000000L)));
        activity = drawer(R.id.nav_incomingLocations);
        names = activity.findViewById(R.id.gelen_konum_rv);
    }

    /** The dates and times shown are UTC's for the test's sake. */
    static TestRule utc() {
        return new ExternalResource() {
            // Captured when the rule is built, before before() runs, so after() puts back the zone
            // that was in force before the test.
            private final TimeZone zone = TimeZone.getDefault();

            @Override
            protected void before() {
                TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    /** The main screen, and the drawer item a user taps. */
    static DrawerActivity drawer(int id) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and the drawer menu can be driven.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs the fragment change that the menu action queued on the main looper, before
        // callers look up views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Row 0 of the sender list is Ali, because names are shown sorted without regard to case.
     * Tapping it brings up the per-sender list looked up here.
     */
    private RecyclerView openAli() {
        tap(names, 0, false);
        return activity.findViewById(R.id.rv_gelen_konum_bilgi);
    }

    /**
     * Snapshot of the stored rows as code, title and timestamp, in the order getAll returns. The
     * delete tests compare snapshots taken before and after, so they rely on that order staying
     * the same.
     */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (LocationPoint p : db.getGelenKonumDao().getAll()) {
            out.add(p.getCode() + " " + p.getTitle() + " " + p.getTimestamp());
        }
        return out;
    }

    /** Each sender once by name, a sender's locations newest first, address, map, all on a map. */
    @Test
    public void receivedLocations() {
        assertEquals(Arrays.asList("Ali +905551112233", "bora +905554445566", "Cem +905557778899"),
                texts(names, R.id.tv_gelen_konum_bilgi_isim, R.id.tv_gelen_konum_bilgi_numara));

        // Newest first: 1709652000000 is 3,000,000 ms (50 min) after 1709649000000, and
        // 1709651000000 is 2,000,000 ms (33 min 20 s) after it. In UTC that gives 15:20:00,
        // 15:03:20 and 14:30:00.
        RecyclerView list = openAli();
        assertEquals(Arrays.asList("05.03.2024 15:20:00 Longitude: 29.5 Latitude: 41.5",
                "05.03.2024 15:03:20 Longitude: 30.0 Latitude: 40.0", "05.03.2024 14:30:00 Longitude: 29.0 Latitude: 41.0"),
                texts(list, R.id.tv_gelen_konum_bilgi_tarih, R.id.tv_gelen_konum_bilgi_saat,
                        R.id.tv_gelen_konum_bilgi_longitude, R.id.tv_gelen_konum_bilgi_latitude));

        // Geo answers every geocoding call with this list. Row 1 is the 40.0/30.0 point, and asked
        // records latitude before longitude.
        Geo.found = Arrays.asList(address());
        list.getChildAt(1).findViewById(R.id.iv__gelen_konum_bilgi_harita).performClick();
        assertEquals(Arrays.asList(40.0, 30.0), Geo.asked);
        assertEquals(ADDRESS, dialogMessage());

        // A plain click on a location row opens MapFragment in the content container. Going back
        // returns to the list so the toolbar's all-locations item can be used.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MapFragment);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        clickActionView(activity, R.id.map_item_all);
        assertTrue(shown(activity) instanceof AllLocationsMapFragment);
        // Three markers, one per Ali location, read through reflection.
        assertEquals(3, markers(activity.findViewById(R.id.map_all)).size());
    }

    /** No address found, or parts of it missing: in the address dialog and in the map's title. */
    @Test
    public void addressGaps() {
        // Row 0 is Ali's newest point; the same row is clicked for both geocoder answers below.
        View row = openAli().getChildAt(0);
        // An empty result list gives the no-address message rather than a dialog of empty fields.
        Geo.found = new ArrayList<>();
        row.findViewById(R.id.iv__gelen_konum_bilgi_harita).performClick();
        assertEquals("No address information", dialogMessage());
        // Only admin area and country are set, so street, city and postal code fall back to "not
        // found".
        Address part = new Address(Locale.US);
        part.setAdminArea("Istanbul");
        part.setCountryName("Turkey");
        Geo.found = Arrays.asList(part);
        row.findViewById(R.id.iv__gelen_konum_bilgi_harita).performClick();
        assertEquals("Street: not found\nCity: not found\nState: Istanbul\nCountry: Turkey\nPostal code: not found",
                dialogMessage());
        row.performClick();
        shadowOf(getMainLooper()).idle();
        // The Java literal holds one backslash: the map title joins admin area and country with
        // it.
        assertEquals("Istanbul\\Turkey", activity.getSupportActionBar().getTitle());
    }

    /** A sender swiped away takes all its rows and undo puts them back; a selection is deleted. */
    @Test
    public void deleteSenders() {
        // Ali's rows are the second, fourth and fifth inserted. So if getAll keeps insertion
        // order, the rows left after swiping Ali away are the first and third of this snapshot.
        List<String> all = rows();
        // Swiping a sender row removes every stored row of that sender at once, not just one
        // point.
        swipe(names, 0);
        assertEquals(Arrays.asList("bora", "Cem"), texts(names, R.id.tv_gelen_konum_bilgi_isim));
        assertEquals(Arrays.asList(all.get(0), all.get(2)), rows());
        // The snackbar's undo stores all three rows again. The exact snapshot equality shows they
        // return with the same code, title and timestamp.
        clickView(activity, R.id.snackbar_action);
        assertEquals(Arrays.asList("Ali", "bora", "Cem"), texts(names, R.id.tv_gelen_konum_bilgi_isim));
        assertEquals(all, rows());

        // A long press on Ali starts selection and a plain tap on Cem adds him, so deleting leaves
        // only bora.
        tap(names, 0, true);
        tap(names, 2, false);
        deleteSelected(activity);
        assertEquals(Arrays.asList("bora"), texts(names, R.id.tv_gelen_konum_bilgi_isim));
        assertEquals(Arrays.asList(all.get(2)), rows());
    }

    /** One location swiped away comes back in its place by time on undo; a selection is deleted. */
    @Test
    public void deleteLocations() {
        List<String> all = rows();
        RecyclerView list = openAli();
        // Row 1 is 15:03:20, the fifth row inserted, so the first four remain.
        swipe(list, 1);
        assertEquals(Arrays.asList("15:20:00", "14:30:00"), texts(list, R.id.tv_gelen_konum_bilgi_saat));
        assertEquals(all.subList(0, 4), rows());
        // After undo the row shows again between the other two, placed by time rather than
        // appended at the end.
        clickView(activity, R.id.snackbar_action);
        assertEquals(Arrays.asList("15:20:00", "15:03:20", "14:30:00"), texts(list, R.id.tv_gelen_konum_bilgi_saat));
        assertEquals(all, rows());

        // Selects 15:20:00 and 15:03:20, the fourth and fifth inserted rows.
        tap(list, 0, true);
        tap(list, 1, false);
        deleteSelected(activity);
        assertEquals(Arrays.asList("14:30:00"), texts(list, R.id.tv_gelen_konum_bilgi_saat));
        assertEquals(all.subList(0, 3), rows());
    }

    /**
     * The fragment now in the drawer's content container, which drawer items and back navigation
     * replace.
     */
    static android.support.v4.app.Fragment shown(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_content_drawer);
    }

    /**
     * Reads the message of the most recently shown dialog, so it must be called right after the
     * click that opens it.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the given views of each row shown, joined by spaces. */
    static List<String> texts(RecyclerView rv, int... ids) {
        // Only attached children are read, so rows outside the layout are not included. For
        // example, the name and number ids on Ali's row give "Ali +905551112233".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(((TextView) rv.getChildAt(i).findViewById(id)).getText());
            }
            out.add(row.toString());
        }
        return out;
    }

    /** A finger down on the row and up again, after the long-press time when asked. */
    static void tap(RecyclerView rv, int position, boolean hold) {
        // 1000 ms of idle between down and up passes the long-press timeout; 0 makes it a tap.
        touch(rv, position, hold ? 1000 : 0, 0);
    }

    /** A finger drawn left across most of the row. */
    static void swipe(RecyclerView rv, int position) {
        // 0.8 moves the finger 80% of the row width to the left.
        touch(rv, position, 0, 0.8f);
    }

    private static void touch(RecyclerView rv, int position, long holdMs, float left) {
        // The position is an adapter position, so the row must already be laid out.
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Every event reuses this down time, as the events of one gesture must.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // Ten moves 10 ms apart. On a 1000 px row with left 0.8, each step lands 80 px further
        // left, ending 800 px from the start. A tap (left 0) skips the loop.
        for (int i = 1; left > 0 && i <= 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x - i * row.getWidth() * left / 10, y, 0));
        }
        // The up event lands at the end of the drag, or at the starting point for a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x - row.getWidth() * left, y, 0));
        // One second of looper time lets the click or swipe handlers and their animations finish
        // before assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Address address() {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, "Istiklal Cd. 1, Beyoglu");
        a.setThoroughfare("Istiklal Cd.");
        a.setLocality("Istanbul");
        a.setAdminArea("Istanbul");
        a.setCountryName("Turkey");
        a.setPostalCode("34433");
        return a;
    }

    /** The device's geocoder, answering with the given addresses. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static so the shadow instance Robolectric makes for each Geocoder sees what the test
         * set. Tests set it before each click that geocodes.
         */
        static List<Address> found = new ArrayList<>();
        /**
         * Latitude then longitude of the last request; null until a geocode happens.
         */
        static List<Double> asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            asked = Arrays.asList(latitude, longitude);
            return found;
        }
    }

    /** The markers the maps stand-in keeps; its real API has no getter for them. */
    static List<?> markers(View mapView) {
        // Both are private fields looked up by name, so a rename makes field() fail the test.
        Object map = field(mapView, "map");
        return (List<?>) field(map, "markers");
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapped so a missing field fails the test as an assertion rather than as an
            // unchecked reflection error.
            throw new AssertionError(e);
        }
    }

    /** The shown view in the window that the test picks, as a user's eye would. */
    static View find(View v, Predicate<View> which) {
        // Pre-order and depth-first, so the first shown match wins. Children of a hidden view are
        // not shown either, so a hidden subtree never matches.
        if (v.isShown() && which.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Activity a, Predicate<View> which) {
        // Searches the whole window, so snackbars and action bars outside the fragment are found.
        // No match gives null, and performClick then throws.
        find(a.getWindow().getDecorView(), which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void clickView(Activity a, int id) {
        click(a, v -> v.getId() == id);
    }

    /** The action mode's delete, and Yes in the dialog that asks. */
    static void deleteSelected(Activity a) {
        // Matches the shown menu item view for delete, the one in the action mode bar. Yes is then
        // pressed on the confirm dialog it opens.
        click(a, v -> v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A toolbar item drawn by its own action view. */
    static void clickActionView(AppCompatActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView().performClick();
        // Idling runs the fragment change the click queued, before callers look for the map view.
        shadowOf(getMainLooper()).idle();
    }
}
