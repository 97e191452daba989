/*
 * Static helpers the Robolectric tests share. phoneBook fills the static rows and registers
 * PhoneBook under the contacts authority, so app queries for phone rows or number look-ups read
 * those rows; sms builds the broadcast an SMS receiver gets, one deliverPdu result per part. rows
 * and cursors are static and outlive a single test until phoneBook clears them.
 */
package com.elrelia.loc.locfly;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the device's permissions, its phone book, and SMS as they arrive. */
public final class TestSupport {

    /** Every runtime permission the app asks for. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        // Grants every entry of PERMISSIONS to the application at once.
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** Gives the device a phone book holding the given name and number pairs. */
    public static void phoneBook(String... nameThenNumber) {
        // Clears both lists first, so each call replaces the previous test's phone book rather
        // than adding to it.
        PhoneBook.rows.clear();
        PhoneBook.cursors.clear();
        // Arguments are taken in pairs; phoneBook("A", "1", "B", "2") gives two rows, while an odd
        // count throws ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < nameThenNumber.length; i += 2) {
            PhoneBook.rows.add(new String[]{nameThenNumber[i], nameThenNumber[i + 1]});
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The contacts provider: phone rows, and the look-up of a name by number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row is {name, number}, shared by every query until the next phoneBook call.
         */
        static final List<String[]> rows = new ArrayList<>();
        /** Every phone-row cursor handed out, for the tests that check each is closed. */
        public static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            // Look-ups match a stored number with its spaces removed against the last path
            // segment, so a stored "0555 123" matches "0555123"; a number with no match gives an
            // empty cursor. Look-up cursors are not added to cursors.
            if (uri.getPath().startsWith("/phone_lookup/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
                for (String[] row : rows) {
                    if (row[1].replace(" ", "").equals(uri.getLastPathSegment())) {
                        cursor.addRow(new Object[]{row[0]});
                    }
                }
                return cursor;
            }
            // Any other URI returns every row, ignoring projection, selection and sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (int i = 0; i < rows.size(); i++) {
                // _ID is the 1-based position of the row.
                cursor.addRow(new Object[]{i + 1, rows.get(i)[0], rows.get(i)[1]});
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** An SMS_RECEIVED broadcast carrying a GSM deliver PDU for each part, from the given number. */
    public static Intent sms(String from, String... parts) {
        // Each part becomes its own PDU, in order.
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = deliverPdu(from, parts[i]);
        }
        // The platform reads received messages back from these two extras.
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** Builds a 3GPP TS 23.040 SMS-DELIVER PDU in the GSM 7-bit default alphabet. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                          // no service centre address
        pdu.write(0x04);                          // SMS-DELIVER, no more messages
        // The leading "+" only sets the address type below; the length written is the count of
        // digits, not of bytes.
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte with the first digit in the low nibble; an odd count is
        // padded with 0xF, so "12345" gives 0x21, 0x43, 0xF5. Only the characters 0 to 9 give a
        // valid nibble.
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00);                          // protocol identifier
        pdu.write(0x00);                          // 7-bit default alphabet
        // A fixed seven-byte service-centre timestamp, identical in every PDU.
        byte[] timestamp = {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // The user data length counts characters (septets), not bytes.
        pdu.write(text.length());
        // bits accumulates septets starting at bit position used; each full byte is written as
        // soon as at least 8 bits are waiting.
        int bits = 0;
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '_' and '@' are mapped to their own positions in the alphabet; every other character
            // is written as its char code, so input must stay below 128 to fit seven bits.
            int septet = c == '_' ? 0x11 : c == '@' ? 0x00 : c;
            bits |= septet << used;
            used += 7;
            // "hi" traces as: 'h' (0x68) gives used 7; 'i' (0x69) shifted by 7 gives bits 0x34E8
            // and used 14, so 0xE8 is written, leaving 0x34 with used 6.
            while (used >= 8) {
                pdu.write(bits & 0xFF);
                bits >>>= 8;
                used -= 8;
            }
        }
        // The leftover bits, 0x34 in the "hi" example, fill one final byte.
        if (used > 0) {
            pdu.write(bits & 0xFF);
        }
        return pdu.toByteArray();
    }
}
