/*
 * Drives the send-location screen inside DrawerActivity. Contacts from a stubbed phone book are
 * picked through the search list into chips, LocService is started to get a GPS fix from the
 * shadow LocationManager, and the send button texts that fix to every chip. EverySms records each
 * text SMS and its sent PendingIntent, so tests can inspect bodies and fire per-message results.
 * AsyncTask work is forced onto the calling thread and the main looper is idled by hand, so each
 * assertion sees a finished step. The last test answers each runtime permission request itself
 * instead of granting all of them up front.
 */
package com.elrelia.loc.locfly.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.model.Contact;
import com.elrelia.loc.locfly.service.LocService;
import com.elrelia.loc.locfly.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendLocationFragmentTest.EverySms.class)
public class SendLocationFragmentTest {
    private DrawerActivity activity;
    private LocationManager locationManager;

    /**
     * Keeps every text SMS sent, not only the last. getDefault()'s instance may be older than this
     * shadow, so a fresh one from this test is handed out instead.
     */
    @Implements(SmsManager.class)
    public static class EverySms extends ShadowSmsManager {
        /**
         * Static so they are shared by every shadow instance; setUp clears both because they also
         * outlive each test. Entries of sent are the recipient and body joined by one space, and
         * sentIntents holds the matching sent intent at the same index.
         */
        static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        static final List<PendingIntent> sentIntents = Collections.synchronizedList(new ArrayList<PendingIntent>());

        @Implementation
        protected static SmsManager getDefault() {
            return SmsManager.getSmsManagerForSubscriptionId(1);
        }

        @Implementation
        @Override
        protected void sendTextMessage(String to, String centre, String text, PendingIntent sentIntent,
                                       PendingIntent deliveryIntent) {
            // Calling up keeps the base shadow's own record of the last message as well.
            super.sendTextMessage(to, centre, text, sentIntent, deliveryIntent);
            sent.add(to + " " + text);
            sentIntents.add(sentIntent);
        }
    }

