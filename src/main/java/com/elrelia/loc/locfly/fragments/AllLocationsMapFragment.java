/*
 * Shows a set of locations as map markers, one per index of the parallel longitude, latitude and
 * timestamp lists passed in the fragment arguments. onCreateView reads those lists, splits each
 * millisecond timestamp into date and time strings, averages the coordinates to pick a camera
 * target, and records whether the device is online at that moment. onViewCreated then starts the
 * MapView and asks for the map; the ready callback adds the markers and places the camera, and the
 * loaded callback swaps the placeholder views for the map. A broadcast receiver, live between
 * onResume and onPause, reports network changes through a snackbar, and the lostConnection flag
 * limits this to one snackbar per change of state.
 */
package com.elrelia.loc.locfly.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows all locations in map with markers
 */

public class AllLocationsMapFragment extends Fragment {
    /**
     * These lists are static, so every instance of this fragment shares them and onCreateView
     * replaces them. The ready callback reads them by index up to longitudes.size(), so latitudes,
     * dates and times need at least as many entries as longitudes.
     */
    static ArrayList<String> longitudes;
    static ArrayList<String> latitudes;
    static ArrayList<String> millis;
    static ArrayList<String> dates, times;
    /**
     * These are the codes getNetworkType returns, and getConnectionStatusText maps each of them to
     * a status string.
     */
    public static int NETWORK_WIFI = 1;
    public static int NETWORK_MOBILE = 2;
    public static int NETWORK_NONE = 0;
    /**
     * Despite the names, after onCreateView these hold the mean longitude and latitude, and the
     * ready callback uses them as the camera target.
     */
    float sumLongitude = 0;
    float sumLatitude = 0;
    private GoogleMap googleMap;
    private MapView mapView;
    private View rootView;
    private FrameLayout container;
    private Snackbar snackbar;
    /**
     * connected reflects the state at view creation. lostConnection is true while the last state
     * seen was online, so a snackbar appears only when the state flips. mapLoaded keeps the
     * offline text hidden once the map has rendered.
     */
    private boolean connected = false, lostConnection, mapLoaded = false;
    private LinearLayout mapLayout;
    private TextView offlineText;
    private AdView adView;

