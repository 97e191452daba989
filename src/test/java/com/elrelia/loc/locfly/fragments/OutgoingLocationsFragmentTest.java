/*
 * Fills the sent-locations Room database with five fixes for three contacts, opens the drawer on
 * that screen and checks the two lists it shows: one row per contact, then one contact's fixes.
 * Each test compares both the views and the rows the DAO returns, so a delete must reach the
 * database and an undo must put the rows back. Taps, swipes, the snackbar undo and selection
 * delete go through helpers shared with IncomingLocationsFragmentTest, and Geo replaces address
 * lookup.
 */
package com.elrelia.loc.locfly.fragments;

import android.arch.persistence.room.Room;
import android.support.v7.widget.RecyclerView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationFix;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.Geo;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.clickActionView;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.clickView;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.deleteSelected;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.dialogMessage;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.drawer;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.markers;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.shown;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.swipe;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.tap;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Geo.class)
public class OutgoingLocationsFragmentTest {
    @Rule
    public final TestRule utc = IncomingLocationsFragmentTest.utc();
    private giden_konum_bilgi_DB db;
    private DrawerActivity activity;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // The screen lists the rows inserted here, so it reads this same named database;
        // main-thread queries let the test call the DAO directly.
        db = Room.databaseBuilder(TestSupport.app(), giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi")
                .allowMainThreadQueries().build();
        // Three of the five fixes belong to one contact and are inserted out of time order, so the
        // list checks a newest-first sort: 1709652000000 shows as 15:20:00, 1709651000000 as
        // 15:03:20 and 1709649000000 as 14:30:00.
        db.getGidenKonumDao().insertAll(Arrays.asList(
                new LocationFix("Cem", "+905557778899", 38.4, 27.1, 1709653000000L),
                new LocationFix("Ali", "+905551112233", 41.0, 29.0, 1709649000000L),
                new LocationFix("bora", "+905554445566", 39.9, 32.8, 1709650000000L),
                new LocationFix("Ali", "+905551112233", 41.5, 29.5, 1709652000000L),
                new LocationFix("Ali", "+905551112233", 40.0, 30.0, 1709651000000L)));
        activity = drawer(R.id.nav_sentLocations);
    }

    /**
     * Fingerprints every stored row as code, title and timestamp in DAO order, so a list taken
     * before a change can be compared index by index afterwards.
     */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (LocationFix p : db.getGidenKonumDao().getAll()) {
            out.add(p.getCode() + " " + p.getTitle() + " " + p.getTimestamp());
        }
        return out;
    }

    private RecyclerView names() {
        return activity.findViewById(R.id.giden_konum_rv);
    }

    /**
     * The first contact row is the one with three fixes; tapping it opens their list, which this
     * returns.
     */
    private RecyclerView openAli() {
        tap(names(), 0, false);
        return activity.findViewById(R.id.konumlar_recycler_view);
    }

    /** Each contact once by name, its sent locations newest first, address, map, all on a map. */
    @Test
    public void sentLocations() {
        // The lower-case name sits between the other two, so contact order ignores case, and a
        // contact with three rows still appears once.
        assertEquals(Arrays.asList("Ali +905551112233", "bora +905554445566", "Cem +905557778899"),
                texts(names(), R.id.tv_giden_konum_bilgi_isim, R.id.tv_giden_konum_bilgi_numara));

        RecyclerView list = openAli();
        assertEquals(Arrays.asList("05.03.2024 15:20:00 Longitude: 29.5 Latitude: 41.5",
                "05.03.2024 15:03:20 Longitude: 30.0 Latitude: 40.0", "05.03.2024 14:30:00 Longitude: 29.0 Latitude: 41.0"),
                texts(list, R.id.tv_konum_bilgi_tarih, R.id.tv_konum_bilgi_saat, R.id.tv_konum_bilgi_longitude,
                        R.id.tv_konum_bilgi_latitude));

        Geo.found = Arrays.asList(IncomingLocationsFragmentTest.address());
        // The second row is the 15:03:20 fix, so its map icon looks up 40.0, 30.0 and the dialog
        // shows the address Geo returns.
        list.getChildAt(1).findViewById(R.id.iv_konum_bilgi_harita).performClick();
        assertEquals(Arrays.asList(40.0, 30.0), Geo.asked);
        assertEquals(IncomingLocationsFragmentTest.ADDRESS, dialogMessage());

        // A tap on a fix row opens MapFragment; after going back, the all-locations action opens a
        // map with one marker per fix of the opened contact, three here rather than five.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MapFragment);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        clickActionView(activity, R.id.map_item_all);
        assertTrue(shown(activity) instanceof AllLocationsMapFragment);
        assertEquals(3, markers(activity.findViewById(R.id.map_all)).size());
    }

    /** A contact swiped away takes all its rows and undo puts them back; a selection is deleted. */
    @Test
    public void deleteContacts() {
        List<String> all = rows();
        swipe(names(), 0);
        assertEquals(Arrays.asList("bora", "Cem"), texts(names(), R.id.tv_giden_konum_bilgi_isim));
        // All three of the swiped contact's rows leave the database at once, so only the first and
        // third rows of the initial list remain.
        assertEquals(Arrays.asList(all.get(0), all.get(2)), rows());
        clickView(activity, R.id.snackbar_action);
        assertEquals(Arrays.asList("Ali", "bora", "Cem"), texts(names(), R.id.tv_giden_konum_bilgi_isim));
        assertEquals(all, rows());

        // These two taps select the first and third contacts; deleteSelected removes both from the
        // list and their rows from the database.
        tap(names(), 0, true);
        tap(names(), 2, false);
        deleteSelected(activity);
        assertEquals(Arrays.asList("bora"), texts(names(), R.id.tv_giden_konum_bilgi_isim));
        assertEquals(Arrays.asList(all.get(2)), rows());
    }

    /** One sent location swiped away comes back in its place by time on undo; a selection is deleted. */
    @Test
    public void deleteLocations() {
        List<String> all = rows();
        RecyclerView list = openAli();
        swipe(list, 1);
        // Swiping index 1 removes the 15:03:20 fix, the last row inserted, so the first four
        // fingerprints remain; undo returns it between the other two by time.
        assertEquals(Arrays.asList("15:20:00", "14:30:00"), texts(list, R.id.tv_konum_bilgi_saat));
        assertEquals(all.subList(0, 4), rows());
        clickView(activity, R.id.snackbar_action);
        assertEquals(Arrays.asList("15:20:00", "15:03:20", "14:30:00"), texts(list, R.id.tv_konum_bilgi_saat));
        assertEquals(all, rows());

        // Deleting the two newest fixes leaves only 14:30:00 and drops the fourth and fifth
        // inserted rows.
        tap(list, 0, true);
        tap(list, 1, false);
        deleteSelected(activity);
        assertEquals(Arrays.asList("14:30:00"), texts(list, R.id.tv_konum_bilgi_saat));
        assertEquals(all.subList(0, 3), rows());
    }
}
