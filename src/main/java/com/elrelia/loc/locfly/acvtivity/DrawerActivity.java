/*
 * Hosts the app's navigation drawer and swaps fragments into R.id.container_content_drawer
 * according to the chosen menu item id. onCreate picks the first content from the "From" extra.
 * "notifyFragMap" opens a MapFragment built from the intent's coordinates, "notifyFragTrueMessage"
 * opens the true-message list, and a missing extra opens the main list. The how-to-use item does
 * not swap a fragment; it launches AppintroActivity with a marker extra so that screen returns
 * here instead of opening another drawer. The screen is kept on while this activity is shown, and
 * the settings entry is hidden from the menu.
 */
package com.elrelia.loc.locfly.acvtivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.fragments.IncomingLocationsFragment;
import com.elrelia.loc.locfly.fragments.OutgoingLocationsFragment;
import com.elrelia.loc.locfly.fragments.MainFragment;
import com.elrelia.loc.locfly.fragments.NewGamePromoFragment;
import com.elrelia.loc.locfly.fragments.SettingsFragment;
import com.elrelia.loc.locfly.fragments.TrueMessageFragment;
import com.elrelia.loc.locfly.fragments.MapFragment;
import com.elrelia.loc.locfly.fragments.SendLocationFragment;

public class DrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    FragmentManager fragmentManager;
    NavigationView navigationView;
    NotificationManager notificationManager;

    /**
     * Maps a menu id to a new fragment instance each time, so no fragment state carries over
     * between selections. An id with no case leaves fragment null and the container unchanged. The
     * drawer is closed in every case, including the intro launch.
     */
    private void showFragment(int menu_item_id) {

        Fragment fragment = null;

        switch (menu_item_id) {

            case R.id.nav_our_new_game:

                fragment = new NewGamePromoFragment();
                break;

            case R.id.nav_list:

                fragment = new MainFragment();
                break;

            case R.id.nav_trueMessage:

                fragment = new TrueMessageFragment();
                fragmentManager = getSupportFragmentManager();
                break;

            case R.id.nav_sendLocation:

                fragment = new SendLocationFragment();
                break;

            case R.id.nav_sentLocations:

                fragment = new OutgoingLocationsFragment();
                break;

            case R.id.nav_manage:

                fragment = new SettingsFragment();
                break;

            case R.id.nav_incomingLocations:

                fragment = new IncomingLocationsFragment();
                break;

            case R.id.nav_howTOuse:

                // The "from_d_f" value makes AppintroActivity finish without starting another
                // DrawerActivity, so Back returns to this one.
                Intent i = new Intent(this, AppintroActivity.class);
                i.putExtra("fromDrawer_toApp", "from_d_f");
                startActivity(i);
                break;
        }
        if (fragment != null) {
            // replace drops the previous fragment and nothing is added to the back stack. Back
            // therefore leaves the activity instead of returning to the earlier fragment.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_content_drawer, fragment);
            transaction.commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Hides the settings entry. In the shown code this means the nav_manage case above is reached
     * only if that menu item is made visible again.
     */
    private void hideManageItem(NavigationView navigationView){
        Menu nav_Menu = navigationView.getMenu();

        MenuItem nav_manage = nav_Menu.findItem(R.id.nav_manage);
        nav_manage.setVisible(false);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        showFragment(item.getItemId());
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keeps the display from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        hideManageItem(navigationView);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A null extra means a normal launch. Any unknown value falls to default and leaves the
        // container empty.
        String from = getIntent().getStringExtra("From");
        if (from != null) {
            switch (from) {
                case "notifyFragMap":

                    // Removes the notification with id 1, since the user has now opened what it
                    // pointed to.
                    notificationManager.cancel(1);

                    Fragment fragment = new MapFragment();
                    Bundle bundle = new Bundle();

                    // Missing extras default to 0, so a launch without coordinates shows 0,0. The
                    // intent key "time" is passed on as "tarih".
                    bundle.putDouble("longitude", getIntent().getDoubleExtra("longitude", 0));

                    bundle.putDouble("latitude", getIntent().getDoubleExtra("latitude", 0));

                    bundle.putLong("tarih", getIntent().getLongExtra("time", 0));

                    bundle.putString("isim", getIntent().getStringExtra("isim"));

                    fragment.setArguments(bundle);

                    fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container_content_drawer, fragment).commit();
                    // return ends onCreate here, after the map fragment is committed.
                    return;
                case "notifyFragTrueMessage":

                    // Dismisses notification id 2, then opens the true-message list through the
                    // same path a drawer tap uses.
                    notificationManager.cancel(2);
                    showFragment(R.id.nav_trueMessage);
                    break;
                default:
                    break;
            }
        } else{

            showFragment(R.id.nav_list);
        }
    }
}
