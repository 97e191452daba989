/*
 * Static helpers for a permission snackbar that opens this app's system settings page, banner ad
 * loading, a reverse-geocoded address dialog, and checks for telephony, GPS, high-accuracy
 * location mode and Google Play services, plus string encryption. encrypt and decrypt are a pair:
 * both derive the same AES key through buildKey and move ciphertext as Base64 text, so only output
 * of encrypt is valid input to decrypt. The one piece of shared state is the static dialog, which
 * checkPlayServices keeps between calls so repeated checks reuse a showing error dialog. Several
 * helpers cast the Context to Activity and need an Activity there.
 */
package com.elrelia.loc.locfly.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elrelia.loc.locfly.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    /**
     * Last error dialog built by checkPlayServices. It is null until the first resolvable failure,
     * and it holds the Activity it was built for.
     */
    private static Dialog dialog;


    /**
     * Shows the permission-denied message for 5000 ms with a Settings action. context must be an
     * Activity, since the action casts it to start the settings screen for a result.
     */
    public static void showPermissionSnackbar(final Context context, FrameLayout frameLayout) {
        Snackbar snackbar = Snackbar.make(frameLayout, R.string.text_for_snackbar_permission_denied, 5000)
                .setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package-scheme URI built from this app's package name points the
                        // application details screen at this app.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) context).startActivityForResult(intent, 1999);
                    }
                })
                .setActionTextColor(context.getResources().getColor(R.color.colorPrimaryText));
        View snackbarView = snackbar.getView();
        // snackbar_text and snackbar_action are the message and button views inside the design
        // library's snackbar layout. Allowing three lines lets a long message wrap.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        TextView textView2 = snackbarView.findViewById(R.id.snackbar_action);
        textView2.setTextColor(context.getResources().getColor(R.color.white));
        textView2.setTypeface(null, Typeface.BOLD);
        snackbar.show();
    }

    /**
     * Same snackbar as the FrameLayout overload; it differs only in the layout the snackbar
     * attaches to.
     */
    public static void showPermissionSnackbar(final Context context, RelativeLayout relativeLayout) {
        Snackbar snackbar = Snackbar.make(relativeLayout, R.string.text_for_snackbar_permission_denied, 5000)
                .setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) context).startActivityForResult(intent, 1999);
                    }
                })
                .setActionTextColor(context.getResources().getColor(R.color.colorPrimaryText));
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        TextView textView2 = snackbarView.findViewById(R.id.snackbar_action);
        textView2.setTextColor(context.getResources().getColor(R.color.white));
        textView2.setTypeface(null, Typeface.BOLD);
        snackbar.show();
    }


    /**
     * Initializes Mobile Ads with the app id and requests a banner into adView. The listener
     * mostly logs: it shows the view once an ad has loaded and hides it with GONE when the ad is
     * closed.
     */
    public static void loadAd(Context context, final AdView adView) {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(" onAdLoaded", " onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // i is the ad request error code; the view's visibility is left unchanged on
                // failure.
                Log.i("  onAdFailedToLoad", String.valueOf(i));
            }

            @Override
            public void onAdOpened() {
                Log.i("  onAdOpened", "  onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.i("  onAdClosed", "  onAdClosed");
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("  onAdLeftApplication", "  onAdLeftApplication");
            }
        });

    }

    /**
     * Parameters come longitude first. The lookup runs synchronously before the dialog is built,
     * and its text, including any fallback strings, becomes the message. The dialog can't be
     * cancelled, so only the OK button closes it.
     */
    public static void showAddressDialog(Context context, Double longitude, Double latitude) {
        String address = lookupAddress(context, longitude, latitude);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        dialog.setTitle(R.string.adrss_information);
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.ic_adress);
        dialog.setMessage(address);
        dialog.setPositiveButton(context.getString(R.string.okey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }


    /**
     * PHONE_TYPE_NONE, as on devices without voice telephony, gives false; any other phone type
     * gives true.
     */
    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        assert tm != null;
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Builds a five-line text from the first Geocoder match: street, city, state, country and
     * postal code, each after its label string. For example, a match with no locality gets the
     * not_found_city string on the city line. Both Doubles are unboxed, so a null coordinate
     * throws NullPointerException.
     */
    private static String lookupAddress(Context context, Double longitude, Double latitude) {
        String address = "";
        try {
            Geocoder myLocation = new Geocoder(context, Locale.getDefault());
            // Geocoder takes latitude first, so the arguments are swapped from this method's
            // parameter order. maxResults 1 keeps the list to at most one entry.
            List<Address> myList = myLocation.getFromLocation(latitude, longitude, 1);
            // A null or empty list gives only the no-address string. An IOException from the
            // geocoder, caught below, gives the same string.
            if (myList == null || myList.size() == 0) {
                address = context.getString(R.string.no_adress_information);
            } else {
                String firstLine = myList.get(0).getAddressLine(0);
                String city = myList.get(0).getLocality();
                if (city == null) {
                    city = context.getString(R.string.not_found_city);
                }
                String state = myList.get(0).getAdminArea();
                if (state == null) {
                    state = context.getString(R.string.not_found_state);
                }
                String country = myList.get(0).getCountryName();
                if (country == null) {
                    country = context.getString(R.string.not_found_country);
                }
                String postalCode = myList.get(0).getPostalCode();
                if (postalCode == null) {
                    postalCode = context.getString(R.string.not_found_postalcode);
                }
                String featureName = myList.get(0).getFeatureName();
                String streetName = myList.get(0).getThoroughfare();
                if (streetName == null) {
                    streetName = context.getString(R.string.not_found_streetname);
                }
                address = context.getString(R.string.street) + streetName + "\n" +
                        context.getString(R.string.city) + city + "\n" +
                        context.getString(R.string.state) + state + "\n" +
                        context.getString(R.string.country) + country + "\n" +
                        context.getString(R.string.postalcode) + postalCode;
            }
        } catch (IOException e) {
            e.printStackTrace();
            address = context.getString(R.string.no_adress_information);
        }
        return address;
    }

    /**
     * Hashes the fixed key string into an AES key, encrypts the default-charset bytes of plainText
     * and returns the ciphertext as Base64 text. Base64.DEFAULT wraps lines and ends with a
     * newline, so the result contains line breaks; Base64.decode in decrypt accepts them.
     */
    public static String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String key = "locfly_key_string";
        SecretKeySpec secretKey = buildKey(key);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] plainTextBytes = plainText.getBytes();
        byte[] buf = cipher.doFinal(plainTextBytes);
        byte[] base64Bytes = Base64.encode(buf, Base64.DEFAULT);
        return new String(base64Bytes);
    }


    /**
     * Reverses encrypt: it Base64-decodes the text, decrypts with the same derived key and
     * rebuilds the string with the default charset. Input not made with this key can fail with
     * BadPaddingException or IllegalBlockSizeException, and malformed Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    public static String decrypt(String encryptedText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String key = "locfly_key_string";
        SecretKeySpec key2 = buildKey(key);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key2);
        byte[] decval = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(decval);
    }


    /**
     * Returns true only when the GPS provider itself is enabled; network location being on does
     * not count.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assert lm != null;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    // Derives an AES key from the SHA-256 hash of the given string
    private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // A SHA-256 digest is 32 bytes, so a string of any length gives a 256-bit AES key. The
        // same string always yields the same key, which is what lets decrypt undo encrypt.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] keyBytes = key.getBytes("UTF-8");
        sha.update(keyBytes, 0, keyBytes.length);
        byte[] key32 = sha.digest();
        return new SecretKeySpec(key32, "AES");
    }


    // Mode 3 is the high accuracy location mode
    public static boolean isHighAccuracyLocationEnabled(Context context) {
        // -5 is not a LOCATION_MODE value, so if the setting can't be read the method returns
        // false.
        int locationMode = -5;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * Shows the no-SIM message with a single OK button; setCancelable(false) makes that button the
     * only way to close it.
     */
    public static void showNoSimDialog(Context context) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setMessage(context.getString(R.string.no_sim_support))
                .setPositiveButton(context.getString(R.string.okey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                }).setCancelable(false)
                .create().show();
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable error shows the platform
     * error dialog, which can't be cancelled, while an unresolvable one only shows a toast; both
     * return false. context must be an Activity on the resolvable path.
     */
    public static boolean checkPlayServices(final Context context) {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // A dialog that is still showing is kept rather than replaced, so a repeated call
                // does not stack dialogs. A dismissed one is rebuilt for the current result.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = googleAPI.getErrorDialog((Activity) context, result, 2404);
                    dialog.setCancelable(false);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }

            } else {
                Toast.makeText(context, R.string.this_device_not_supported, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

}
