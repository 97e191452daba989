/*
 * Robolectric tests for the splash screen, whose background thread, exposed as the thread field,
 * waits about 4.5 seconds before opening the next screen. Each test builds the activity with
 * setup(), which starts that thread, then either touches the screen, presses back and notifies the
 * thread, or simply joins it, and checks which activity was started. awaitWaiting has to run
 * before any touch or back press, so that the event reaches a thread already parked in its timed
 * wait.
 */
package com.elrelia.loc.locfly.acvtivity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elrelia.loc.locfly.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Waits, bounded, until the splash thread sleeps in its wait(4500). */
    private static void awaitWaiting(Thread thread) throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about 2 s, and stops as soon as the thread
        // reports TIMED_WAITING; the assert below fails the test if it never got there.
        for (int i = 0; i < 200 && thread.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());
    }

    /** First run: logo, name and slogan animate; a touch opens the intro at once. */
    @Test
    public void touchOnFirstRunOpensIntro() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView slogan = splash.findViewById(R.id.tv_splash_screen_slogan);
        assertEquals("fonts/hand.ttf", shadowOf(slogan.getTypeface()).getFontDescription().getFamilyName());
        // Each of the three views must have exactly one animation started on it.
        for (int id : new int[]{R.id.iv_splash_screen, R.id.tv_splash_screen, R.id.tv_splash_screen_slogan}) {
            assertEquals(1, shadowOf(splash.<android.view.View>findViewById(id)).getAnimations().size());
        }

        awaitWaiting(splash.thread);
        long now = SystemClock.uptimeMillis();
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The 3 s bound is shorter than the 4.5 s wait, so a thread the touch did not wake would
        // still be alive at the assert below.
        splash.thread.join(3000);

        assertFalse(splash.thread.isAlive());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppintroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNoScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitWaiting(splash.thread);
        // The test wakes the thread itself under its monitor, so it does not wait out the full 4.5
        // s; the null check then shows that after back the woken thread starts nothing.
        splash.onBackPressed();
        synchronized (splash.thread) {
            splash.thread.notify();
        }
        splash.thread.join(3000);

        assertFalse(splash.thread.isAlive());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Later runs: with the intro seen and no touch, the main screen opens after 4.5 s. */
    @Test
    public void withoutTouchOpensMainScreenAfterWait() throws Exception {
        // The intro-seen flag is committed before the activity is built, so the splash picks the
        // drawer screen instead of the intro.
        app().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit()
                .putBoolean("AppIntroState", true).commit();
        long start = System.nanoTime();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.thread.join(10000);

        assertFalse(splash.thread.isAlive());
        // Nanoseconds divided by 1,000,000 give milliseconds; at least 4400 ms, with 100 ms of
        // slack under 4500, shows the thread ran out its wait.
        assertTrue((System.nanoTime() - start) / 1000000 >= 4400);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
