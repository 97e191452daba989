/*
 * Round-trip tests for the four Room tables through their DAOs. Rows are inserted, then read back
 * by read, which calls the named getters by reflection and joins their values, so a single list
 * comparison checks every column. Codes are generated in insert order from 1, and update matches
 * by code: a new object given setCode(1) overwrites every column of row 1. Delete leaves the other
 * rows' codes unchanged.
 */
package com.elrelia.loc.locfly.dao;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.model.PreferenceEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Each table written and read back through the app's DAOs: every field, null fields, update, delete. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Getter order per entity; getCode, the generated key, comes first.
     */
    private static final String[] CONTACT = {"getCode", "getName", "getPhone", "getMessage", "getEnabled", "getCodeSent"};
    private static final String[] CODE = {"getCode", "getName", "getPhone", "getMessage"};
    private static final String[] PLACE = {"getCode", "getTitle", "getNumara", "getLatitude", "getLongitude", "getTimestamp"};

    private static <T extends RoomDatabase> T open(Class<T> type, String name) {
        return Room.databaseBuilder(TestSupport.app(), type, name).allowMainThreadQueries().build();
    }

    /** Each row as its getters' values in the order given, joined by spaces. */
    private static List<String> read(List<?> rows, String... getters) throws Exception {
        // getMethod finds only public getters; a null value is appended as "null", and a Double as
        // Java prints it, such as 41.0151.
        List<String> out = new ArrayList<>();
        for (Object row : rows) {
            StringBuilder text = new StringBuilder();
            for (String getter : getters) {
                // The space goes only between values, never before the first.
                text.append(text.length() > 0 ? " " : "").append(row.getClass().getMethod(getter).invoke(row));
            }
            out.add(text.toString());
        }
        return out;
    }

    @Test
    public void contacts() throws Exception {
        ContactDao dao = open(kisiler_list_DB.class, "kisiler_list").getKisilerListDao();
        dao.insert(new PreferenceEntry("Ali", "+905551112233", "KOD1", true, false));
        // A row of nulls shows that name, phone and code columns accept null.
        dao.insertAll(Arrays.asList(new PreferenceEntry(null, null, null, false, true),
                new PreferenceEntry("Cem", "3", "KOD3", true, true)));
        List<String> all = Arrays.asList("1 Ali +905551112233 KOD1 true false", "2 null null null false true",
                "3 Cem 3 KOD3 true true");
        assertEquals(all, read(dao.getAll(), CONTACT));
        // getAllArray must return the same rows in the same order as getAll.
        assertEquals(all, read(Arrays.asList(dao.getAllArray()), CONTACT));

        PreferenceEntry emptied = new PreferenceEntry(null, null, null, false, true);
        emptied.setCode(1);
        // Row 1's name, phone and code become null, not just the set fields.
        dao.update(emptied);
        PreferenceEntry filled = new PreferenceEntry("Bora", "2", "KOD2", true, false);
        filled.setCode(2);
        dao.update(filled);
        // After the updates, index 2 is row 3, Cem, which is then deleted.
        dao.delete(dao.getAll().get(2));
        assertEquals(Arrays.asList("1 null null null false true", "2 Bora 2 KOD2 true false"),
                read(dao.getAll(), CONTACT));
    }

    @Test
    public void trueMessages() throws Exception {
        TrueMessageDao dao = open(true_message_list_DB.class, "true_messsage_list").getTrueMessageListDao();
        dao.insert(new ContactInfo("Ali", "+905551112233", "KOD1"));
        dao.insertAll(Arrays.asList(new ContactInfo(null, null, null), new ContactInfo("Cem", "3", "KOD3")));
        assertEquals(Arrays.asList("1 Ali +905551112233 KOD1", "2 null null null", "3 Cem 3 KOD3"),
                read(dao.getAll(), CODE));

        ContactInfo emptied = new ContactInfo(null, null, null);
        emptied.setCode(1);
        dao.update(emptied);
        ContactInfo filled = new ContactInfo("Bora", "2", "KOD2");
        filled.setCode(2);
        dao.update(filled);
        dao.delete(dao.getAll().get(2));
        assertEquals(Arrays.asList("1 null null null", "2 Bora 2 KOD2"), read(dao.getAll(), CODE));
    }

    @Test
    public void locations() throws Exception {
        IncomingLocationDao in = open(gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi").getGelenKonumDao();
        // The second row sets even the numeric fields to null, so those columns are nullable too.
        in.insertAll(Arrays.asList(new LocationPoint("Ali", "+905551112233", 41.0151, 28.9795, 1709649000000L),
                new LocationPoint(null, null, null, null, null), new LocationPoint("Cem", "3", -33.5, -70.25, 0L)));
        OutgoingLocationDao out = open(giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi").getGidenKonumDao();
        out.insertAll(Arrays.asList(new LocationFix("Ali", "+905551112233", 41.0151, 28.9795, 1709649000000L),
                new LocationFix(null, null, null, null, null), new LocationFix("Cem", "3", -33.5, -70.25, 0L)));
        // Both location tables have the same columns, so one expected list checks both.
        List<String> all = Arrays.asList("1 Ali +905551112233 41.0151 28.9795 1709649000000",
                "2 null null null null null", "3 Cem 3 -33.5 -70.25 0");
        assertEquals(all, read(in.getAll(), PLACE));
        assertEquals(all, read(out.getAll(), PLACE));

        // Removing row 2 from one table and row 1 from the other shows that the remaining rows
        // keep their codes.
        in.delete(in.getAll().get(1));
        out.delete(out.getAll().get(0));
        assertEquals(Arrays.asList(all.get(0), all.get(2)), read(in.getAll(), PLACE));
        assertEquals(all.subList(1, 3), read(out.getAll(), PLACE));
    }
}
