/*
 * Exercises MainFragment, the contact list DrawerActivity opens first, under Robolectric. Contacts
 * are written straight into its Room database and the activity is built. Tests then drive row
 * checkboxes, SMS and edit buttons, the toolbar switch, the GPS icon, the tooltip toggle, swipe
 * and selection. Confirmations go through the latest shown dialog, and permission requests are
 * answered by hand through answer. Outcomes are read back from the database, shared preferences,
 * the shadow SmsManager and toasts. start builds a new activity each time, so a test can change
 * stored state and then check how a fresh screen reads it.
 */
package com.elrelia.loc.locfly.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.contacts.AddContactDialog;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.elrelia.loc.locfly.util.AppUtils;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auto-reply list, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Same values as PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, the codes passed
     * back in permission results.
     */
    private static final int GRANTED = 0, DENIED = -1;
    private DrawerActivity activity;
    private kisiler_list_DB db;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // The shadow SmsManager keeps the last message sent, so it is cleared before each test
        // checks for one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // With the tooltip preference false, first taps act directly instead of showing a
        // TapTargetView hint. The tooltips test removes it to see the hint.
        prefs().edit().putBoolean("MainFragmentTooltipState", false).commit();
        // Same database name the fragment reads. Main-thread queries are allowed because the test
        // uses it directly.
        db = Room.databaseBuilder(TestSupport.app(), kisiler_list_DB.class, "kisiler_list").allowMainThreadQueries().build();
    }

    @Test
    public void listsContactsByNameConfirmsCheckboxSendsCodeAndArmsSwitch() throws Exception {
        // Inserted out of order and in mixed case; the list is expected sorted without regard to
        // case.
        save("bob", "5551", "B1");
        save("Carl", "5552", "C1");
        save("Alice", "5553", "A1");
        start();
        assertEquals(Arrays.asList("Alice", "bob", "Carl"), names());

        // Ticking a checkbox asks first; only the positive answer stores enabled.
        row("bob").findViewById(R.id.cb_custom_kisiler_adapter_mf).performClick();
        press(BUTTON_POSITIVE);
        assertTrue(stored("bob").getEnabled());

        // After confirmation, the SMS icon sends the row's code to its number. The text is
        // encrypted, and decrypting it gives a fixed prefix, a question mark and the code.
        row("Carl").findViewById(R.id.iv_sms_custom_kisiler_adapter_mf).performClick();
        press(BUTTON_POSITIVE);
        SmsManager sms = SmsManager.getDefault();
        assertEquals("5552", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("true_message_fragment?C1", AppUtils.decrypt(shadowOf(sms).getLastSentTextMessageParams().getText()));
        assertTrue(stored("Carl").getCodeSent());

        // Turning the switch on needs a confirmation, and the new state is then stored in
        // preferences.
        switchView().performClick();
        press(BUTTON_POSITIVE);
        assertTrue(switchView().isChecked());
        assertTrue(prefs().getBoolean("MainFragmentSwitchState", false));
    }

    @Test
    public void cancelledConfirmsChangeNothingAndTheSwitchTurnsOff() {
        save("Ann", "5551", "A1");
        start();
        View box = row("Ann").findViewById(R.id.cb_custom_kisiler_adapter_mf);
        // Cancelling leaves both the box and the stored flag unchanged.
        box.performClick();
        press(BUTTON_NEGATIVE);
        assertFalse(((CheckBox) box).isChecked());
        assertFalse(stored("Ann").getEnabled());

        switchView().performClick();
        press(BUTTON_NEGATIVE);
        assertFalse(switchView().isChecked());
        assertFalse(prefs().getBoolean("MainFragmentSwitchState", true));

        // A stored "on" with permissions granted is shown checked on a fresh start. Turning it off
        // needs no dialog, so no press follows.
        prefs().edit().putBoolean("MainFragmentSwitchState", true).commit();
        start();
        assertTrue(switchView().isChecked());
        switchView().performClick();
        assertFalse(prefs().getBoolean("MainFragmentSwitchState", true));
    }

    @Test
    public void permissionResultsFollowTheRequestCodes() {
        save("Ann", "5551", "A1");
        TestSupport.phoneBook("abe", "5559");
        // Every permission is denied at first, so each request below can be answered on its own.
        shadowOf(TestSupport.app()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_CONTACTS,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, SEND_SMS);
        prefs().edit().putBoolean("MainFragmentSwitchState", true).commit();
        start();
        // storage (4): denied shows the snackbar and no list; asked again and granted, the list loads
        answer(4, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, DENIED, DENIED);
        assertEquals(activity.getString(R.string.text_for_snackbar_permission_denied), snackbarText());
        assertEquals(0, names().size());
        // A new activity makes the storage request again, and granting it lets the list load.
        start();
        answer(4, null, GRANTED, GRANTED);
        assertEquals(Arrays.asList("Ann"), names());

        // location (3): a stored "on" counts only with permission; a denial keeps the switch off
        assertFalse(switchView().isChecked());
        switchView().performClick();
        // One of the two location permissions denied is enough to keep the switch off and store
        // false.
        answer(3, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, GRANTED, DENIED);
        assertFalse(switchView().isChecked());
        assertFalse(prefs().getBoolean("MainFragmentSwitchState", true));
        switchView().performClick();
        answer(3, null, GRANTED, GRANTED);
        // With both granted, the usual confirm dialog follows, and yes stores true.
        press(BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("MainFragmentSwitchState", false));

        // storage and contacts (2) before the add dialog: one denial refuses it
        activity.findViewById(R.id.fab).performClick();
        // Request code 2 asks for three permissions; the add dialog is shown only when all three
        // are granted.
        answer(2, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_CONTACTS}, GRANTED, GRANTED, DENIED);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment"));
        activity.findViewById(R.id.fab).performClick();
        answer(2, null, GRANTED, GRANTED, GRANTED);
        AddContactDialog add = (AddContactDialog) activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment");

        // SMS (5) after a save: asked for when missing; a denial shows the snackbar and sends nothing
        ((ListView) add.getView().findViewById(R.id.lv_ekle_dialog)).performItemClick(null, 0, 0);
        ((EditText) add.getView().findViewById(R.id.mesaj_ekle_et_dialog)).getText().append("Z1");
        // Picks row 0 of the phone-book list ("abe") and a code, then saves. Six seconds of looper
        // time pass, and no snackbar appears before the SMS request is answered.
        add.getView().findViewById(R.id.ok_tv_ekle_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(snackbarText());
        // Denying SMS shows the snackbar and sends nothing, yet abe is still saved and listed
        // ahead of Ann.
        answer(5, new String[]{SEND_SMS}, DENIED);
        assertEquals(activity.getString(R.string.text_for_snackbar_permission_denied), snackbarText());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(Arrays.asList("abe", "Ann"), names());
    }

    @Test
    public void aContactSavedAfterStorageWasFirstRefusedIsShown() {
        TestSupport.phoneBook("abe", "5559");
        shadowOf(TestSupport.app()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_CONTACTS);
        start();
        // The storage denial leaves the list empty. Granting the add dialog's permissions later
        // must still make the new contact appear.
        answer(4, null, DENIED, DENIED);
        activity.findViewById(R.id.fab).performClick();
        answer(2, null, GRANTED, GRANTED, GRANTED);
        View add = activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment").getView();
        ((ListView) add.findViewById(R.id.lv_ekle_dialog)).performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.mesaj_ekle_et_dialog)).getText().append("Z1");
        // The list must refresh after this save even though its first load was refused.
        add.findViewById(R.id.ok_tv_ekle_dialog).performClick();
        idle();
        assertEquals(Arrays.asList("abe"), names());
    }

    @Test
    public void theCheckboxConfirmStaysUntilAButtonIsPressed() {
        save("Ann", "5551", "A1");
        start();
        row("Ann").findViewById(R.id.cb_custom_kisiler_adapter_mf).performClick();
        // The checkbox confirm is the latest dialog. Back must not dismiss it, so only its buttons
        // close it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.onBackPressed();
        assertTrue(confirm.isShowing());
    }

    @Test
    public void editingTheCodeMessageFollowsTheInputRules() {
        // The entry starts with its last constructor flag true. After a new code is saved,
        // getCodeSent must read false and the SMS icon must be visible again.
        db.getKisilerListDao().insert(new PreferenceEntry("Ann", "5551", "A1", false, true));
        start();
        EditText input = edit("Ann");
        assertEquals("A1", input.getText().toString());
        // Typed alone, "?" is refused with a toast.
        type(input, "?");
        assertEquals(activity.getString(R.string.you_Cant_use_this_character), ShadowToast.getTextOfLatestToast());
        // A space is dropped silently, leaving A1.
        type(input, " ");
        assertEquals("A1", input.getText().toString());
        // An append holding a space or "?" is rejected whole, not filtered character by character.
        input.getText().append("B C?");
        assertEquals("A1", input.getText().toString());
        // Toasts are reset so the count shows that deleting a character raises none.
        ShadowToast.reset();
        input.getText().delete(1, 2);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("A", input.getText().toString());
        // An empty code is refused on save with a toast, and the stored message stays A1.
        input.getText().clear();
        press(BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.please_enter_different_messsage), ShadowToast.getTextOfLatestToast());
        assertEquals("A1", stored("Ann").getMessage());

        // A new edit dialog is opened for a second round.
        input = edit("Ann");
        input.getText().clear();
        // Typed one character at a time, sixteen letters stop at fifteen: the input keeps at most
        // 15 characters.
        type(input, "ABCDEFGHIJKLMNOP");
        assertEquals("ABCDEFGHIJKLMNO", input.getText().toString());
        press(BUTTON_POSITIVE);
        assertEquals("ABCDEFGHIJKLMNO", stored("Ann").getMessage());
        assertFalse(stored("Ann").getCodeSent());
        assertEquals(View.VISIBLE, row("Ann").findViewById(R.id.iv_sms_custom_kisiler_adapter_mf).getVisibility());
    }

    @Test
    public void longPressSelectsRowsAndDeleteRemovesThem() {
        save("Ann", "5551", "A1");
        save("Bob", "5552", "B1");
        save("Cid", "5553", "C1");
        start();
        // A long press starts selection on Ann and a tap on Cid adds it, so the action mode title
        // counts 2.
        longPress(row("Ann"));
        tap(row("Cid"));
        MainFragment fragment = fragment();
        assertEquals("2 " + activity.getString(R.string.selected), fragment.actionMode.getTitle().toString());
        // Delete is invoked through the action mode menu directly, then confirmed. The fragment
        // clears actionMode afterwards.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        press(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Bob"), names());
        assertEquals(1, db.getKisilerListDao().getAll().size());
        assertNull(fragment.actionMode);
    }

    @Test
    public void swipeDeletesTheRowAndUndoRestoresIt() {
        save("Ann", "5551", "A1");
        save("Bob", "5552", "B1");
        start();
        // The code is kept so the undo can be shown to bring back the same code and message.
        int uid = stored("Ann").getCode();
        // The swipe deletes from the database at once, and the snackbar undo puts the row back.
        swipeLeft(row("Ann"));
        assertEquals(Arrays.asList("Bob"), names());
        assertNull(stored("Ann"));
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(Arrays.asList("Ann", "Bob"), names());
        assertEquals(uid, stored("Ann").getCode());
        assertEquals("A1", stored("Ann").getMessage());
    }

    @Test
    public void gpsIconShowsLocationStateAndOpensItsSettings() {
        LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before start, so the toolbar icon begins as the off drawable.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        ImageView gps = (ImageView) menu().findItem(R.id.myGps_image).getActionView();
        assertEquals(R.drawable.ic_location_off, shadowOf(gps.getDrawable()).getCreatedFromResId());
        gps.performClick();
        // With GPS off, the icon opens location settings for a result, with request code 1004.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(1004, asked.requestCode);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The icon follows provider changes: the broadcast plus idle swaps it to the on drawable.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.ic_location_on, shadowOf(gps.getDrawable()).getCreatedFromResId());
        // With GPS on, the icon still opens location settings.
        gps.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tooltipsMenuTurnsTheFirstTapHintsOnAndOff() {
        // With the preference absent, first taps show hints: the fab tap draws a TapTargetView and
        // no add dialog.
        prefs().edit().remove("MainFragmentTooltipState").commit();
        start();
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertNotNull(find(activity.getWindow().getDecorView(), TapTargetView.class));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment"));

        // The menu item flips the preference to false and retitles itself.
        menu().performIdentifierAction(R.id.mycheckbox_tips, 0);
        assertFalse(prefs().getBoolean("MainFragmentTooltipState", true));
        assertEquals(activity.getString(R.string.close_tooltip), menu().findItem(R.id.mycheckbox_tips).getTitle());
        // A fresh start with hints off: the switch tap goes straight to its confirm dialog.
        start();
        switchView().performClick();
        assertNull(find(activity.getWindow().getDecorView(), TapTargetView.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Pressing the item again turns the hints back on.
        menu().performIdentifierAction(R.id.mycheckbox_tips, 0);
        assertTrue(prefs().getBoolean("MainFragmentTooltipState", false));
    }

    // ---- helpers

    private static SharedPreferences prefs() {
        // The preferences file holding the switch and tooltip state.
        return TestSupport.app().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
    }

    private void save(String name, String number, String code) {
        // Saved with both flags false.
        db.getKisilerListDao().insert(new PreferenceEntry(name, number, code, false, false));
    }

    private PreferenceEntry stored(String name) {
        // First entry with exactly this name, or null when there is none; case matters.
        for (PreferenceEntry e : db.getKisilerListDao().getAll()) {
            if (e.getName().equals(name)) return e;
        }
        return null;
    }

    private void start() {
        // Each call builds a new activity, so views must be looked up again afterwards.
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        idle();
    }

    private MainFragment fragment() {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_content_drawer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last permission request as the system would, after checking its code. */
    private void answer(int code, String[] expected, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits hold the code the app passed; the support library fills the upper
        // bits when a fragment makes the request.
        assertEquals(code, request.requestCode & 0xffff);
        // null skips the permission list check when only the code matters.
        if (expected != null) assertArrayEquals(expected, request.requestedPermissions);
        // results[i] answers requestedPermissions[i]. Granted ones are also granted in the shadow
        // app, so later permission checks agree with the answer.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == GRANTED) shadowOf(TestSupport.app()).grantPermissions(request.requestedPermissions[i]);
        }
        // Extras in the form the framework uses for a permission result. Dispatching them under
        // the requestPermissions key makes the activity call onRequestPermissionsResult, as after
        // the system dialog.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be a platform or a support AlertDialog, and both are handled.
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    private EditText edit(String name) {
        row(name).findViewById(R.id.ib_custom_kisiler_adapter_mf_edit).performClick();
        // The edit dialog's first EditText; focus is requested so input behaves as when typed.
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        input.requestFocus();
        return input;
    }

    private static void type(EditText input, String text) {
        // One append per character, so each is judged alone, unlike a single multi-character
        // append.
        for (char c : text.toCharArray()) input.getText().append(c);
        idle();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private SwitchCompat switchView() {
        // The switch sits inside the action view of the myswitch menu item.
        return menu().findItem(R.id.myswitch).getActionView().findViewById(R.id.switchForActionBar);
    }

    private String snackbarText() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, and the first match wins. Unlike the finder in
        // IncomingLocationsFragmentTest, visibility is not checked.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_fragent_main);
    }

    private List<String> names() {
        RecyclerView rv = list();
        List<String> names = new ArrayList<>();
        // Only attached rows are read.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_custom_kisiler_adapter_mf_isim)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tv_custom_kisiler_adapter_mf_isim)).getText().toString().equals(name)) return v;
        }
        // Lists the shown names so a failure tells what was there.
        throw new AssertionError("no row " + name + " in " + names());
    }

    private void touch(long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        list().dispatchTouchEvent(e);
        // Recycled after dispatch because obtain takes events from a shared pool.
        e.recycle();
    }

    private void longPress(View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // One second between down and up passes the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private void tap(View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // Up 50 ms after down, well within the long-press timeout, so it counts as a tap.
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // Starting at 90% of the width leaves room to move left. Ten 8% moves end 80% further
        // left, at 10% of the width.
        float x = row.getLeft() + row.getWidth() * 0.9f, y = row.getTop() + row.getHeight() / 2f;
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Event times advance 10 ms per step while the clock stays put, so the gesture reads
            // as 100 ms long.
            touch(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y);
        }
        touch(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y);
        // Two seconds let the swipe animation and the delete it triggers finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
