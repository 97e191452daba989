/*
 * Shows a fixed run of seven onboarding slides, built one by one through buildSlide and added in
 * display order. Pressing Done or Skip stores true under "AppIntroState" in the
 * "com.contacttofile.smslocation" preferences, which SplashActivity reads to decide whether to
 * open this screen or DrawerActivity. The "fromDrawer_toApp" extra marks a launch from the
 * drawer's how-to-use item. In that case Done and Skip only close this screen and return to the
 * drawer already running, rather than starting a new DrawerActivity.
 */
package com.elrelia.loc.locfly.acvtivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.elrelia.loc.locfly.R;

import java.util.Objects;

public class AppintroActivity extends AppIntro {

    private SharedPreferences spref;
    private SharedPreferences.Editor spedit;
    String origin = "";
    boolean introDone;

    /**
     * Builds one slide model. An icon value of 0 means the slide has no image: the last slide
     * passes 0 and is text only.
     */
    private SliderPage buildSlide(String slideTitle, String slideDesc, int icon, int color) {

        SliderPage slide = new SliderPage();
        slide.setTitle(slideTitle);
        slide.setDescription(slideDesc);
        slide.setBgColor(color);
        if (icon != 0) {
            slide.setImageDrawable(icon);
        }
        return slide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // This is null when the activity starts from SplashActivity, because only DrawerActivity
        // puts this extra. Objects.equals below accepts null, so that case simply counts as not
        // coming from the drawer.
        origin = i.getStringExtra("fromDrawer_toApp");

        spref = getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // Boolean.parseBoolean(null) is false, so a first run with no stored key reads as not
        // done.
        introDone = spref.getBoolean("AppIntroState", Boolean.parseBoolean(null));

        setSeparatorColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        // On the first run introDone is false and the skip button is hidden, so the user must page
        // through to Done. After one completed run, skipping is allowed.
        showSkipButton(introDone);
        setProgressButtonEnabled(true);
        setFadeAnimation();

        SliderPage intro = buildSlide(getString(R.string.how_to_use_automatic_loc_sharing), getString(R.string.please_follow_all_slides), R.drawable.logo, ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        addSlide(AppIntroFragment.newInstance(intro));

        String listTitle = getString(R.string.open_list_section);
        String listDesc = getString(R.string.you_can_add_your_contact_list_here);
        SliderPage page = buildSlide(listTitle, listDesc, R.drawable.listapp_ntro, ContextCompat.getColor(getApplicationContext(), R.color.color1));
        addSlide(AppIntroFragment.newInstance(page));

        String addTitle = getString(R.string.add_new_person);
        String addDesc = getString(R.string.appIntro_add_new_person_desc);
        page = buildSlide(addTitle, addDesc, R.drawable.addapp_intro, ContextCompat.getColor(getApplicationContext(), R.color.color2));
        addSlide(AppIntroFragment.newInstance(page));

        String uniqueTitle = getString(R.string.unique_message);
        String uniqueDesc = getString(R.string.appIntro_unique_message_desc);
        page = buildSlide(uniqueTitle, uniqueDesc, R.drawable.messageapp_intro, ContextCompat.getColor(getApplicationContext(), R.color.color3));
        addSlide(AppIntroFragment.newInstance(page));


        page = buildSlide(getString(R.string.check_the_checbox), getString(R.string.appIntro_checkbox_desc), R.drawable.checkbapp_intro, ContextCompat.getColor(getApplicationContext(), R.color.color4));
        addSlide(AppIntroFragment.newInstance(page));

        // The switch text and the GPS text go into one description, separated by a newline.
        page = buildSlide(getString(R.string.switch_button_And_gps), getString(R.string.appIntro_switchgps_switch_desc) + "\n" + getString(R.string.appIntro_switchgps_gps_desc), R.drawable.switch_gpsapp_intro, ContextCompat.getColor(getApplicationContext(), R.color.color5));
        addSlide(AppIntroFragment.newInstance(page));

        // The title joins three strings, with a newline after the first. The description joins
        // five strings with no separator, so any spacing between them must come from the strings
        // themselves.
        page = buildSlide(getString(R.string.appIntro_who_can_get_your_loc) + "\n" + getString(R.string.app_intro_no_one_can_get_your_loc) + getString(R.string.appIntro_someone_can_get_your_loc), getString(R.string.appIntro_who_Can_ge_yourLoc_desc1) + getString(R.string.appIntro_who_Can_ge_yourLoc_desc2) + getString(R.string.appIntro_who_Can_ge_yourLoc_desc3) + getString(R.string.appIntro_who_Can_ge_yourLoc_desc4) + getString(R.string.appIntro_who_Can_ge_yourLoc_desc5), 0, ContextCompat.getColor(getApplicationContext(), R.color.color6));
        addSlide(AppIntroFragment.newInstance(page));
    }

    @Override
    public void onDonePressed(Fragment currentSlide) {
        super.onDonePressed(currentSlide);

        // With origin "from_d_f" the existing drawer below this activity is reused and only
        // finish() runs. With null or any other value, a new DrawerActivity is started first.
        if (!Objects.equals(origin, "from_d_f")) {
            Intent i = new Intent(this, DrawerActivity.class);
            startActivity(i);
        }
        finish();

        // finish() does not end this method, so the flag is still written. The write is async
        // through apply().
        spedit = getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit();
        spedit.putBoolean("AppIntroState", true);
        spedit.apply();
    }

    @Override
    public void onSkipPressed(Fragment currentSlide) {
        // Same flow as onDonePressed: skipping also marks the intro as done.
        super.onSkipPressed(currentSlide);

        if (!Objects.equals(origin, "from_d_f")) {
            Intent i = new Intent(this, DrawerActivity.class);
            startActivity(i);
        }
        finish();

        spedit = getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit();
        spedit.putBoolean("AppIntroState", true);
        spedit.apply();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
