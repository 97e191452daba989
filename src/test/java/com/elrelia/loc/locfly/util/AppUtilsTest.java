/*
 * Checks that AppUtils.encrypt and decrypt round-trip a location string of a timestamp and signed
 * coordinates joined by '?', how long the trimmed ciphertext is, that plain text makes decrypt
 * throw, and that isHighAccuracyLocationEnabled is true for location mode 3 alone.
 */
package com.elrelia.loc.locfly.util;

import android.content.ContentResolver;
import android.provider.Settings;

import com.elrelia.loc.locfly.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void encryptRoundTripsAndPlainTextDoesNotDecrypt() throws Exception {
        String location = "1546300800000?+041.0123456?-029.0123456";
        String sealed = AppUtils.encrypt(location);
        assertNotEquals(location, sealed);
        assertEquals(location, AppUtils.decrypt(sealed));
        // decrypt gives the same result on the ciphertext with whitespace trimmed from its ends.
        assertEquals(location, AppUtils.decrypt(sealed.trim()));
        // The payload and its link must fit one 160-character SMS.
        assertEquals(64, sealed.trim().length());

        // Each of these strings must make decrypt throw; fail throws an AssertionError, which
        // catch (Exception) does not catch, so a string that did decrypt fails the test.
        for (String plain : new String[]{"kod1", "true_message_fragment?kod1", location}) {
            try {
                AppUtils.decrypt(plain);
                fail(plain);
            } catch (Exception expected) {
                // SmsReceiver then reads the text as it came.
            }
        }
    }

    @Test
    public void onlyModeThreeIsHighAccuracy() {
        ContentResolver resolver = TestSupport.app().getContentResolver();
        // Modes 0 to 3 are off, sensors only, battery saving and high accuracy, so only mode 3
        // must give true.
        for (int mode = 0; mode <= 3; mode++) {
            Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, mode);
            assertEquals(mode == 3, AppUtils.isHighAccuracyLocationEnabled(TestSupport.app()));
        }
    }
}
