/*
 * Drives the true-message screen of DrawerActivity under Robolectric: adding a contact through the
 * EkleDialogFragment dialog, sending its code by SMS, name sorting, multi-select and swipe
 * deletion with undo, and the permission requests the screen makes. Each test builds the activity,
 * opens the screen from the drawer and compares what the RecyclerView shows (shownNames) with what
 * the database holds (rows). Gestures are made from MotionEvents dispatched to the list, with the
 * main looper advanced between them so long presses, swipes and animations see time pass. seed()
 * writes rows before the activity exists, so the screen finds them when it opens.
 */
package com.elrelia.loc.locfly.fragments;

import android.app.Activity;
import android.content.Intent;
import android.arch.persistence.room.Room;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.dao.TrueMessageDao;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrueMessageFragmentTest {
    /**
     * Both fields are set by open() and openFromDrawer(); list is looked up again on each opening,
     * since a reopened screen's RecyclerView need not be the earlier one.
     */
    private DrawerActivity activity;
    private RecyclerView list;

    @Test
    public void addsAContactThroughTheDialogSendsItsCodeAndShowsHelp() throws Exception {
        TestSupport.grantAll();
        // Name and number pairs; the dialog is expected to list Ann first even though Bob is given
        // first, since position 0 below yields Ann's row.
        TestSupport.phoneBook("Bob", "555 0202", "Ann", "555 0101");
        open();
        plus().performClick();
        idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment")).getView();
        ListView contacts = dialog.findViewById(R.id.lv_ekle_dialog);
        // Clicks position 0 with no row view; the expected row shows this picks Ann.
        contacts.performItemClick(null, 0, 0);
        ((EditText) dialog.findViewById(R.id.mesaj_ekle_et_dialog)).setText("ANNCODE");
        dialog.findViewById(R.id.ok_tv_ekle_dialog).performClick();
        idle();
        // The stored number loses its space: "555 0101" is saved as "5550101", and the typed code
        // is stored as it was entered.
        assertEquals(Arrays.asList("Ann 5550101 ANNCODE"), rows());
        assertEquals(Arrays.asList("Ann"), shownNames());

        list.getChildAt(0).findViewById(R.id.iv_sms_true_message_fragment).performClick();
        // The SMS icon asks for confirmation first; only the dialog's positive button sends.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550101", sms.getDestinationAddress());
        // The text leaves encrypted; decrypting it gives back the stored code "ANNCODE".
        assertEquals("ANNCODE", AppUtils.decrypt(sms.getText()));

        // clickMenuItem fires the options item directly, which opens a dialog whose message is the
        // help string.
        shadowOf(activity).clickMenuItem(R.id.tm_howTOuse);
        TextView help = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.what_true_message_message), help.getText().toString());
    }

    @Test
    public void rowsSortByNameAndMultiSelectDeletesTheRowsLeftSelected() {
        TestSupport.grantAll();
        // Seeded in the order bob, Cem, Ann but expected as Ann, bob, Cem; plain String order
        // would put "Cem" before "bob" because uppercase sorts first, so the screen's ordering
        // ignores case.
        seed("bob", "Cem", "Ann");
        open();
        assertEquals(Arrays.asList("Ann", "bob", "Cem"), shownNames());

        // A 700 ms hold passes Android's default 500 ms long-press timeout and starts selection on
        // Ann; the taps then add bob and Cem, and the last tap deselects Ann, so only bob and Cem
        // are deleted.
        press(0, 700);
        press(1, 0);
        press(2, 0);
        press(0, 0);
        // The delete button is searched for through the whole decor view, since it is an
        // ActionMenuItemView in the action-mode bar rather than a view looked up by id.
        click(actionItem(activity.getWindow().getDecorView(), R.id.delete));
        // This confirmation is a support AlertDialog, so it is read through ShadowDialog and cast,
        // not through ShadowAlertDialog as in the first test.
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Ann"), shownNames());
        // seed gives every row phone "1" and the name as its message, hence "Ann 1 Ann".
        assertEquals(Arrays.asList("Ann 1 Ann"), rows());
    }

    @Test
    public void aSwipedRowIsDeletedUntilUndo() {
        TestSupport.grantAll();
        seed("Bob", "Ann");
        open();
        // The swipe removes Ann from both the list and the database at once, before any undo.
        swipeLeft(0);
        assertEquals(Arrays.asList("Bob"), shownNames());
        assertEquals(Arrays.asList("Bob 1 Bob"), rows());

        click(activity.findViewById(R.id.snackbar_action));
        assertEquals(Arrays.asList("Ann", "Bob"), shownNames());
        // After undo only the row count is checked, not the rows' text.
        assertEquals(2, rows().size());
    }

    @Test
    public void storageAndContactsPermissionsAreAskedForAndADenialShowsTheSnackbar() {
        TestSupport.phoneBook("Bob", "555 0202");
        seed("Ann");
        // Unlike the other tests this one does not call TestSupport.grantAll(), so every request
        // below has to be answered through answer().
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The main screen asks first; the user refuses.
        answer(PackageManager.PERMISSION_DENIED);
        openFromDrawer();
        // Request code 51 is the screen's own request; its two results apply to the requested
        // names in order, and the denial leaves the seeded Ann unshown, with the permission
        // snackbar instead.
        assertEquals(51, answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertEquals(activity.getString(R.string.text_for_snackbar_permission_denied), snackbar());
        assertEquals(0, list.getChildCount());
        // The user allows both on opening the screen again.
        openFromDrawer();
        assertEquals(51, answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        assertEquals(Arrays.asList("Ann"), shownNames());

        plus().performClick();
        // The plus button makes a request with code 52 for three permissions; denying the last one
        // means the dialog is never opened.
        assertEquals(52, answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment"));
        plus().performClick();
        // A single GRANTED answers every name in the second request, and the dialog then opens.
        assertEquals(52, answer(PackageManager.PERMISSION_GRANTED));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment"));
    }

    @Test
    public void aContactSavedAfterStorageWasFirstRefusedIsShown() {
        TestSupport.phoneBook("Bob", "555 0202");
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        answer(PackageManager.PERMISSION_DENIED);
        openFromDrawer();
        // Storage is refused when the screen opens, and the later grant through the plus button's
        // request 52 must be enough for the saved contact to appear.
        assertEquals(51, answer(PackageManager.PERMISSION_DENIED));
        plus().performClick();
        assertEquals(52, answer(PackageManager.PERMISSION_GRANTED));
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment")).getView();
        ((ListView) dialog.findViewById(R.id.lv_ekle_dialog)).performItemClick(null, 0, 0);
        ((EditText) dialog.findViewById(R.id.mesaj_ekle_et_dialog)).setText("BOBCODE");
        dialog.findViewById(R.id.ok_tv_ekle_dialog).performClick();
        idle();
        // Bob shows even though the list had nothing to load when the screen first opened.
        assertEquals(Arrays.asList("Bob"), shownNames());
    }

    private void open() {
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        openFromDrawer();
    }

    private void openFromDrawer() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_trueMessage, 0);
        idle();
        list = activity.findViewById(R.id.rv_fragment_true_message);
    }

    private View plus() {
        // The plus item uses an action view, so clicks go to that view and not through the menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.plus_item).getActionView();
    }

    /**
     * Answers the pending permission request as the system's dialog does and returns its request
     * code; a single result answers every permission asked.
     */
    private int answer(int... results) {
        // Earlier recorded activity starts that are not permission requests are skipped; if none
        // is queued, asked becomes null and the loop fails with a NullPointerException.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (results.length == 1) {
            int only = results[0];
            results = new int[names.length];
            Arrays.fill(results, only);
        }
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Granted names are also granted on the shadow application so later permission
                // checks see them; denied names are left as they were, so an earlier grant stays
                // in place.
                shadowOf(TestSupport.app()).grantPermissions(names[i]);
            }
        }
        // Delivers the answer as the result of that request, as the system's permission screen
        // would, so the activity routes it on to the requester.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // One second of looper time lets work posted from the result run, such as loading the list
        // or showing the snackbar.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The support FragmentActivity keeps the requesting fragment's index in the bits above the
        // low 16, so masking returns the code the fragment passed, such as 51.
        return asked.requestCode & 0xffff;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        // One second lets what the click posts run, such as dismissing a dialog, a snackbar or a
        // list animation.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String snackbar() {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private TrueMessageDao dao() {
        // Each call builds a fresh Room instance on the named database file, and
        // allowMainThreadQueries is needed because the test queries on the main thread, which Room
        // otherwise rejects.
        return Room.databaseBuilder(TestSupport.app(), true_message_list_DB.class, "true_messsage_list")
                .allowMainThreadQueries().build().getTrueMessageListDao();
    }

    /** Stores contacts whose code message is their name. */
    private void seed(String... names) {
        for (String name : names) {
            // Phone "1" and the name as the message, so seed("Ann") reads back from rows() as "Ann
            // 1 Ann".
            dao().insert(new ContactInfo(name, "1", name));
        }
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (ContactInfo row : dao().getAll()) {
            rows.add(row.getName() + " " + row.getPhone() + " " + row.getMessage());
        }
        return rows;
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        // Only the children the RecyclerView has laid out are read, which covers every row for the
        // short lists used here.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_true_message_fragment_isim)).getText().toString());
        }
        return names;
    }

    private void touch(int action, float x, View row, long downTime) {
        // The event is aimed at the vertical centre of the row; all events of one gesture share
        // downTime, which is how the list treats them as one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, row.getY() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touches a row and lifts the finger after holdMillis: a tap, or a long press. */
    private void press(int position, long holdMillis) {
        View row = list.getChildAt(position);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row, down);
        // Looper time between down and up is what makes the press: 0 ms gives a tap, and 700 ms
        // passes the long-press timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        touch(MotionEvent.ACTION_UP, row.getWidth() / 2f, row, down);
        // 400 ms after release lets the click or selection change posted by the release run before
        // the next press.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void swipeLeft(int position) {
        View row = list.getChildAt(position);
        long down = SystemClock.uptimeMillis();
        float width = list.getWidth();
        // The finger starts 5 px inside the right edge and moves left in ten equal steps of (width
        // - 10) / 10; for a width of 480 that is 47 px a step, ending at 5 px.
        touch(MotionEvent.ACTION_DOWN, width - 5, row, down);
        for (int step = 1; step <= 10; step++) {
            // 20 ms between moves so the gesture has a speed instead of all its moves arriving at
            // one instant.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(MotionEvent.ACTION_MOVE, width - 5 - step * (width - 10) / 10, row, down);
        }
        touch(MotionEvent.ACTION_UP, 5, row, down);
        // Two seconds let the swipe-away animation finish and the row be removed before the test
        // reads the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A depth-first search for the first ActionMenuItemView whose menu item has the given id,
     * returning null if none is found.
     */
    private static View actionItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
