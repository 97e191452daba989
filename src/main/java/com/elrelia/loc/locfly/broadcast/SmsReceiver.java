/*
 * Handles incoming SMS for two jobs: answering location requests, and storing location or "true
 * message" replies that other devices send back. onReceive puts the PDUs together into one text
 * and tries to decrypt it. It looks the sender up in the phone's contacts and checks the result
 * against the contact list saved in the Room database. A match either starts LocService in the
 * foreground or posts a notification listing why the request could not be served. The decoded body
 * is then read as either a "timestamp?lat?lon" location reply, which is saved and shown through
 * showLocationNotification, or a "true_message_fragment?text" message, which is upserted and shown
 * through showMessageNotification. The fields carry per-message state (sender, senderName, bodies,
 * timestamp, contacts) between onReceive and the two notification helpers, so onReceive must set
 * them before either helper runs.
 */
package com.elrelia.loc.locfly.broadcast;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.persistence.room.Room;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.widget.RemoteViews;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.elrelia.loc.locfly.service.LocService;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are written during onReceive and read later in the same call, partly inside the
 * notification helpers, rather than being passed as arguments.
 */
public class SmsReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;

    /**
     * Channel used only for the "request could not be served" notification, which is posted with
     * id 86.
     */
    final String channelId086 = "channel_086";

    /**
     * Parsed from a three-part "timestamp?lat?lon" body just before showLocationNotification runs;
     * timestamp is the value that method formats into the notification title.
     */
    private Double latitude;
    private Double longitude;
    private Long timestamp;

    private String messageBody;

    /**
     * Originating address of the current PDU; it is also shown as text or subtext in both
     * notification helpers.
     */
    private String sender;
    /**
     * Display name from the contacts lookup; if the lookup fails it keeps its previous value,
     * starting from the empty string.
     */
    private String senderName = "";

    /**
     * Undecrypted text built up across all PDUs of one delivery; each new PDU is appended to it.
     */
    private String rawMessage;

    private kisiler_list_DB contactsDb;
    /**
     * Saved contact entries, reloaded from the "kisiler_list" database for each PDU, but only
     * while READ_EXTERNAL_STORAGE is granted.
     */
    private PreferenceEntry[] contacts;

    private SharedPreferences prefs;
    /**
     * Main switch read from shared preferences; it is false when the key is absent.
     */
    private Boolean switchState;

    /**
     * Posts notification id 1 on channel "channel_011"; tapping it opens DrawerActivity with
     * "From" set to "notifyFragMap" plus the coordinates, name and time as extras, so the map can
     * show the point. The title is built from the timestamp field and the text from the sender
     * field.
     */
    @SuppressLint("RestrictedApi")
    private void showLocationNotification(Context context, Double longitude,
                                          Double latitude, String senderName,
                                          Long dateAndTime) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String channelId = "channel_011";

        // Notification channels exist only from Android O on; creating one that already exists
        // with the same id is allowed, so repeating this on each call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name) + channelId;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }

        @SuppressWarnings("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        String strDate = simpleDateFormat.format(timestamp);

        NotificationCompat.Builder notBuilder;

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        style.setBigContentTitle("LocFly");
        style.setSummaryText(context.getString(R.string.new_location));
        // Each setSummaryText call replaces the previous one, so the summary shows the "location
        // from" text followed by the name.
        style.setSummaryText(context.getString(R.string.location_from) + senderName);

        notBuilder = new NotificationCompat.Builder(context, channelId);

        Intent notIntent = new Intent(context, DrawerActivity.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notIntent.putExtra("From", "notifyFragMap");
        notIntent.putExtra("longitude", longitude);
        notIntent.putExtra("latitude", latitude);
        notIntent.putExtra("isim", senderName);
        notIntent.putExtra("time", dateAndTime);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Request code 1 with FLAG_UPDATE_CURRENT means a pending intent that still exists gets
        // these newer coordinates in its extras instead of the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        notBuilder.setSmallIcon(R.drawable.ic_map_black);
        notBuilder.setStyle(style);
        notBuilder.setSound(sound);
        notBuilder.setContentTitle(strDate);
        notBuilder.setContentText(senderName + "\t" + sender);
        notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notBuilder.setAutoCancel(true);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.addAction(R.drawable.ic_map_black, context.getString(R.string.view_on_the_map), pendingIntent);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

        assert notificationManager != null;
        // The fixed id 1 means a newer location notification replaces an earlier one still on
        // screen.
        notificationManager.notify(1, notBuilder.build());

    }

    /**
     * Posts notification id 2 on "channel_012"; it opens DrawerActivity with "From" set to
     * "notifyFragTrueMessage", so the app shows the stored true messages.
     */
    @SuppressLint("RestrictedApi")
    private void showMessageNotification(Context context, String senderName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String channelId = "channel_012";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name) + channelId;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notBuilder;

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        style.setBigContentTitle("LocFly");
        style.setSummaryText(context.getString(R.string.new_message_definition));
        style.setSummaryText(context.getString(R.string.new_message_definitin_from) + senderName);

        notBuilder = new NotificationCompat.Builder(context, channelId);

        Intent notIntent = new Intent(context, DrawerActivity.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notIntent.putExtra("From", "notifyFragTrueMessage");

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Request code 2 keeps this pending intent separate from the one used by the location
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, notIntent, PendingIntent.FLAG_ONE_SHOT);

        notBuilder.setSmallIcon(R.drawable.ic_sms);
        notBuilder.setSound(sound);
        notBuilder.setStyle(style);
        notBuilder.setContentTitle("LocFly ");
        notBuilder.setContentText(context.getString(R.string.new_message_definitin_from) + senderName);
        // This second setContentText replaces the first, so the text shown is just the sender's
        // name, and the number appears as subtext.
        notBuilder.setContentText(senderName);
        notBuilder.setSubText(sender);
        notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notBuilder.setAutoCancel(true);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.addAction(R.drawable.ic_sms, context.getString(R.string.view_message), pendingIntent);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

        assert notificationManager != null;
        // The fixed id 2 makes each new message notification replace the previous one.
        notificationManager.notify(2, notBuilder.build());

    }

    /**
     * The whole flow runs only when both RECEIVE_SMS and READ_SMS are granted; without them the
     * broadcast is ignored.
     */
    @SuppressLint("Recycle")
    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // Boolean.parseBoolean(null) returns false, so the switch counts as off until it has been
        // saved.
        switchState = prefs.getBoolean("MainFragmentSwitchState", Boolean.parseBoolean(null));
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // "pdus" holds one byte array for each SMS part; a long message comes in several
                // parts that must be joined in order.
                Object[] pdus = (Object[]) bundle.get("pdus");
                assert pdus != null;

                for (Object pdu : pdus) {
                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);

                    sender = msg.getOriginatingAddress();
                    // Starts from an empty string for the first PDU and otherwise appends to the
                    // text gathered so far. For example, parts "ab" and "cd" give rawMessage
                    // "abcd". pdu == pdus[0] compares references, so it is true only for the first
                    // element.
                    messageBody = (pdu == pdus[0] ? "" : rawMessage) + msg.getMessageBody();
                    rawMessage = messageBody;

                    try {
                        // Replies built by StopServiceBroadcast have the form "<encrypted> \n
                        // <maps link>", so only the part before the separator is decrypted. A body
                        // with the separator but not exactly two parts is left undecrypted.
                        if (messageBody.contains(" \n ")) {
                            String[] msgInstances = messageBody.split(" \n ");

                            if (msgInstances.length == 2) {
                                messageBody = msgInstances[0];
                                messageBody = AppUtils.decrypt(messageBody);
                            }
                        } else {
                            // A body without the separator is decrypted whole. If decryption
                            // throws, the catch leaves messageBody as it was at that moment: the
                            // joined text, or the part before the separator in the two-part case.
                            messageBody = AppUtils.decrypt(messageBody);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // PhoneLookup matches the sender's number against the device contacts, and the
                    // first row's DISPLAY_NAME becomes senderName. If nothing matches, getString
                    // throws, the catch handles it, and senderName keeps its old value.
                    Uri uriPhone = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sender));
                    try (Cursor phoneCursor = context.getContentResolver().query(uriPhone, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
                        assert phoneCursor != null;
                        phoneCursor.moveToFirst();
                        senderName = phoneCursor.getString(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The saved request list is read only with READ_EXTERNAL_STORAGE. Main-thread
                    // queries are allowed because a broadcast receiver runs on the main thread,
                    // and the database is closed right after the single read.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        contactsDb = Room.databaseBuilder(context, kisiler_list_DB.class,
                                "kisiler_list")
                                .fallbackToDestructiveMigration().allowMainThreadQueries().build();
                        contacts = contactsDb.getKisilerListDao().getAllArray();
                        contactsDb.close();
                    }
                }
            }
            // The checks below run once, after all PDUs, against the last sender, the last name
            // and the full joined text.
            if (contacts != null && contacts.length > 0) {
                //noinspection ConstantConditions
                for (PreferenceEntry contact : contacts) {
                    // Spaces are removed from the saved phone number, so "555 12 34" becomes
                    // "5551234" before it is passed to LocService.
                    String[] numberParts = contact.getPhone().split(" ");

                    StringBuilder resultNumber = new StringBuilder();

                    for (String numberPart : numberParts) {
                        resultNumber.append(numberPart);
                    }

                    String number = resultNumber.toString();

                    String message = contact.getMessage();
                    String name = contact.getName();
                    boolean enabled = contact.getEnabled();

                    // A request counts when the contact name equals senderName and either the
                    // decrypted or the raw body equals that contact's trigger message. The service
                    // starts only if the entry is enabled, the main switch is on, location is in
                    // high-accuracy mode, and both location permissions are granted.
                    if (senderName.equals(name) && (messageBody.equals(message) || rawMessage.equals(message)) && enabled
                            && switchState && AppUtils.isHighAccuracyLocationEnabled(context)
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        final Intent serviceIntent = new Intent(context, LocService.class);
                        serviceIntent.putExtra("numara", number);
                        serviceIntent.putExtra("isim", name);
                        // On Android O and later, startForegroundService requires the service to
                        // call startForeground soon after it starts.
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } else if (senderName.equals(name) && (messageBody.equals(message) || rawMessage.equals(message))) {
                        // The reasons are numbered in the order they are checked. For example, if
                        // the entry is disabled and the switch is off, the text is "1. <checkbox
                        // text>\n2. <switch text>\n".
                        int caseNumber = 1;
                        final StringBuilder reasons = new StringBuilder();

                        if (!enabled) {
                            reasons.append(String.valueOf(caseNumber));
                            reasons.append(". ");
                            reasons.append(context.getResources().getString(R.string.checkbox_is_not_checked));
                            reasons.append("\n");
                            caseNumber++;
                        }

                        if (!switchState) {
                            reasons.append(String.valueOf(caseNumber));
                            reasons.append(". ");
                            reasons.append(context.getResources().getString(R.string.switch_button_is_not_opened));
                            reasons.append("\n");
                            caseNumber++;
                        }

                        if (!AppUtils.isHighAccuracyLocationEnabled(context)) {
                            reasons.append(String.valueOf(caseNumber));
                            reasons.append(". ");
                            reasons.append(context.getResources().getString(R.string.gps_mode_is_not_high_accuracy));
                            reasons.append("\n");
                            caseNumber++;
                        }

                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                            // This is the last check, so caseNumber is not incremented after it.
                            reasons.append(String.valueOf(caseNumber));
                            reasons.append(". ");
                            reasons.append(context.getResources().getString(R.string.location_permisson_is_denied));
                            reasons.append("\n");
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence notificationName = context.getString(R.string.app_name) + channelId086;
                            int notificationImportance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel notificationChannel =
                                    new NotificationChannel(channelId086, notificationName, notificationImportance);

                            assert notificationManager != null;
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        RemoteViews customNotificationView =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.unfailed_request_layout);

                        customNotificationView.setTextViewText(R.id.unfailed_request_tv_person_desc,
                                name + " " +
                                        context.getResources().getString(R.string.wanted_to_get_your_location));
                        customNotificationView.setTextViewText(R.id.unfailed_request_tv_extra_desc,
                                context.getResources().getString(R.string.unfailed_request));
                        customNotificationView.setTextViewText(R.id.unfailed_request_tv_reasons,
                                context.getString(R.string.reasons).concat(":\n") + reasons.toString());

                        // The custom big view holds the person line, the extra line and the
                        // numbered reasons; the content text shows the same person line when the
                        // notification is collapsed.
                        NotificationCompat.Builder notificationBuilderUnfailed =
                                new NotificationCompat.Builder(context, channelId086)
                                        .setSmallIcon(R.mipmap.ic_logo_foreground)
                                        .setContentTitle(context.getResources().getString(R.string.app_name).toUpperCase())
                                        .setContentText(name + " " +
                                                context.getResources().getString(R.string.wanted_to_get_your_location))
                                        .setAutoCancel(true)
                                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                        .setChannelId(channelId086)
                                        .setCustomBigContentView(customNotificationView);

                        // The notification is built before the N-or-later branch, so on N and
                        // later the custom big view comes from the builder call in the chain
                        // above; below N, bigContentView is set directly on the built object.
                        Notification notificationUnfailed = notificationBuilderUnfailed.build();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            notificationBuilderUnfailed.setCustomBigContentView(customNotificationView);
                        } else {
                            notificationUnfailed.bigContentView = customNotificationView;
                        }

                        assert notificationManager != null;
                        // Id 86 means a later failed request replaces the earlier notification
                        // instead of adding another.
                        notificationManager.notify(86, notificationUnfailed);
                    }
                }
            }

            // A location reply decrypts to "timestamp?lat?lon" and a true message to
            // "true_message_fragment?text"; the number of "?"-separated parts decides which branch
            // handles the body.
            String[] variables = messageBody.split("\\?");

            // Both storage branches need WRITE_EXTERNAL_STORAGE; without it the reply is neither
            // saved nor shown.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (variables.length == 3) {
                    // These lengths match StopServiceBroadcast's fixed-width format: 13 characters
                    // for the time, 12 for each signed coordinate such as "+029.0123456", plus two
                    // "?" separators, giving 13+1+12+1+12 = 39.
                    if (messageBody.length() == 39 && variables[0].length() == 13 &&
                            variables[1].length() == 12 && variables[2].length() == 12) {
                        // DecimalFormat uses the default locale of the sending device, which may
                        // write a comma as the decimal separator; Double.parseDouble accepts only
                        // a dot.
                        variables[1] = variables[1].replace(",", ".");
                        variables[2] = variables[2].replace(",", ".");

                        try {
                            timestamp = Long.parseLong(variables[0]);
                            latitude = Double.parseDouble(variables[1]);
                            longitude = Double.parseDouble(variables[2]);
                        } catch (NumberFormatException e) {
                            // A body of the right shape that does not parse as numbers ends the
                            // broadcast without saving anything or showing a notification.
                            return;
                        }

                        // Only valid coordinates are saved. For example, "+095.0000000" passes the
                        // length check but fails here and is dropped.
                        if ((-90.0 <= latitude && latitude <= 90.0) &&
                                (-180.0 <= longitude && longitude <= 180.0)) {
                            // The reply is saved to "kisi_gelen_konum_bilgi" before the
                            // notification, so the map opened from the notification can find the
                            // stored point.
                            gelen_konum_bilgi_DB gelenDb = Room.databaseBuilder(context,
                                    gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi")
                                    .allowMainThreadQueries().fallbackToDestructiveMigration().build();

                            List<LocationPoint> konumlar = new ArrayList<>();
                            konumlar.add(new LocationPoint(senderName, sender, latitude, longitude, timestamp));
                            gelenDb.getGelenKonumDao().insertAll(konumlar);
                            gelenDb.close();

                            showLocationNotification(context, longitude, latitude, senderName, timestamp);
                        }
                    }
                } else if (variables.length == 2) {
                    // Any other two-part body, or a text that itself contains "?" and so splits
                    // into more parts, is ignored here.
                    if (variables[0].equals("true_message_fragment")) {
                        final String trueMessageBody = variables[1];
                        true_message_list_DB trueMessageListDb = Room.databaseBuilder(context,
                                true_message_list_DB.class, "true_messsage_list")
                                .fallbackToDestructiveMigration().allowMainThreadQueries().build();

                        // The stored list is searched by sender name: a match is updated in place,
                        // and a new entry is inserted only after the last element has been checked
                        // without a match.
                        final List<ContactInfo> contactInfoList = trueMessageListDb.getTrueMessageListDao().getAll();

                        if (contactInfoList.size() != 0) {
                            for (int i = 0; i < contactInfoList.size(); i++) {
                                if (contactInfoList.get(i).getName().equals(senderName)) {
                                    // The stored message is compared with the whole messageBody,
                                    // including the prefix, and the update writes only the text
                                    // after the "?".
                                    if (!contactInfoList.get(i).getMessage().equals(messageBody)) {
                                        contactInfoList.get(i).setMessage(trueMessageBody);
                                        trueMessageListDb.getTrueMessageListDao().update(contactInfoList.get(i));
                                    }
                                    break;
                                } else {
                                    // The insert runs only on the last pass through the loop,
                                    // which is reached only when no earlier entry matched, because
                                    // a match breaks out of the loop.
                                    if (i == contactInfoList.size() - 1) {
                                        ContactInfo info = new ContactInfo(senderName, sender, trueMessageBody);
                                        trueMessageListDb.getTrueMessageListDao().insert(info);
                                    }
                                }
                            }
                        } else {
                            // With an empty table, the first true message from any sender is
                            // inserted directly.
                            ContactInfo info = new ContactInfo(senderName, sender, trueMessageBody);
                            trueMessageListDb.getTrueMessageListDao().insert(info);
                        }

                        trueMessageListDb.close();
                        // The notification is shown after every true_message_fragment body,
                        // whether the entry was inserted, updated or left unchanged.
                        showMessageNotification(context, senderName);
                    }
                }
            }
        }
    }
}