    /**
     * A null active network, or any type other than Wi-Fi or mobile, falls through to
     * NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return NETWORK_WIFI;
            else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return NETWORK_MOBILE;
        }
        return NETWORK_NONE;
    }

    private OnMapReadyCallback mapReadyListener = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap cMap) {
            // The map stays invisible until onMapLoaded, so the placeholder layout is shown while
            // tiles load.
            mapView.setVisibility(View.INVISIBLE);
            MapsInitializer.initialize(getContext());
            googleMap = cMap;
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Each coordinate is parsed from a string, so a non-numeric entry throws
            // NumberFormatException here. Each snippet reads as the date and time joined by a
            // dash, in the form yyyy.MM.dd-HH:mm:ss.
            for (int i = 0; i < longitudes.size(); i++) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(latitudes.get(i)), Double.parseDouble(longitudes.get(i))))
                        .snippet(dates.get(i) + "-" + times.get(i));
                googleMap.addMarker(markerOptions).showInfoWindow();

            }
            // Zoom 0 is the widest view, so the mean point only chooses where the whole-world view
            // is centred. For example, longitudes 10 and 20 centre it at 15.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                    .target(new LatLng(sumLatitude, sumLongitude)).zoom(0).bearing(0).tilt(45).build()));
            // The callback is registered only after the markers and camera are set, so the map is
            // revealed with this state already drawn.
            googleMap.setOnMapLoadedCallback(mapLoadedListener);

        }
    };
    /**
     * Hides both placeholders and shows the map. Setting mapLoaded stops later offline broadcasts
     * from showing the offline text over a map that is already drawn.
     */
    GoogleMap.OnMapLoadedCallback mapLoadedListener = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            mapLayout.setVisibility(View.GONE);
            offlineText.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            mapLoaded = true;
        }
    };
    /**
     * Each broadcast recomputes the status from the current active network rather than reading the
     * intent's extras.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String connStatus = getConnectionStatusText(context);
            showConnectionStatus(connStatus, false);
        }
    };

    /**
     * Wi-Fi state changes and general connectivity changes arrive as separate broadcast actions,
     * so both are listened for. onResume registers the receiver and onPause removes it.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    /**
     * Only the two online strings count as connected; any other text selects the lost-connection
     * message. Going offline while lostConnection is true shows the snackbar and clears the flag,
     * and going online while it is false shows it and sets the flag. Repeated broadcasts for the
     * same state therefore show nothing.
     */
    private void showConnectionStatus(String status, boolean firstTime) {
        String connStatus;
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled"))
            connStatus = getString(R.string.intenet_connected);
        else
            connStatus = getString(R.string.lost_internet_connection);
        // The Hide action reads the snackbar field when it is clicked, so it dismisses whichever
        // snackbar this method built most recently.
        snackbar = Snackbar.make(container, connStatus, Snackbar.LENGTH_LONG).setAction(R.string.hide,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        snackbar.dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);

        // The snackbar's own message view is found by the support library's snackbar_text id so
        // that it can be recoloured.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (connStatus.equalsIgnoreCase(getString(R.string.lost_internet_connection))){
            Toast.makeText(getActivity(),String.valueOf(connected),Toast.LENGTH_LONG).show();
            if (lostConnection == true) {
                snackbar.show();
                lostConnection = false;
                // The offline text appears only if the map has never finished loading; a map that
                // has loaded stays on screen.
                offlineText.setVisibility(mapLoaded ? View.GONE : View.VISIBLE);
            }
        } else {
            offlineText.setVisibility(View.GONE);
            if (lostConnection == false) {
                lostConnection = true;
                snackbar.show();
            }
        }
    }

    /**
     * Callers compare the returned text with equalsIgnoreCase against these exact phrases, so the
     * wording must stay in step with showConnectionStatus and onCreateView.
     */
    public static String getConnectionStatusText(Context context) {
        int conn = getNetworkType(context);
        String status = null;
        if (conn == NETWORK_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NETWORK_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NETWORK_NONE) {
            status = "Not connected to Internet";
        }
        return status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_maps, container, false);
        adView = (AdView) rootView.findViewById(R.id.adView_cok_map);
        AppUtils.loadAd(getActivity(), adView);

        this.container = (FrameLayout) rootView.findViewById(R.id.fl_fragment_all_maps);
        mapLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_all_maps);
        offlineText = (TextView) rootView.findViewById(R.id.tv_fragment_all_maps);

        // The coordinate and millis lists are replaced just below by the lists from the arguments.
        // Only dates and times keep these new instances and are filled in the loop.
        longitudes = new ArrayList<String>();
        latitudes = new ArrayList<String>();
        millis = new ArrayList<String>();
        dates = new ArrayList<String>();
        times = new ArrayList<String>();

        // A missing argument bundle throws here, and a missing list throws when the loops below
        // iterate it.
        Bundle timestampsLocations = this.getArguments();
        longitudes = timestampsLocations.getStringArrayList("longitude");
        latitudes = timestampsLocations.getStringArrayList("latitude");
        millis = timestampsLocations.getStringArrayList("mills");

        // Change actionbar title to show contact name
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_locations_from) + timestampsLocations.getString("isim"));

        // Split each timestamp into date and time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // Timestamps are epoch milliseconds, formatted in the device's default time zone. The
        // pattern's single space separates the yyyy.MM.dd part from the HH:mm:ss part.
        for (String miliseconds : millis) {
            String konumTarihSaat = dateFormat.format(Long.parseLong(miliseconds));
            String[] dateTimeSplit = konumTarihSaat.split(" ");
            dates.add(dateTimeSplit[0]);
            times.add(dateTimeSplit[1]);
        }

        // compute center longitude
        sumLongitude = 0;
        for (String longitude : longitudes) {
            sumLongitude += Float.parseFloat(longitude);
        }
        // With an empty list this divides 0 by 0 and leaves NaN.
        sumLongitude = sumLongitude / longitudes.size();

        // compute center latitude
        sumLatitude = 0;
        for (String latitude : latitudes) {
            sumLatitude += Float.parseFloat(latitude);
        }
        sumLatitude = sumLatitude / latitudes.size();

        // lostConnection starts equal to connected, so a broadcast that reports the same state
        // shows no snackbar, while a later change does.
        String connStatus = getConnectionStatusText(getActivity());
        if (connStatus.equalsIgnoreCase("Wifi enabled") || connStatus.equalsIgnoreCase("Mobile data enabled"))
            connected = lostConnection = true;
        else
            connected = lostConnection = false;

        // Online shows the loading layout and offline shows the offline text; the map callbacks
        // switch these views later.
        if (connected) {
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            offlineText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs its host to forward lifecycle calls, so destroy, pause and resume are
        // relayed here.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is paired with the registration in onResume, because unregistering a receiver that
        // is not registered throws.
        getActivity().unregisterReceiver(networkReceiver);
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkReceiver();
        mapView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mapView is first assigned here, after onCreateView; onResume, onPause and onDestroy
        // depend on this having run.
        mapView = (MapView) rootView.findViewById(R.id.map_all);

        // onCreate receives null instead of the saved state, and onResume is called here as well
        // as from the fragment's own onResume.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(mapReadyListener);
    }


}
