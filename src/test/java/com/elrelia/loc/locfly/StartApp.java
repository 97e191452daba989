/*
 * Each screen is settled and printed by show, which walks the view tree through print; buttons are
 * located by button and find. The main loop follows started-activity intents one after another,
 * building each target activity with its intent, until a started intent leaves the package or none
 * is started.
 */
package com.elrelia.loc.locfly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrelia.loc.locfly.acvtivity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does, under Robolectric: SplashActivity, a touch, then
 * each activity the app itself opens (the intro, paged to Done, and the main screen), printing
 * what each screen shows. Not a test: it asserts nothing, and `mvn test` leaves it out; run it
 * with `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and the first layout.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen, "");
        // Lets some real time pass before the touch.
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        System.out.println("   (touch)");
        // A single ACTION_DOWN at (100, 100); no ACTION_UP follows.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        Intent next = null;
        // Polls every 20 ms for at most 10 s of wall-clock time, since the splash may start the
        // next screen from a delayed task rather than directly on the touch.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            next = shadowOf(screen).getNextStartedActivity();
        }
        // Only intents naming a component in the app's own package are followed; a started
        // implicit or external intent ends the loop and is reported below.
        while (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(screen.getPackageName())) {
            // The intent is passed to the new activity, so it sees the same extras the app sent.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Button nextButton = button(screen, "Next");
            // find only returns shown buttons, so a hidden Next counts as absent. With seven
            // slides, slides 1 to 6 print here with a Next click after each; after the sixth click
            // Next is gone and Done shows, so slide 7 prints and Done is clicked, ending the loop.
            for (int slide = 1; nextButton != null; slide++) {
                show(screen, ", slide " + slide);
                nextButton.performClick();
                nextButton = button(screen, "Next");
                Button done = button(screen, "Done");
                if (nextButton == null && done != null) {
                    show(screen, ", slide " + (slide + 1));
                    System.out.println("   (Done)");
                    done.performClick();
                }
            }
            // A screen that finished, such as the intro after Done, is not printed again.
            if (!screen.isFinishing()) {
                show(screen, "");
            }
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next != null) {
            System.out.println("   (then opens " + next.getAction() + ", outside the app)");
        }
    }

    /** Lets the screen's frames run for a second, as a device would, then prints what it shows. */
    private static void show(Activity screen, String what) {
        // Runs a second of posted tasks and animations on the main looper, as a device's frames
        // would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        // Drawing once into an off-screen bitmap of the window's size makes views run their draw
        // pass; the following idle runs whatever that pass posted.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + what + "  [title: " + screen.getTitle() + "]");
        print(root);
    }

    private static void print(View view) {
        // A drawer prints only its visible menu titles and is not descended into, so its own child
        // views never print.
        if (view instanceof NavigationView) {
            StringBuilder items = new StringBuilder("   drawer:");
            for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                if (item.isVisible()) {
                    items.append(" | ").append(item.getTitle());
                }
            }
            System.out.println(items);
            return;
        }
        // A view that is not shown, fully transparent or off screen is skipped along with its
        // whole subtree.
        if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons are left out, so only labels and other text views print; multi-line text keeps
        // the three-space indent on each line.
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", "\n   "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Button button(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static Button find(View view, String text) {
        // Depth first, returning the first shown button whose text matches exactly, or null.
        if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
