/*
 * Handles two broadcast actions. "StopServiceBroadcast" carries a location fix: it formats the fix
 * into a fixed-width "time?lat?lon" string, stops LocService, sends the encrypted string by SMS
 * with a map link, and logs the send in the outgoing Room database. "timeout_intent_notify" posts
 * a notification saying a request for the user's location could not be served because the service
 * timed out. The SMS text built here is the format that SmsReceiver on the other device splits and
 * length-checks.
 */
package com.elrelia.loc.locfly.broadcast;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.persistence.room.Room;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.widget.RemoteViews;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.service.LocService;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StopServiceBroadcast extends BroadcastReceiver {

    /**
     * Kept as a field between encryption and sending; if encrypt throws, it keeps its earlier
     * value, which is null if it was never set, and concatenation then writes "null".
     */
    String encryptedPayload;

    @SuppressLint("RestrictedApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        // The timeout notification needs no SMS permission, so it is let through even when
        // SEND_SMS is denied; any other action needs SEND_SMS.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED || intent.getAction().equals("timeout_intent_notify")) {
            if(intent.getAction().equals("StopServiceBroadcast")) {
                // The sender of this broadcast must supply the "location", "numara" and "isim"
                // extras; getLongitude is called on the location without a null check.
                final Location location = intent.getParcelableExtra("location");
                final String contactNumber = intent.getStringExtra("numara");
                final String contactName = intent.getStringExtra("isim");

                final Double longitude = location.getLongitude();
                final Double latitude = location.getLatitude();

                // The time sent is when this broadcast runs, not when the fix was taken, and it is
                // written as epoch milliseconds in decimal.
                final Long timeAndDate = new Date().getTime();

                final String formattedTimeAndDate = String.valueOf(timeAndDate);

                // A negative value gets DecimalFormat's "-" prefix and a non-negative one gets the
                // explicit "+", so both are 12 characters. For example, 29.0123456 becomes
                // "+029.0123456" and -8.5 becomes "-008.5000000".
                final DecimalFormat negativeDf = new DecimalFormat("000.0000000");
                final DecimalFormat positiveDf = new DecimalFormat("+000.0000000");

                String formattedLongitude;
                String formattedLatitude;

                if (longitude >= 0) {
                    formattedLongitude = positiveDf.format(longitude);
                } else {
                    formattedLongitude = negativeDf.format(longitude);
                }

                if (latitude >= 0) {
                    formattedLatitude = positiveDf.format(latitude);
                } else {
                    formattedLatitude = negativeDf.format(latitude);
                }

                // LocService is stopped before the SMS is sent, so the request is finished once
                // this fix arrives.
                context.stopService(new Intent(context, LocService.class));

                final SmsManager smsManager = SmsManager.getDefault();
                // The fields are joined with "?" in the order time, latitude, longitude, which is
                // the order the receiving side parses them.
                final String rawMessage = formattedTimeAndDate + "?" + formattedLatitude + "?" + formattedLongitude;

                try {
                    encryptedPayload = AppUtils.encrypt(rawMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The plain-text map link lets a recipient without the app see the point; the app
                // reads only the part before " \n ".
                final String mapsUrl = "http://maps.google.com?q=" + formattedLatitude + "," + formattedLongitude;

                // Sent as a single text SMS with no sent or delivery callbacks.
                smsManager.sendTextMessage(contactNumber, null, encryptedPayload + " \n " + mapsUrl, null, null);

                // The outgoing fix is logged only with WRITE_EXTERNAL_STORAGE and is stored with
                // the local Date time, not the formatted string.
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    giden_konum_bilgi_DB gidenDb;

                    gidenDb = Room.databaseBuilder(context,
                            giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi")
                            .fallbackToDestructiveMigration().allowMainThreadQueries().build();
                    List<LocationFix> konumlar = new ArrayList<>();

                    konumlar.add(new LocationFix(contactName, contactNumber, latitude, longitude, timeAndDate));
                    gidenDb.getGidenKonumDao().insertAll(konumlar);
                    gidenDb.close();
                }
            } else if (intent.getAction().equals("timeout_intent_notify")) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                final String channelId076 = "channel_076";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = context.getString(R.string.app_name) + channelId076;
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId076, name, importance);

                    assert notificationManager != null;
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                RemoteViews customNotificationView =
                        new RemoteViews(context.getPackageName(),
                                R.layout.unfailed_request_layout);

                // The requester's name comes from the "ISIM_TIMEOUT_NOTIFY_INTENT" extra, so that
                // extra must be set by whoever sends this action.
                customNotificationView.setTextViewText(R.id.unfailed_request_tv_person_desc,
                        intent.getStringExtra("ISIM_TIMEOUT_NOTIFY_INTENT") + " " +
                                context.getResources().getString(R.string.wanted_to_get_your_location));
                customNotificationView.setTextViewText(R.id.unfailed_request_tv_extra_desc,
                        context.getResources().getString(R.string.unfailed_request));
                // The same unfailed_request_layout used in SmsReceiver is reused here, with the
                // single timeout reason and no numbering.
                customNotificationView.setTextViewText(R.id.unfailed_request_tv_reasons,
                        context.getString(R.string.reason) + ": "
                                + context.getString(R.string.service_is_timeout));

                NotificationCompat.Builder notificationBuilderUnfailed =
                        new NotificationCompat.Builder(context, channelId076)
                                .setSmallIcon(R.mipmap.ic_logo_foreground)
                                .setContentTitle(context.getResources().getString(R.string.app_name).toUpperCase())
                                .setContentText(context.getResources().getString(R.string.unfailed_request))
                                .setAutoCancel(true)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setChannelId(channelId076)
                                .setCustomBigContentView(customNotificationView);

                Notification notificationUnfailed = notificationBuilderUnfailed.build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationBuilderUnfailed.setCustomBigContentView(customNotificationView);
                } else {
                    notificationUnfailed.bigContentView = customNotificationView;
                }

                assert notificationManager != null;
                // Id 76 on "channel_076" is separate from SmsReceiver's id 86, so a timeout notice
                // and a failed-precondition notice can appear together, each replacing only its
                // own kind.
                notificationManager.notify(76, notificationUnfailed);

            }

        }
    }
}
