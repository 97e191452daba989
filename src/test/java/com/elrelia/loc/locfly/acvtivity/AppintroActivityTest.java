/*
 * Checks the intro activity in three ways: on a first run, once the intro was seen, and when it is
 * opened from the drawer. The intro-seen flag is read and set directly in the app's shared
 * preferences, and a recursive view search finds the pager, text and buttons. Each test reads the
 * activity that comes next from the shadow's started-activity record.
 */
package com.elrelia.loc.locfly.acvtivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elrelia.loc.locfly.TestSupport.app;
import static com.elrelia.loc.locfly.TestSupport.grantAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppintroActivityTest {

    /**
     * The flag the intro writes on Done; absent means false, as on a first run.
     */
    private static boolean introSeen() {
        return app().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE)
                .getBoolean("AppIntroState", false);
    }

    /**
     * commit() writes synchronously, so the activity built next already reads the flag as true.
     */
    private static void markIntroSeen() {
        app().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit()
                .putBoolean("AppIntroState", true).commit();
    }

    /** The first view below root of the given class (and, for a button, with the given text). */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        // The cast to TextView means a text may only be given for TextView classes such as Button;
        // the search does not check visibility, so hidden buttons are found too.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button button(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), Button.class, text);
    }

    /** First run: no skip; seven slides paged with Next; Done records it and opens the main screen. */
    @Test
    public void firstRunPagesSevenSlidesAndDoneOpensMainScreen() {
        AppintroActivity intro = Robolectric.buildActivity(AppintroActivity.class).setup().get();
        ViewPager pager = find(intro.getWindow().getDecorView(), ViewPager.class, null);
        assertEquals(7, pager.getAdapter().getCount());
        // Both Skip and Done start GONE on a first run; only Next is offered on the first slide.
        assertEquals(View.GONE, button(intro, "Skip").getVisibility());
        assertEquals(View.GONE, button(intro, "Done").getVisibility());
        // The first slide's first TextView carries the how-to text.
        assertEquals(intro.getString(R.string.how_to_use_automatic_loc_sharing),
                find(intro.getSupportFragmentManager().getFragments().get(0).getView(), TextView.class, null).getText().toString());

        // Six Next clicks move the pager from page 0 to page 6, the last of the seven.
        for (int i = 1; i < 7; i++) {
            button(intro, "Next").performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // On the last page Next is hidden and Done takes its place.
        assertEquals(View.GONE, button(intro, "Next").getVisibility());
        // The flag is still unset before Done, so only Done records it.
        assertFalse(introSeen());
        button(intro, "Done").performClick();

        assertTrue(introSeen());
        Intent next = shadowOf(intro).getNextStartedActivity();
        // Done starts the main screen and finishes the intro, so Back does not return to it.
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Once the intro was seen, Skip shows and opens the main screen. */
    @Test
    public void skipAfterIntroSeenOpensMainScreen() {
        markIntroSeen();
        AppintroActivity intro = Robolectric.buildActivity(AppintroActivity.class).setup().get();
        button(intro, "Skip").performClick();

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** "How to use" in the drawer opens the intro, whose Skip and Done only close it. */
    @Test
    public void openedFromDrawerSkipAndDoneOnlyClose() {
        markIntroSeen();
        grantAll();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Selecting the menu item as the drawer would; the intent it starts is reused below to
        // open the intro.
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_howTOuse, 0);
        Intent howTo = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AppintroActivity.class.getName(), howTo.getComponent().getClassName());

        // Each pass builds a fresh intro from the drawer's intent and expects it to finish without
        // starting any activity, so it returns to the drawer.
        for (String last : new String[]{"Skip", "Done"}) {
            AppintroActivity intro = Robolectric.buildActivity(AppintroActivity.class, howTo).setup().get();
            if (last.equals("Done")) {
                // Moves to the last page, index 6, as a user would before pressing Done.
                find(intro.getWindow().getDecorView(), ViewPager.class, null).setCurrentItem(6);
            }
            button(intro, last).performClick();
            assertNull(shadowOf(intro).getNextStartedActivity());
            assertTrue(intro.isFinishing());
        }
    }
}