    @Before
    public void setUp() {
        EverySms.sent.clear();
        EverySms.sentIntents.clear();
        // Each of the queries an, bo and ce matches exactly one of these names.
        TestSupport.phoneBook("Cem", "555 0303", "Ann", "555 0101", "Bob", "555 0202");
        locationManager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is on by default; the timeout test turns it off to reach the settings path.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void sendsTheLocationToEveryPickedContactAndShowsHelp() throws Exception {
        TestSupport.grantAll();
        open();
        pick("an");
        pick("bo");
        // Chips list newest first, so the second pick stands in front.
        assertEquals(Arrays.asList("Bob", "Ann"), chips());

        locate();
        assertEquals("Longitude: -73.5\nLatitude: 41.0125", status());

        // Runs AsyncTask bodies on the calling thread, so the sends finish inside the click below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view(R.id.ok_btn_gonder_konum).performClick();
        idle();
        assertEquals(activity.getString(R.string.mesaage_sent_successfully_to_All),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList(), chips());
        // Sorting by recipient puts the two sends in a fixed order, whatever order they ran in.
        Collections.sort(EverySms.sent);
        assertEquals(2, EverySms.sent.size());
        for (int i = 0; i < 2; i++) {
            // A limit of 3 keeps the body whole: the two halves of the number, then the rest. The
            // body is an encrypted part and a maps link joined by space, newline, space.
            String[] sms = EverySms.sent.get(i).split(" ", 3);
            assertEquals("555", sms[0]);
            assertEquals(i == 0 ? "0101" : "0202", sms[1]);
            String[] parts = sms[2].split(" \n ");
            // Coordinates are signed and padded to three integer digits and seven decimals, so
            // 41.0125 becomes +041.0125000 and -73.5 becomes -073.5000000; the decrypted part
            // carries the same two values after a 13-character first field, split by question
            // marks.
            assertEquals("http://maps.google.com?q=+041.0125000,-073.5000000", parts[1]);
            String[] plain = AppUtils.decrypt(parts[0]).split("\\?");
            assertEquals(13, plain[0].length());
            assertEquals(Arrays.asList("+041.0125000", "-073.5000000"), Arrays.asList(plain[1], plain[2]));
        }

        // The help menu item opens a dialog whose message begins with the first help string.
        shadowOf(activity).clickMenuItem(R.id.sl_howTOuse);
        TextView help = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(help.getText().toString().startsWith(activity.getString(R.string.how_to_send_loc_manuel_message_1)));
    }

    @Test
    public void eachSentResultIsToastedWithItsContact() throws Exception {
        TestSupport.grantAll();
        open();
        pick("an");
        pick("bo");
        locate();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view(R.id.ok_btn_gonder_konum).performClick();
        idle();
        // Index 0 is the first chip's send, since sends follow chip order; firing each pending
        // intent with a result code makes the screen toast the outcome with that contact's name.
        EverySms.sentIntents.get(0).send(Activity.RESULT_OK);
        idle();
        assertEquals(activity.getString(R.string.sent_to_sms) + "Bob", ShadowToast.getTextOfLatestToast());
        EverySms.sentIntents.get(1).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        idle();
        assertEquals(activity.getString(R.string.failure) + "Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSendThatThrowsIsListedInTheSummary() throws Exception {
        // A contact with an empty number gets no SMS, and the summary dialog then lists only that
        // contact's name followed by a newline.
        TestSupport.phoneBook("Ann", "555 0101", "Dan", "");
        TestSupport.grantAll();
        open();
        pick("an");
        pick("da");
        locate();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view(R.id.ok_btn_gonder_konum).performClick();
        idle();

        assertEquals(1, EverySms.sent.size());
        assertTrue(EverySms.sent.get(0).startsWith("555 0101 "));
        assertEquals("Dan\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aChipIsAddedOnceATapRemovesItAndResetClearsAll() throws Exception {
        TestSupport.grantAll();
        open();
        pick("an");
        pick("bo");
        // A repeat pick toasts contact_already_added and adds no chip.
        pick("an");
        assertEquals(activity.getString(R.string.contact_already_added), ShadowToast.getTextOfLatestToast());
        pick("bo");
        assertEquals(Arrays.asList("Bob", "Ann"), chips());

        // A tap on a chip removes it, and picking that contact again puts it back in front rather
        // than in its old place.
        chipsLayout().getChildAt(0).performClick();
        assertEquals(Arrays.asList("Ann"), chips());
        pick("bo");
        pick("ce");
        assertEquals(Arrays.asList("Cem", "Bob", "Ann"), chips());
        chipsLayout().getChildAt(1).performClick();
        assertEquals(Arrays.asList("Cem", "Ann"), chips());

        view(R.id.cancel_btn_gonder_konum).performClick();
        assertEquals(Arrays.asList(), chips());
        pick("an");
        assertEquals(Arrays.asList("Ann"), chips());
        // Without a location nothing is sent.
        view(R.id.ok_btn_gonder_konum).performClick();
        assertEquals(activity.getString(R.string.fill_empty_areas), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), EverySms.sent);
    }

    @Test
    public void gettingTheLocationNeedsGpsCanBeStoppedAndTimesOut() {
        TestSupport.grantAll();
        open();
        // With GPS off, the get-location button shows a snackbar, opens location settings for
        // result code 1001 and starts no service.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        view(R.id.btn_get_konum).performClick();
        idle();
        assertEquals(activity.getString(R.string.gps_is_off_try_again_snack), snackbar());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1001, settings.requestCode);
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        view(R.id.btn_get_konum).performClick();
        // While a fix is pending the button stays disabled; stop stops LocService, resets the
        // status text and enables the button again.
        assertFalse(view(R.id.btn_get_konum).isEnabled());
        view(R.id.btn_stop_service_konum_gonder).performClick();
        assertEquals(LocService.class.getName(), shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.location), status());
        assertTrue(view(R.id.btn_get_konum).isEnabled());

        view(R.id.btn_get_konum).performClick();
        // The started service is built and given a start command here; 61 seconds with no fix then
        // bring the timeout snackbar and re-enable the button.
        Robolectric.buildService(LocService.class, shadowOf(TestSupport.app()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.service_is_timeout_snack), snackbar());
        assertTrue(view(R.id.btn_get_konum).isEnabled());
    }

