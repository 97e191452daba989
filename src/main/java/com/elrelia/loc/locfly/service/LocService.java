/*
 * Gets one location fix in a foreground service and hands it back by broadcast. onStartCommand
 * reads the contact extras, posts a low-importance notification, picks a provider and registers
 * this service as the listener, then posts a 60-second timeout on the main looper. Whichever comes
 * first, onLocationChanged or timeoutRunnable, sends one broadcast and calls stopLocating, which
 * cancels the other path and ends the service. When both contact extras are set, the broadcast
 * goes to StopServiceBroadcast by class; otherwise it is an action broadcast limited to this app's
 * package.
 */
package com.elrelia.loc.locfly.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.broadcast.StopServiceBroadcast;

public class LocService extends Service implements LocationListener {

    /**
     * How long to wait for a fix before the timeout broadcast: 60 * 1000 = 60,000 ms.
     */
    private static final long TIMEOUT_MILLIS = 60 * 1000L;

    final String channelId = "channel_055";

    private LocationManager locationManager;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private String contactNumber;
    private String contactName;

    /**
     * Runs on the main looper, the thread that also delivers the lifecycle and location callbacks,
     * so it cannot interleave with onLocationChanged.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Intent timeoutIntent;
            if (contactNumber != null && contactName != null) {
                timeoutIntent = new Intent(LocService.this, StopServiceBroadcast.class);
                timeoutIntent.setAction("timeout_intent_notify");
                timeoutIntent.putExtra("ISIM_TIMEOUT_NOTIFY_INTENT", contactName);
            } else {
                timeoutIntent = new Intent("timeout_intent");
                timeoutIntent.setPackage(getPackageName());
            }
            sendBroadcast(timeoutIntent);
            stopLocating();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras are replaced on every start, so the latest start decides where the broadcast
        // goes; if either is missing, the package-wide action intents are used.
        contactNumber = intent.getStringExtra("numara");
        contactName = intent.getStringExtra("isim");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on; the channel's name joins the app
        // name and the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name) + channelId;
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_logo_foreground)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.getting_location));

        // Posted before the provider and permission checks, so the notification appears even when
        // the service stops at once; stopLocating removes it again.
        startForeground(55, notBuilder.build());

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // GPS is preferred and network is used only when GPS is off; with both off, provider stays
        // null and the service stops below.
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        // This check also guards requestLocationUpdates, which throws a SecurityException without
        // location permission.
        if (provider == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Intent stopIntent = new Intent("stopself_intent");
            stopIntent.setPackage(getPackageName());
            sendBroadcast(stopIntent);
            stopLocating();
            return START_NOT_STICKY;
        }

        // Zero interval and zero distance ask for updates as fast as the provider gives them; only
        // the first one is used. With no looper passed, callbacks arrive on the calling thread's
        // looper, here the main one.
        locationManager.requestLocationUpdates(provider, 0L, 0f, this);
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);

        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent locationIntent;
        if (contactNumber != null && contactName != null) {
            locationIntent = new Intent(this, StopServiceBroadcast.class);
            locationIntent.setAction("StopServiceBroadcast");
            locationIntent.putExtra("numara", contactNumber);
            locationIntent.putExtra("isim", contactName);
        } else {
            locationIntent = new Intent("gonder_konum_action");
            locationIntent.setPackage(getPackageName());
        }
        locationIntent.putExtra("location", location);
        // Stopping before broadcasting removes the pending timeout first, so no timeout broadcast
        // can follow the location one.
        stopLocating();
        sendBroadcast(locationIntent);
    }

    /**
     * Cancels the timeout, unregisters the listener if a manager was obtained, and removes the
     * notification before the service ends itself.
     */
    private void stopLocating() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Repeats the cleanup for a service destroyed without passing through stopLocating, so
        // neither the timeout nor a location callback outlives it.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only started.
        return null;
    }
}
