/*
 * Checks the promotion screen reached through the drawer. The test picks its menu entry and lets
 * the main looper run the queued fragment change. A tap on the link view must then start an
 * activity with ACTION_VIEW whose data is the game_link string parsed as a Uri.
 */
package com.elrelia.loc.locfly.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elrelia.loc.locfly.TestSupport.grantAll;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewGamePromoFragmentTest {

    /** The drawer's "our new game" screen opens the game link with ACTION_VIEW on a tap. */
    @Test
    public void tapOpensGameLink() {
        // Granting every permission first keeps permission requests out of the started-activity
        // queue that is read below.
        grantAll();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_our_new_game, 0);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_see_the_game_our_new_game).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.game_link)), view.getData());
    }
}
