/*
 * Shows the animated logo and slogan, then runs a background thread that waits up to 4.5 seconds.
 * A tap can cut the wait short. The thread then opens DrawerActivity if "AppIntroState" says the
 * intro was completed, or AppintroActivity otherwise, and finishes this screen. The touch handler
 * and the thread share the thread object as their lock, so a touch notifies the waiting thread
 * directly.
 */
package com.elrelia.loc.locfly.acvtivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;

public class SplashActivity extends AppCompatActivity {

    Thread thread;
    private SharedPreferences spref;
    boolean introDone;
    private TextView tv, tv2;
    private ImageView iv;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the finger-down event wakes the thread. Returning true consumes every touch, so no
        // view on this screen receives them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Wake the waiting thread; it opens the next screen
            synchronized (thread) {
                thread.notify();
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        spref = getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // A missing key reads as false (parseBoolean(null)), which sends a first launch to the
        // intro.
        introDone = spref.getBoolean("AppIntroState",Boolean.parseBoolean(null));

        iv = findViewById(R.id.iv_splash_screen);
        tv = findViewById(R.id.tv_splash_screen);
        tv2 = findViewById(R.id.tv_splash_screen_slogan);

        // The slogan font is loaded from assets/fonts/hand.ttf.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/hand.ttf");
        tv2.setTypeface(myFont);

        Animation animation1 = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        tv2.startAnimation(animation1);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_scale_iv);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.animation_scale_tv);

       iv.startAnimation(animation);
       tv.startAnimation(animation2);

        thread = new Thread() {

            @Override
            public void run() {
                try {

                    // Inside the anonymous Thread, this is the same object as the field thread, so
                    // notify() in dispatchTouchEvent wakes this wait early.
                    synchronized (this) {
                        wait(4500);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {

                    // Running in finally means the next screen opens even when the wait is
                    // interrupted.
                    Intent i;
                    if (introDone) {
                        i = new Intent(SplashActivity.this, DrawerActivity.class);
                    } else {
                        i = new Intent(SplashActivity.this, AppintroActivity.class);
                    }
                    // Skips starting the next screen if this activity is already finishing or
                    // destroyed, for example after the user left the splash.
                    if (!isFinishing() && !isDestroyed()) {
                        startActivity(i);
                    }
                    finish();
                }
            }
        };
        thread.start();
    }
}
