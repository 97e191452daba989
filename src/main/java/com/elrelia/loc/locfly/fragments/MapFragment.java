package com.elrelia.loc.locfly.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows one location as a marker, its address as the title, and connection changes in a snackbar.
 * It reads the arguments "longitude", "latitude", "isim" and "tarih" (milliseconds).
 */
public class MapFragment extends Fragment {
    private Double longitude, latitude;
    private Long timestamp;
    private String personName, date, time;
    String dateTime;
    private MapView mapView;
    private GoogleMap googleMap;
    private View rootView;
    private LinearLayout mapContainer;
    private TextView noConnectionText;
    public static int WIFI_TYPE = 1;
    public static int MOBILE_TYPE = 2;
    public static int NONE_TYPE = 0;

    private Snackbar snackbar; //connection information bar
    private FrameLayout snackbarContainer;
    private boolean connected;
    private boolean initiallyConnected = false; //use it for getting information of current status of connection.
    /**
     * Set once the map has loaded.
     */
    private boolean mapReady = false; //Until the take map, don't show.
    private AdView adView;

    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(getContext());
            // Kept so other members can reach the map after the callback.
            MapFragment.this.googleMap = googleMap;
            //Enable map mode to normal
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // ADD MARKER
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(personName)
                    .snippet(dateTime)
            ).showInfoWindow();

            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(15)
                    .bearing(0)
                    .tilt(45)
                    .build();
            // The animation runs for 5000 ms.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 5000, null);

            googleMap.setOnMapLoadedCallback(mapLoadedListener);
        }
    };

    GoogleMap.OnMapLoadedCallback mapLoadedListener = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // Hide the loading views and show the map.
            mapContainer.setVisibility(View.GONE);
            noConnectionText.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);

            //when map is done.
            mapReady = true;
        }
    };

    //Get current status of the connection.
    public static int getConnectionType(Context context) {
        // Only Wi-Fi and mobile networks count. Any other active network type yields NONE_TYPE.
        int result = NONE_TYPE; // Returns Not connected to internet.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                return WIFI_TYPE;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to mobile data
                return MOBILE_TYPE;
            }
        }
        return result;
    }

    /**
     * updateConnectionStatus and onCreateView compare these exact texts, so changing one here
     * breaks those checks.
     */
    public static String getConnectionStatus(Context context) {
        //Take connection info right now.
        int connestionType = getConnectionType(context);
        String status = null;
        if (connestionType == MapFragment.WIFI_TYPE) {
            status = "Wifi enabled";
        } else if (connestionType == MapFragment.MOBILE_TYPE) {
            status = "Mobile data enabled";
        } else if (connestionType == MapFragment.NONE_TYPE) {
            status = "Not connected to Internet";
        }
        return status;
    }

    /**
     * Takes longitude first, while getFromLocation takes latitude first. The result is "" if there
     * is no result or an IOException occurs, else the first address line; with a part null, say a
     * null city with state S and country C gives "S\C".
     */
    private String getAddressFromLocation(Double longi, Double lati) {
        Geocoder geocoder;
        List<Address> addresses;
        String addressLine = "";
        try {
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            addresses = geocoder.getFromLocation(lati, longi, 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

            if (addresses != null && addresses.size() != 0) {
                addressLine = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                if (city == null) addressLine = state + "\\" + country;
                if (state == null) addressLine = city + "\\" + country;
                if (country == null) addressLine = city + "\\" + state;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressLine;
    }

    /**
     * Registered in onResume and unregistered in onPause, so each registration pairs with one
     * removal.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // If the Wi-Fi network state changes
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // If one of Wi-Fi connection changing
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Register the receiver
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    // If the Wi-Fi network state or the connectivity changes,
    // this receiver detects that event.
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Take connection info right now as a string.
            String status = getConnectionStatus(context);
            //Show info in the snackbar.
            updateConnectionStatus(status, false);
        }
    };

    /**
     * connected holds the last state shown. A snackbar appears only when the state flips, so
     * repeated broadcasts of the same state show nothing.
     */
    private void updateConnectionStatus(String status, boolean forTryAgain) {
        String connectionInfo = "";
        // Pick the message for the current connection status.
        if (status.equalsIgnoreCase("Wifi enabled") || (status.equalsIgnoreCase("Mobile data enabled"))) {
            connectionInfo = getString(R.string.intenet_connected);
        } else {
            connectionInfo = getString(R.string.lost_internet_connection);
        }
        snackbar = Snackbar.make(snackbarContainer, connectionInfo, Snackbar.LENGTH_LONG)
                .setAction("Hide", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (connectionInfo.equalsIgnoreCase(getString(R.string.lost_internet_connection))) {
            if (connected) {
                noConnectionText.setVisibility(mapReady ? View.GONE : View.VISIBLE);
                snackbar.show();
                connected = false;
            }
        } else {
            noConnectionText.setVisibility(View.GONE);
            noConnectionText.setVisibility(View.GONE);
            if (!connected) {
                connected = true;
                snackbar.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_maps, container, false);

        // Show ad banner
        adView = (AdView) rootView.findViewById(R.id.adView_tek_map);
        AppUtils.loadAd(getActivity(), adView);

        snackbarContainer = (FrameLayout) rootView.findViewById(R.id.fl_maps_fragment);
        mapContainer = (LinearLayout) rootView.findViewById(R.id.ll_fragment_maps);
        noConnectionText = (TextView) rootView.findViewById(R.id.tv_fragment_maps);
        // Change app title
        Bundle bundle = this.getArguments();
        // Missing keys read as 0.0 and 0L.
        longitude = bundle.getDouble("longitude");
        latitude = bundle.getDouble("latitude");
        personName = bundle.getString("isim");
        timestamp = bundle.getLong("tarih");

        // The pattern has one space, so the split puts the date at 0 and the time at 1. It uses
        // the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String formattedDate = sdf.format(timestamp);

        String[] dateTokens = formattedDate.split(" ");
        date = dateTokens[0];

        time = dateTokens[1];

        // Date and time go on two lines.
        dateTime = date + "\n" + time;
        //Take actual address by using longitude, latitude.
        String address = getAddressFromLocation(longitude, latitude);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(address);

        //Take connection info right now.
        String connectionInfo = getConnectionStatus(getActivity());

        //Check the status of connection.
        connected = (connectionInfo.equalsIgnoreCase("Wifi enabled")) || (connectionInfo.equalsIgnoreCase("Mobile data enabled"));

        //Keep the status of initial connection.
        initiallyConnected = connected;

        // The map view itself becomes visible in mapLoadedListener.
        if (initiallyConnected) {
            //show the container.
            mapContainer.setVisibility(View.VISIBLE);
        } else {
            noConnectionText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        getActivity().unregisterReceiver(connectivityReceiver);
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
        mapView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) rootView.findViewById(R.id.map);
        if (mapView != null) {
            // Initialise the MapView
            mapView.onCreate(null);
            mapView.onResume();
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(mapReadyCallback);
        }
    }

}
