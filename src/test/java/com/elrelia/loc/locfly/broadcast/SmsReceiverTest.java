/*
 * Robolectric tests that broadcast SMS messages into the app and check what the receiver stores in
 * its Room databases, which service and notifications it starts, and what SMS it sends back.
 * Message bodies are built with AppUtils.encrypt: locations as timestamp?latitude?longitude, code
 * messages as true_message_fragment?code. receive idles the main looper after each broadcast, so
 * all posted work is done before the asserts. arm sets the switch preference and the system
 * location mode, which, together with the contact's enabled flag and the location permission,
 * decide whether a request is answered. When a request is refused, refusal reads the reasons from
 * notification 86.
 */
package com.elrelia.loc.locfly.broadcast;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.fragments.MapFragment;
import com.elrelia.loc.locfly.fragments.TrueMessageFragment;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.elrelia.loc.locfly.service.LocService;
import com.elrelia.loc.locfly.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /**
     * Ali's number without spaces; the phone book holds it as "+90 555 111 22 33", so the stored
     * name only comes out right if the number lookup ignores the spaces.
     */
    private static final String ALI = "+905551112233";
    /**
     * Both location permissions are always granted or denied together, toggling a single refusal
     * reason.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = TestSupport.app();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        TestSupport.grantAll();
        TestSupport.phoneBook("Ali", "+90 555 111 22 33", "Veli", "+905554445566", "Can", "+905557778899");
    }

    @Test
    public void answersLocationRequestOfEnabledContact() throws Exception {
        // Arguments are name, phone, code, enabled and codeSent, as DaoTest's getter order shows;
        // the phone is the spaced form, unlike the sender address.
        PreferenceEntry ali = new PreferenceEntry("Ali", "+90 555 111 22 33", "kod1", true, true);
        contacts().getKisilerListDao().insert(ali);
        // Mode 3 is LOCATION_MODE_HIGH_ACCURACY; the refusal test shows that modes 1 and 2 fail
        // the accuracy check.
        arm(true, 3);

        // A matching code from an enabled contact starts LocService instead of replying at once.
        receive(ALI, AppUtils.encrypt("kod1"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocService.class.getName(), start.getComponent().getClassName());
        // The service is built from the exact intent the receiver started, so any extras it
        // carries reach onStartCommand.
        LocService service = Robolectric.buildService(LocService.class, start).create().startCommand(0, 1).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0123456);
        fix.setLongitude(-29.0123456);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // One GPS fix, delivered when the main looper idles on the next line.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // After a single fix, the service has removed its listener and stopped itself.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The reply is two parts joined by " \n ": the encrypted payload first, then a map link.
        String[] sms = sentSms(ALI).split(" \n ");
        // Coordinates get a sign, three integer digits and seven decimals: 41.0123456 becomes
        // +041.0123456, and -29.0123456 becomes -029.0123456.
        assertEquals("http://maps.google.com?q=+041.0123456,-029.0123456", sms[1]);
        // The decrypted payload is a 13-digit millisecond timestamp followed by the two
        // coordinates, separated by '?'.
        assertTrue(AppUtils.decrypt(sms[0]).matches("\\d{13}\\?\\+041\\.0123456\\?-029\\.0123456"));
        List<LocationFix> sent = Room.databaseBuilder(app, giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi")
                .allowMainThreadQueries().build().getGidenKonumDao().getAll();
        assertEquals(1, sent.size());
        assertEquals("Ali " + ALI + " 41.0123456 -29.0123456", sent.get(0).getTitle() + " " + sent.get(0).getNumara()
                + " " + sent.get(0).getLatitude() + " " + sent.get(0).getLongitude());
    }

    @Test
    public void receivesLocationAndOpensItOnTheMap() throws Exception {
        // The map link after " \n " is ignored; only the encrypted part is parsed into a row.
        receive(ALI, AppUtils.encrypt("1546300800000?+041.0123456?-029.0123456") + " \n http://maps.google.com");

        List<LocationPoint> rows = incoming();
        assertEquals(1, rows.size());
        assertEquals("Ali " + ALI + " 41.0123456 -29.0123456 1546300800000", rows.get(0).getTitle() + " "
                + rows.get(0).getNumara() + " " + rows.get(0).getLatitude() + " " + rows.get(0).getLongitude()
                + " " + rows.get(0).getTimestamp());
        // Notification 1 announces a received location; tapping it opens the drawer with a
        // MapFragment whose arguments carry the stored coordinates.
        Fragment shown = open(1);
        assertTrue(shown instanceof MapFragment);
        assertEquals(41.0123456, shown.getArguments().getDouble("latitude"), 0);
        assertEquals(-29.0123456, shown.getArguments().getDouble("longitude"), 0);
    }

    @Test
    public void aLaterLocationsNotificationOpensTheLaterLocation() throws Exception {
        receive(ALI, AppUtils.encrypt("1546300800000?+041.0123456?-029.0123456"));
        receive(ALI, AppUtils.encrypt("1546300900000?+042.5000000?-030.5000000"));

        // Both messages post under id 1, so the second replaces the first, and tapping it shows
        // the later latitude, 42.5.
        assertEquals(42.5, open(1).getArguments().getDouble("latitude"), 0);
    }

    @Test
    public void aLocationSplitOverTwoPartsIsJoined() throws Exception {
        String text = AppUtils.encrypt("1546300800000?+041.0123456?-029.0123456") + " \n http://maps.google.com";
        // The two parts come in one broadcast, split at character 40, so the receiver has to join
        // them before decrypting.
        app.sendBroadcast(TestSupport.sms(ALI, text.substring(0, 40), text.substring(40)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, incoming().size());
        assertEquals(41.0123456, incoming().get(0).getLatitude(), 0);
    }

    @Test
    public void receivesCodeMessageAndOpensTheList() throws Exception {
        // A code message is stored under the sender's phone-book name, and notification 2 opens
        // the true-message list.
        receive(ALI, AppUtils.encrypt("true_message_fragment?kod1"));

        List<ContactInfo> rows = trueMessages().getTrueMessageListDao().getAll();
        assertEquals(1, rows.size());
        assertEquals("Ali " + ALI + " kod1", rows.get(0).getName() + " " + rows.get(0).getPhone() + " "
                + rows.get(0).getMessage());
        assertTrue(open(2) instanceof TrueMessageFragment);
    }

    @Test
    public void refusalListsEachFailedCondition() {
        PreferenceEntry ali = new PreferenceEntry("Ali", "+905551112233", "kod1", false, true);
        contacts().getKisilerListDao().insert(ali);
        // Read back to get the generated code, which the updates in the loop below need.
        ali = contacts().getKisilerListDao().getAll().get(0);
        String[] reasons = {app.getString(R.string.checkbox_is_not_checked),
                app.getString(R.string.switch_button_is_not_opened),
                app.getString(R.string.gps_mode_is_not_high_accuracy),
                app.getString(R.string.location_permisson_is_denied)};

        // The first message fails all four checks (contact disabled, switch off, mode 2,
        // permission denied), and the reasons are numbered in that order.
        shadowOf(app).denyPermissions(LOCATION);
        arm(false, 2);
        receive(ALI, "kod1");
        assertEquals("1. " + reasons[0] + "\n2. " + reasons[1] + "\n3. " + reasons[2] + "\n4. " + reasons[3] + "\n",
                refusal());

        // Each round fails only condition number failing: round 0 disables the contact, round 1
        // turns the switch off, round 2 sets mode 1 and round 3 denies the permission, so exactly
        // one reason is listed.
        for (int failing = 0; failing < 4; failing++) {
            ali.setEnabled(failing != 0);
            contacts().getKisilerListDao().update(ali);
            arm(failing != 1, failing == 2 ? 1 : 3);
            if (failing == 3) {
                shadowOf(app).denyPermissions(LOCATION);
            } else {
                shadowOf(app).grantPermissions(LOCATION);
            }
            // Cancels older notifications, so the one read under id 86 can only come from this
            // round's message.
            notifications.cancelAll();
            receive(ALI, "kod1");
            assertEquals("1. " + reasons[failing] + "\n", refusal());
        }
        // No refused request started LocService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void storesOnlyWellFormedLocationsInRange() throws Exception {
        // A well-formed text is 39 characters, 13 + 1 + 12 + 1 + 12; the second case is also 39
        // long but splits 14/11/12, so length alone does not reject it.
        String[] refused = {
                "1546300800000?+041.012345?-029.0123456",     // 38 characters
                "15463008000001?+41.0123456?-029.0123456",    // 14/11/12 parts
                "1546300800000?+041.0123456?-029.0123456?1",  // four parts
                "1546300800000?+090.0000001?+000.0000000",    // latitude out of range
                "1546300800000?-090.0000000?-180.0000001"};   // longitude out of range
        for (String text : refused) {
            receive(ALI, AppUtils.encrypt(text));
        }
        assertTrue(incoming().isEmpty());
        // Rejected texts also post no location notification under id 1.
        assertNull(shadowOf(notifications).getNotification(1));

        // Both bounds are inclusive (-90 and +180 are stored), and a comma works as the decimal
        // separator.
        receive(ALI, AppUtils.encrypt("1546300800000?-090,0000000?+180,0000000"));
        List<LocationPoint> rows = incoming();
        assertEquals(1, rows.size());
        assertEquals(-90.0, rows.get(0).getLatitude(), 0);
        assertEquals(180.0, rows.get(0).getLongitude(), 0);
    }

    @Test
    public void codeMessageUpdatesItsSenderAndInsertsANewOneOnce() throws Exception {
        for (String[] row : new String[][]{{"Veli", "+905554445566"}, {"Ali", ALI}, {"Zeki", "+905550000000"}}) {
            trueMessages().getTrueMessageListDao().insert(new ContactInfo(row[0], row[1], "eski"));
        }

        // Ali's existing row is updated in place and keeps its position, while Can, who had no
        // row, is appended once at the end.
        receive(ALI, AppUtils.encrypt("true_message_fragment?yeni"));
        receive("+905557778899", AppUtils.encrypt("true_message_fragment?kod3"));

        List<String> rows = new ArrayList<>();
        for (ContactInfo info : trueMessages().getTrueMessageListDao().getAll()) {
            rows.add(info.getName() + " " + info.getMessage());
        }
        assertEquals(Arrays.asList("Veli eski", "Ali yeni", "Zeki eski", "Can kod3"), rows);
    }

    private void arm(boolean switchOn, int locationMode) {
        // commit() writes synchronously, so the receiver reads the new switch state.
        app.getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit()
                .putBoolean("MainFragmentSwitchState", switchOn).commit();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, locationMode);
    }

    private void receive(String from, String text) {
        app.sendBroadcast(TestSupport.sms(from, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the last sent SMS can be seen, so callers check right after the message that caused it.
     */
    private String sentSms(String to) {
        assertEquals(to, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    private String refusal() {
        Notification notification = shadowOf(notifications).getNotification(86);
        // The big content view is inflated into a throwaway FrameLayout just to read its reasons
        // TextView.
        TextView reasons = notification.bigContentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.unfailed_request_tv_reasons);
        String prefix = app.getString(R.string.reasons) + ":\n";
        assertTrue(reasons.getText().toString().startsWith(prefix));
        return reasons.getText().toString().substring(prefix.length());
    }

    /** Taps the notification and returns what DrawerActivity then shows, checking the notification is cleared. */
    private Fragment open(int id) throws Exception {
        // Sending the content intent does what a tap would do.
        shadowOf(notifications).getNotification(id).contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        // Opening the screen has to clear the notification that led there.
        assertNull(shadowOf(notifications).getNotification(id));
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_content_drawer);
    }

    private kisiler_list_DB contacts() {
        // Each helper builds a new Room instance under the app's database name, so it reads the
        // rows the receiver wrote.
        return Room.databaseBuilder(app, kisiler_list_DB.class, "kisiler_list").allowMainThreadQueries().build();
    }

    private true_message_list_DB trueMessages() {
        return Room.databaseBuilder(app, true_message_list_DB.class, "true_messsage_list")
                .allowMainThreadQueries().build();
    }

    private List<LocationPoint> incoming() {
        return Room.databaseBuilder(app, gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi")
                .allowMainThreadQueries().build().getGelenKonumDao().getAll();
    }
}
