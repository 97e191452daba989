/*
 * Opens each drawer screen in turn and checks that its banner AdView is GONE after ten seconds of
 * looper time, as when no ad arrives. Each pair in screens holds a drawer item id and the banner's
 * view id; 0 marks the send-location screen, which has no banner to check here, so the test only
 * checks that its layout appeared.
 */
package com.elrelia.loc.locfly.util;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Banner ads (AppUtils.loadAd) and the send screen's interstitial, on a device that never gets an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void theScreensWithAdsOpenAndNoAdViewIsShown() {
        TestSupport.grantAll();
        // The same phone book is present for every screen opened below, the send-location screen
        // among them.
        TestSupport.phoneBook("Ann", "555 0101");
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[][] screens = {{R.id.nav_trueMessage, R.id.adView_truemessage},
                {R.id.nav_incomingLocations, R.id.adView_gelenkonum},
                {R.id.nav_sentLocations, R.id.adView_gidenkonum},
                {R.id.nav_sendLocation, 0}};
        for (int[] screen : screens) {
            drawer.performIdentifierAction(screen[0], 0);
            // Ten seconds of looper time let any ad load attempt and its callbacks run before the
            // banner is checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            if (screen[1] != 0) {
                AdView banner = activity.findViewById(screen[1]);
                assertEquals(View.GONE, banner.getVisibility());
            } else {
                assertNotNull(activity.findViewById(R.id.rl_fragment_gonder_konum));
            }
        }
    }
}