    @Test
    public void eachPermissionIsAskedWithItsCodeAndADenialShowsTheSnackbar() throws Exception {
        // No grantAll here: the first answer handles a request raised during activity setup, and
        // each later answer checks the request code that its action uses.
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        answer(PackageManager.PERMISSION_DENIED);
        openFromDrawer();
        // Opening the screen asks with code 63, and a denial shows the permission snackbar.
        assertEquals(63, answer(PackageManager.PERMISSION_DENIED));
        assertEquals(activity.getString(R.string.text_for_snackbar_permission_denied), snackbar());

        view(R.id.btn_get_konum).performClick();
        // The get-location button asks with code 61 and needs every permission it asks for: with
        // the second denied no service starts, with all granted LocService starts.
        assertEquals(61, answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        view(R.id.btn_get_konum).performClick();
        assertEquals(61, answer(PackageManager.PERMISSION_GRANTED));
        assertEquals(LocService.class.getName(), shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());

        view(R.id.ok_btn_gonder_konum).performClick();
        // Send asks with code 62; once granted it still refuses, because no location has been
        // fetched.
        assertEquals(62, answer(PackageManager.PERMISSION_GRANTED));
        assertEquals(activity.getString(R.string.fill_empty_areas), ShadowToast.getTextOfLatestToast());

        openFromDrawer();
        // A granted 63 lets the contact search work, so a pick adds a chip.
        assertEquals(63, answer(PackageManager.PERMISSION_GRANTED));
        pick("ce");
        assertEquals(Arrays.asList("Cem"), chips());
    }

    /** Gets the location: the button starts LocService, which gets a GPS fix. */
    private void locate() {
        view(R.id.btn_get_konum).performClick();
        assertEquals(activity.getString(R.string.getting_location), status());
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(LocService.class.getName(), service.getComponent().getClassName());
        // The service is created and given a start command before the simulated fix is sent to it.
        Robolectric.buildService(LocService.class, service).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0125);
        fix.setLongitude(-73.5);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling delivers the fix to the screen, whose status the caller then reads.
        idle();
    }

    private void open() {
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        openFromDrawer();
    }

    /**
     * Selects the drawer entry and idles, so the fragment change is done before any view lookup.
     */
    private void openFromDrawer() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sendLocation, 0);
        idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private String status() {
        return ((TextView) view(R.id.tv_konum_gonder_konum)).getText().toString();
    }

    /**
     * Idles one second of main-looper time so a queued snackbar is shown before its text is read.
     */
    private String snackbar() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) view(R.id.snackbar_text)).getText().toString();
    }

    private GridLayout chipsLayout() {
        return view(R.id.gl_gonder_konum);
    }

    /**
     * Reads each chip's name from the TextView that is the first child of its LinearLayout, in
     * GridLayout order.
     */
    private List<String> chips() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chipsLayout().getChildCount(); i++) {
            names.add(((TextView) ((LinearLayout) chipsLayout().getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    /** Types the query into the search and taps the one contact the list then shows. */
    private void pick(String query) throws InterruptedException {
        ((SearchView) view(R.id.sv_gonder_konum)).setQuery(query, false);
        ListView list = view(R.id.lv_gonder_konum);
        Adapter shown = list.getAdapter();
        // Filtering may finish later, so the loop idles and sleeps 10 ms up to 500 times until the
        // adapter holds exactly one contact whose lower-cased name contains the query.
        for (int wait = 0; wait < 500; wait++) {
            idle();
            if (shown.getCount() == 1 && ((Contact) shown.getItem(0)).getName().toLowerCase().contains(query)) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, 0, 0);
        idle();
    }

    /**
     * Answers the pending permission request as the system's dialog does and returns its request
     * code; a single result answers every permission asked.
     */
    private int answer(int... results) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Other activities started for result, such as the settings screen, sit in the same queue,
        // so they are skipped until the permission request is found.
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A single result is widened to one per asked name, so DENIED for a two-permission request
        // becomes DENIED, DENIED.
        if (results.length == 1) {
            int only = results[0];
            results = new int[names.length];
            Arrays.fill(results, only);
        }
        for (int i = 0; i < names.length; i++) {
            // Only granted names are granted on the shadow app, so later permission checks agree
            // with the delivered results.
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(TestSupport.app()).grantPermissions(names[i]);
            }
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        // Keeps the low 16 bits, where the support library places a fragment's own request code
        // when its activity starts the request; 63 comes back as 63.
        return asked.requestCode & 0xffff;
    }
}
