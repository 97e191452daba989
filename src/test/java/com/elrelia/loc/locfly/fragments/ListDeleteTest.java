/*
 * Checks two things under Robolectric. First, that deleting through the selection bar removes only
 * rows still selected. Second, that the all-locations map shows only what a swipe delete left.
 * setUp fills four Room databases: Ann, Bob and Cem in the contact and code lists, three received
 * and sent points for Cem, and one of each for Ann and Bob. Each scenario opens a screen through
 * the drawer. It reuses the touch, dialog, reflection and UTC helpers of
 * IncomingLocationsFragmentTest.
 */
package com.elrelia.loc.locfly.fragments;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.clickActionView;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.clickView;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.deleteSelected;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.drawer;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.field;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.markers;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.swipe;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.tap;
import static com.elrelia.loc.locfly.fragments.IncomingLocationsFragmentTest.texts;
import static org.junit.Assert.assertEquals;

/** Delete on the six list screens, and the map of all after a delete. */
@RunWith(RobolectricTestRunner.class)
public class ListDeleteTest {
    @Rule
    public final TestRule utc = IncomingLocationsFragmentTest.utc();
    private DrawerActivity activity;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // Turning the tooltip preference off keeps first-tap hints from taking the taps meant for
        // the contact list.
        TestSupport.app().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit()
                .putBoolean("MainFragmentTooltipState", false).commit();
        Context app = TestSupport.app();
        kisiler_list_DB contacts = Room.databaseBuilder(app, kisiler_list_DB.class, "kisiler_list").allowMainThreadQueries().build();
        true_message_list_DB codes = Room.databaseBuilder(app, true_message_list_DB.class, "true_messsage_list").allowMainThreadQueries().build();
        gelen_konum_bilgi_DB received = Room.databaseBuilder(app, gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi").allowMainThreadQueries().build();
        giden_konum_bilgi_DB sent = Room.databaseBuilder(app, giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi").allowMainThreadQueries().build();
        // The three names sort as Ann, Bob, Cem, so row 0 is Ann and the last row is Cem on each
        // name list.
        for (String name : new String[]{"Ann", "Bob", "Cem"}) {
            contacts.getKisilerListDao().insert(new PreferenceEntry(name, "1", name, false, false));
            codes.getTrueMessageListDao().insert(new ContactInfo(name, "1", name));
        }
        // Latitude, longitude and timestamp per row; the timestamps fit a double exactly and are
        // cast back to long. Newest first these are 41.5/29.5, 40.0/30.0 and 41.0/29.0.
        double[][] fixes = {{41.0, 29.0, 1709649000000L}, {41.5, 29.5, 1709652000000L}, {40.0, 30.0, 1709651000000L}};
        for (double[] fix : fixes) {
            received.getGelenKonumDao().insertAll(Arrays.asList(new LocationPoint("Cem", "1", fix[0], fix[1], (long) fix[2])));
            sent.getGidenKonumDao().insertAll(Arrays.asList(new LocationFix("Cem", "1", fix[0], fix[1], (long) fix[2])));
        }
        // Ann and Bob get one older point each under another number, so they show as separate
        // senders.
        for (String name : new String[]{"Ann", "Bob"}) {
            received.getGelenKonumDao().insertAll(Arrays.asList(new LocationPoint(name, "2", 1.0, 1.0, 1709640000000L)));
            sent.getGidenKonumDao().insertAll(Arrays.asList(new LocationFix(name, "2", 1.0, 1.0, 1709640000000L)));
        }
    }

    /** A selection that was closed, or a row swiped out of it and restored, is not deleted later. */
    @Test
    public void deleteRemovesOnlyTheRowsStillSelected() {
        // Ann, row 0, is the only name deleted.
        List<String> names = Arrays.asList("Bob", "Cem");
        assertEquals(names, deleteFirst(R.id.nav_list, 0, R.id.rv_fragent_main, R.id.tv_custom_kisiler_adapter_mf_isim));
        assertEquals(names, deleteFirst(R.id.nav_trueMessage, 0, R.id.rv_fragment_true_message, R.id.tv_true_message_fragment_isim));
        assertEquals(names, deleteFirst(R.id.nav_incomingLocations, 0, R.id.gelen_konum_rv, R.id.tv_gelen_konum_bilgi_isim));
        assertEquals(names, deleteFirst(R.id.nav_sentLocations, 0, R.id.giden_konum_rv, R.id.tv_giden_konum_bilgi_isim));
        // Per-sender lists are newest first: 15:20:00, 15:03:20, 14:30:00. Only the first row is
        // deleted.
        List<String> times = Arrays.asList("15:03:20", "14:30:00");
        // A non-zero namesId means Cem's list is opened from the sender list first.
        assertEquals(times, deleteFirst(R.id.nav_incomingLocations, R.id.gelen_konum_rv, R.id.rv_gelen_konum_bilgi, R.id.tv_gelen_konum_bilgi_saat));
        assertEquals(times, deleteFirst(R.id.nav_sentLocations, R.id.giden_konum_rv, R.id.konumlar_recycler_view, R.id.tv_konum_bilgi_saat));
    }

    /**
     * The third row is selected and the bar closed; the first two are selected, the second swiped
     * away and restored; Delete. Returns the rows left.
     */
    private List<String> deleteFirst(int nav, int namesId, int listId, int textId) {
        activity = drawer(nav);
        if (namesId != 0) {
            openCem(namesId);
        }
        RecyclerView list = activity.findViewById(listId);
        // Row 2 is selected by long press and then the bar is closed, which must clear that
        // selection.
        tap(list, 2, true);
        clickView(activity, R.id.action_mode_close_button);
        // Rows 0 and 1 are selected, then row 1 is swiped away, deleting it directly. The undo
        // brings it back, and it must come back unselected.
        tap(list, 0, true);
        tap(list, 1, false);
        swipe(list, 1);
        clickView(activity, R.id.snackbar_action);
        // Only row 0 should still be selected at this point.
        deleteSelected(activity);
        return texts(list, textId);
    }

    /** Cem, who sent and was sent three locations, is the last name. */
    private void openCem(int namesId) {
        RecyclerView names = activity.findViewById(namesId);
        // Taps the last attached child, which relies on every name row being laid out.
        tap(names, names.getChildCount() - 1, false);
    }

    /** After one of three locations is deleted, the map shows the two left, the camera at their mean. */
    @Test
    public void theMapOfAllShowsOnlyTheLocationsLeft() {
        int[][] screens = {{R.id.nav_incomingLocations, R.id.gelen_konum_rv, R.id.rv_gelen_konum_bilgi},
                {R.id.nav_sentLocations, R.id.giden_konum_rv, R.id.konumlar_recycler_view}};
        for (int[] screen : screens) {
            activity = drawer(screen[0]);
            openCem(screen[1]);
            // Deletes the 40.0/30.0 row, leaving 41.5/29.5 and 41.0/29.0, whose mean is
            // 41.25/29.25.
            swipe(activity.findViewById(screen[2]), 1);
            clickActionView(activity, R.id.map_item_all);
            View map = activity.findViewById(R.id.map_all);
            assertEquals(2, markers(map).size());
            // The camera position is read from the same private map object that holds the markers.
            CameraPosition camera = (CameraPosition) field(field(map, "map"), "cameraPosition");
            assertEquals(41.25, camera.target.latitude, 1e-4);
            assertEquals(29.25, camera.target.longitude, 1e-4);
        }
    }
}
