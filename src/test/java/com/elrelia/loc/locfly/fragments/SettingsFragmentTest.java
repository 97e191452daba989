/*
 * Opens the settings screen through a drawer item the menu keeps hidden, then checks that the
 * support-library SettingsFragment in the drawer's content container hosts a platform
 * PreferenceFragment, found by the tag "SETTINGS_FRAGMENT", holding one preference whose title and
 * summary come from string resources. It then detaches and reattaches SettingsFragment so its view
 * is rebuilt, and counts the PreferenceFragments in the platform fragment manager, which must
 * still be one.
 */
package com.elrelia.loc.locfly.fragments;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elrelia.loc.locfly.TestSupport.grantAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The settings item is hidden in the drawer; its id still shows res/xml/settings. */
    @Test
    public void hiddenItemShowsPreferenceScreen() {
        grantAll();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_manage).isVisible());

        // performIdentifierAction runs the item's action even though the item is invisible, which
        // a user tapping the drawer could not do.
        nav.getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // Runs the queued main-thread work so the fragment transaction has taken effect before the
        // lookups below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_content_drawer) instanceof SettingsFragment);
        // Two fragment managers are in use: the settings container belongs to the support manager,
        // while the preference screen lives in the platform manager and is found there by its tag.
        PreferenceFragment prefs = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        assertEquals(1, prefs.getPreferenceScreen().getPreferenceCount());
        Preference about = prefs.findPreference("about");
        assertEquals(activity.getString(R.string.app_name), about.getTitle());
        assertEquals(activity.getString(R.string.settings_summary), about.getSummary());
        // The preference list's view must sit directly inside container_settings, so it is nested
        // in SettingsFragment's layout rather than placed elsewhere in the activity.
        assertTrue(prefs.getView().getParent() == activity.findViewById(R.id.container_settings));

        // Its view built again, say back from another screen, still holds one preference screen.
        android.support.v4.app.FragmentManager fragments = activity.getSupportFragmentManager();
        android.support.v4.app.Fragment settings = fragments.findFragmentById(R.id.container_content_drawer);
        // commitNow runs detach and then attach synchronously, so the view is torn down and
        // created again before the count below.
        fragments.beginTransaction().detach(settings).commitNow();
        fragments.beginTransaction().attach(settings).commitNow();
        // The support manager's commitNow does not flush the platform manager, so any platform
        // transaction queued while the view was rebuilt is run here before counting.
        activity.getFragmentManager().executePendingTransactions();
        int screens = 0;
        for (android.app.Fragment shown : activity.getFragmentManager().getFragments()) {
            if (shown instanceof PreferenceFragment) screens++;
        }
        assertEquals(1, screens);
    }
}
