/*
 * Lets the user get the device's current position from LocService and send it by SMS to contacts
 * picked from the phone's address book. The get-location button first checks location settings and
 * then starts the service. StatusReceiver, registered in onResume, takes the service's broadcasts,
 * stores the fix in location and lastLocationText, and resets the buttons. Contacts load into
 * contacts, which the list adapter wraps. Tapping a row appends to selectedContacts and inserts a
 * label at the front of the grid, so grid children run in reverse list order. The OK button runs
 * SmsSendTask on a copy of the selection, and its progress updates remove each sent contact from
 * both the list and the grid.
 */
package com.elrelia.loc.locfly.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.adapter.ContactListAdapter;
import com.elrelia.loc.locfly.model.Contact;
import com.elrelia.loc.locfly.service.LocService;
import com.elrelia.loc.locfly.util.AppUtils;
import com.elrelia.loc.locfly.views.LabelViewFactory;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SendLocationFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * One shared Toast for the whole screen: each new message cancels the one still showing, so
     * rapid events replace each other instead of queueing.
     */
    Toast toast;
    /**
     * Rebuilt on every onResume with the three action strings that StatusReceiver handles.
     */
    IntentFilter intentFilter;
    private TextView statusText;
    private Button okButton;
    private Button cancelButton;
    private Button getLocationButton;
    private Button stopServiceButton;
    private RelativeLayout rootLayout;
    /**
     * Created on the first onResume and reused after that. A non-null value is what onPause and
     * onStop check before they unregister it.
     */
    private StatusReceiver statusReceiver;
    private GridLayout selectedContactsLayout;
    private SearchView searchView;
    /**
     * Row last tapped in the contact list. It is replaced on each tap, then appended to
     * selectedContacts unless the duplicate check matches it.
     */
    private Contact currentContact = new Contact();
    private ListView contactsListView;
    private ContactListAdapter contactAdapter;
    /**
     * Chosen recipients in tap order. The grid shows the same entries in reverse, because each new
     * label is inserted at child index 0.
     */
    private List<Contact> selectedContacts;
    /**
     * Backing list of the ContactListAdapter. loadContacts fills it and sortContacts reorders it
     * in place, so changes reach the list view after notifyDataSetChanged.
     */
    private List<Contact> contacts;
    /**
     * Contacts whose send threw inside SmsSendTask. The final progress update reads this list and
     * clears it when it builds the summary dialog.
     */
    private List<Contact> failedContacts;
    /**
     * Last fix received from LocService. formatLocationMessage reads it again for every message
     * the task sends.
     */
    private Location location;
    /**
     * Stays empty until StatusReceiver gets a fix. sendSms refuses to send while it is empty.
     */
    private String lastLocationText = "";
    /**
     * Prefix of the per-contact broadcast action. The contact's name is appended to it, so each
     * message gets its own sent-result receiver.
     */
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    /**
     * Loaded by restorePreferences. It is false when the key is absent, since
     * Boolean.parseBoolean(null) returns false.
     */
    private boolean tooltipsEnabled;
    /**
     * Shared by both tooltip click handlers and never cleared here. Once either tooltip has been
     * shown, neither shows again for this fragment instance.
     */
    private boolean tooltipShowing = false;
    private SharedPreferences prefs;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    public SendLocationFragment() {
    }

    /**
     * The flag means a location fetch is running. True disables the get-location button and
     * enables the stop button; false does the reverse. Every path that ends or fails a fetch
     * passes false, so the user can start again.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (enabled) {
            getLocationButton.setEnabled(false);
            stopServiceButton.setEnabled(true);
        } else {
            getLocationButton.setEnabled(true);
            stopServiceButton.setEnabled(false);
        }
    }

    /**
     * Asks Play Services whether the device settings can serve a high-accuracy request (10 s
     * interval, 5 s fastest) before starting LocService. The service is started only when that
     * check passes. On failure the buttons reset, a snackbar is shown, and the system's resolution
     * dialog opens when the status allows one.
     */
    private void requestLocation() {
        LocationRequest locationRequest = new LocationRequest()
                .setInterval(1000L * 10)
                .setFastestInterval(1000L * 5)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        com.google.android.gms.location.LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.location.LocationSettingsResponse>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task) {
                        try {
                            // getResult rethrows a failed check as ApiException, so reaching the
                            // next line means the settings passed. The response value itself is
                            // not used.
                            com.google.android.gms.location.LocationSettingsResponse response = task.getResult(com.google.android.gms.common.api.ApiException.class);
                            // If this returns false, the service isn't started and the buttons and
                            // status text keep their current state.
                            if (AppUtils.checkPlayServices(getActivity())) {
                                Intent intent = new Intent(getActivity(), LocService.class);
                                // ContextCompat chooses startForegroundService or startService
                                // according to the platform level.
                                ContextCompat.startForegroundService(getActivity(), intent);
                                // A fetch is now running: the get button is off and the stop
                                // button is on until StatusReceiver or the stop button resets
                                // them.
                                setButtonsEnabled(true);
                                statusText.setText(getString(R.string.getting_location));
                            }
                        } catch (com.google.android.gms.common.api.ApiException exception) {
                            // The buttons reset before anything else, so the user can retry after
                            // any settings failure, whether or not a resolution dialog follows.
                            setButtonsEnabled(false);
                            Snackbar.make(rootLayout, getString(R.string.gps_is_off_try_again_snack), 3500).show();
                            switch (exception.getStatusCode()) {
                                // Only this status leads to a resolution dialog. Any other status
                                // code ends with just the snackbar shown above.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exception;
                                        // The activity is passed in, so the dialog's result goes
                                        // to the hosting activity under request code 1001, not to
                                        // this fragment.
                                        resolvable.startResolutionForResult(getActivity(), 1001);
                                    } catch (IntentSender.SendIntentException e) {
                                        // If the dialog can't be launched, or the exception isn't
                                        // resolvable, the snackbar is the only feedback.
                                        break;
                                    } catch (ClassCastException e) {
                                        break;
                                    }
                            }

                        }
                    }
                });

    }

    /**
     * Loads a full-screen ad and shows it as soon as loading finishes. onCreateView calls this, so
     * each new view of the fragment loads one ad. The other callbacks only log.
     */
    private void initAds() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.gecis_konum_gonder));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(" onAdLoaded", " onAdLoaded");
                // The ad is shown straight from the load callback, without waiting for any user
                // action.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged with its error code, and the screen works the same
                // without the ad.
                Log.i("  onAdFailedToLoad", String.valueOf(errorCode));

            }

            @Override
            public void onAdOpened() {
                Log.i("  onAdOpened", "  onAdOpened");

            }

            @Override
            public void onAdClosed() {
                Log.i("  onAdClosed", "  onAdClosed");

            }

            @Override
            public void onAdLeftApplication() {
                Log.i("  onAdLeftApplication", "  onAdLeftApplication");

            }
        });

    }

    /**
     * Builds the SMS body. Epoch milliseconds, latitude and longitude are joined by '?' and passed
     * through AppUtils.encrypt, then a newline and a map URL are added. Coordinates keep seven
     * decimals and at least three integer digits, with an explicit '+' at or above zero. Example:
     * latitude 41.0 and longitude -8.5 give 't?+041.0000000?-008.5000000' before encryption, and
     * the URL query '+041.0000000,-008.5000000'.
     */
    public String formatLocationMessage(Location location) {
        String finalLatTrim = null;
        String finalLngTrim = null;
        Double longitude = location.getLongitude();
        Double latitude = location.getLatitude();
        // The timestamp is taken on each call, so each recipient's message carries the time it was
        // built, not the time of the fix.
        Date d = new Date();
        Long depoch = d.getTime();
        String aepoch = String.valueOf(depoch);
        // Negative values use this pattern, which takes DecimalFormat's default minus prefix: -8.5
        // becomes -008.5000000. Extra digits round half-even, and the symbols follow the default
        // locale.
        DecimalFormat df = new DecimalFormat("000.0000000");
        // '+' is not a special pattern character, so it becomes a literal prefix: 41.0 becomes
        // +041.0000000. Zero takes this branch and becomes +000.0000000.
        DecimalFormat posi = new DecimalFormat("+000.0000000");
        if (longitude >= 0) {
            finalLngTrim = posi.format(longitude);
        } else {
            finalLngTrim = df.format(longitude);
        }
        if (latitude >= 0) {
            finalLatTrim = posi.format(latitude);
        } else {
            finalLatTrim = df.format(latitude);
        }
        String mes = aepoch + "?" + finalLatTrim + "?" + finalLngTrim;
        String url = "http://maps.google.com?q=" + finalLatTrim + "," + finalLngTrim;
        // Both assignments sit inside the try. If encryption throws, mes keeps the plain timestamp
        // and coordinates and the URL is not appended.
        try {
            mes = AppUtils.encrypt(mes);
            // The readable map URL goes on its own line after the encrypted text.
            mes = mes + " \n " + url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mes;
    }

    //----USER INTERFACE METHODS---------------------------
    void hideKeyboard() {
        // Hides the soft keyboard using the window token of the focused view. If nothing has
        // focus, a new unattached View is used instead, so there is always a view to ask for a
        // token. getActivity() must be non-null when this runs.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v == null)
            v = new View(getActivity());
        assert imm != null;
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    void loadContacts() {
        // Reads every phone-number row, so a person with several numbers gives one Contact per
        // number. Rows are appended without clearing contacts, and callers sort the list
        // afterwards.
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // A null projection returns all columns. The name and number columns are then looked up by
        // name on each row.
        Cursor people = cr.query(uri, null, null, null, null);
        assert people != null;
        while (people.moveToNext()) {
            String name = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            String number = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contacts.add(new Contact(name, number));
        }
        people.close();
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // With no contacts loaded, for example when contacts permission was denied, typing neither
        // shows nor filters the list.
        if (contacts.size() > 0) {
            // Non-empty text reveals the list. Clearing the text still filters back to everything,
            // but leaves the list's visibility as it was.
            if (!TextUtils.isEmpty(s)) {
                contactsListView.setVisibility(View.VISIBLE);
            }
            contactAdapter.getFilter().filter(s);
        }
        return false;
    }

    /**
     * Wires up the search box. Text changes filter the contact list, and the box, its text field
     * and its magnifier icon each toggle the list and keyboard when clicked. The selected-contacts
     * grid starts hidden until the first pick.
     */
    void setupSearchView() {

        hideKeyboard();
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search_person));
        selectedContactsLayout.setVisibility(View.GONE);

        // Runs when the collapsed search box expands. With contacts permission, the two visibility
        // steps together always leave the list hidden, and the keyboard stays open only when
        // contacts exist. Without the permission, or with no contacts, the keyboard is hidden.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    if (contacts != null && contacts.size() > 0)
                        contactsListView.setVisibility(View.VISIBLE);
                    else
                        contactsListView.setVisibility(View.GONE);
                    if (contactsListView.getVisibility() == View.VISIBLE)
                        contactsListView.setVisibility(View.GONE);
                    if (contacts.size() != 0) {
                        return;
                    }
                }
                hideKeyboard();
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the query also makes the SearchView call onQueryTextChange with empty
                // text, which resets the adapter filter.
                contactsListView.setVisibility(View.GONE);
                searchView.setQuery("", false);
                return false;
            }
        });
        // The inner text field and the icon are found by the support library's view ids, so click
        // handlers can be attached that the SearchView API doesn't offer.
        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While tooltips are enabled, the first tap shows the explanation overlay instead
                // of acting on the tap, with the keyboard hidden first.
                if (tooltipsEnabled && !tooltipShowing) {
                    hideKeyboard();
                    tooltipShowing = true;
                    com.getkeepsafe.taptargetview.TapTarget tooltip = com.getkeepsafe.taptargetview.TapTarget
                            .forView(searchText,
                                    getActivity().getString(R.string.search_icon_iv_tooltip_title),
                                    getActivity().getString(R.string.search_icon_iv_tooltip_description));
                    com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(), tooltip
                            .outerCircleColor(R.color.tooltip_search_icon_iv).outerCircleAlpha(0.96f).targetCircleColor(R.color.white).titleTextSize(20).titleTextColor(R.color.white)
                            .descriptionTextSize(14).descriptionTextColor(R.color.white).textTypeface(Typeface.SANS_SERIF).dimColor(R.color.black).drawShadow(true).cancelable(false)
                            .tintTarget(true).transparentTarget(true).targetRadius(25));
                } else {
                    // Normal tap with permission: a hidden list opens when contacts exist, and
                    // with no contacts the keyboard is dropped. Without the permission the tap
                    // only drops the keyboard.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                        if (contacts != null && contacts.size() > 0 && contactsListView.getVisibility() == View.GONE)
                            contactsListView.setVisibility(View.VISIBLE);
                        if (contacts.size() == 0) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            View currentFocus = getActivity().getCurrentFocus();
                            if (currentFocus == null)
                                currentFocus = new View(getActivity());
                            assert imm != null;
                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            return;
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        View currentFocus = getActivity().getCurrentFocus();
                        if (currentFocus == null)
                            currentFocus = new View(getActivity());
                        assert imm != null;
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
        });

        final ImageView magIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        magIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same one-time tooltip as the text field, anchored on the icon. The keyboard
                // is not hidden on this path.
                if (tooltipsEnabled && !tooltipShowing) {
                    tooltipShowing = true;
                    com.getkeepsafe.taptargetview.TapTarget tooltip = com.getkeepsafe.taptargetview.TapTarget
                            .forView(magIcon,
                                    getActivity().getString(R.string.search_icon_iv_tooltip_title),
                                    getActivity().getString(R.string.search_icon_iv_tooltip_description));
                    com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(), tooltip
                            .outerCircleColor(R.color.tooltip_search_icon_iv).outerCircleAlpha(0.96f).targetCircleColor(R.color.white).titleTextSize(20).titleTextColor(R.color.white)
                            .descriptionTextSize(14).descriptionTextColor(R.color.white).textTypeface(Typeface.SANS_SERIF).dimColor(R.color.black).drawShadow(true).cancelable(false)
                            .tintTarget(true).transparentTarget(true).targetRadius(25));
                } else {

                    // Toggles the list: a hidden list opens when contacts exist, and a visible
                    // list closes and takes the keyboard with it.
                    if (contacts != null && contacts.size() > 0 && contactsListView.getVisibility() == View.GONE)
                        contactsListView.setVisibility(View.VISIBLE);
                    else if (contactsListView.getVisibility() == View.VISIBLE) {
                        contactsListView.setVisibility(View.GONE);
                        hideKeyboard();
                    }

                }
            }
        });

    }


    /**
     * Reads the tooltip setting from the app's private preferences. Both tooltip handlers read
     * tooltipsEnabled at click time, so this must have run before the first click.
     */
    public void restorePreferences() {
        prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        tooltipsEnabled = prefs.getBoolean("MainFragmentTooltipState", Boolean.parseBoolean(null));
    }

    /**
     * Handles picks from the contact list. A new contact is appended to selectedContacts and its
     * label inserted at grid index 0; a duplicate shows a toast instead. Afterwards every grid
     * label gets a fresh remove handler, because each insert shifts the child positions.
     */
    public void setupContactList() {
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedContactsLayout.setVisibility(View.VISIBLE);
                currentContact = (Contact) parent.getItemAtPosition(position);
                // Duplicate check: entries before the last are compared by name ignoring case, and
                // the last entry by exact name. Getting past the last entry without a match adds
                // the contact. Example with [A, B]: tapping B skips A, matches at the last check
                // and shows the toast; tapping C reaches the last entry with no match and is
                // added.
                if (selectedContacts.size() > 0) {
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (i >= selectedContacts.size() - 1 || !selectedContacts.get(i).getName().toLowerCase().equals(currentContact.getName().toLowerCase())) {
                            if (i == selectedContacts.size() - 1) {
                                if (!selectedContacts.get(selectedContacts.size() - 1).getName().equals(currentContact.getName())) {
                                    selectedContacts.add(currentContact);
                                    selectedContactsLayout.setVisibility(View.VISIBLE);
                                    LabelViewFactory labelFactory = new LabelViewFactory(getActivity());
                                    TextView label = labelFactory.createLabel(getContext(), currentContact.getName());
                                    de.hdodenhof.circleimageview.CircleImageView button = labelFactory.createCancelButton(getContext());
                                    LinearLayout itemLayout = labelFactory.createItemLayout(getActivity(),
                                            label,
                                            button);
                                    selectedContactsLayout.addView(itemLayout, 0);
                                    // After a successful add, any toast still showing is cancelled
                                    // and the loop ends.
                                    if (toast != null) toast.cancel();
                                    break;
                                } else {
                                    if (toast != null) toast.cancel();
                                }
                            } else {
                                continue;
                            }
                        } else {
                            if (toast != null) toast.cancel();
                        }

                        // Reached only on a match, whether at an earlier entry or at the last one.
                        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.contact_already_added), Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    }

                } else {
                    // Empty selection: the first pick is added without any check.
                    selectedContacts.add(currentContact);
                    selectedContactsLayout.setVisibility(View.VISIBLE);
                    LabelViewFactory labelFactory = new LabelViewFactory(getActivity());
                    TextView label = labelFactory.createLabel(getContext(), currentContact.getName());
                    de.hdodenhof.circleimageview.CircleImageView button = labelFactory.createCancelButton(getContext());
                    LinearLayout itemLayout = labelFactory.createItemLayout(getActivity(),
                            label,
                            button);
                    selectedContactsLayout.addView(itemLayout, 0);
                }

                contactAdapter.notifyDataSetChanged();
                sortContacts();
                if (contacts != null && contacts.size() > 0) {
                    contactsListView.setVisibility(View.VISIBLE);
                } else
                    contactsListView.setVisibility(View.GONE);
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    if (selectedContactsLayout.getVisibility() == View.VISIBLE) {
                        // Child i shows selectedContacts[size - 1 - i]. For example, with [A, B,
                        // C], child 0 is C and child 2 is A.
                        for (int i = 0; i < selectedContactsLayout.getChildCount(); i++) {
                            LinearLayout linearLayout = (LinearLayout) selectedContactsLayout.getChildAt(i);
                            final Contact contact = selectedContacts.get(selectedContacts.size() - 1 - i);
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes the captured view and the captured contact rather
                                    // than positions, so it stays correct after other labels have
                                    // been removed.
                                    selectedContactsLayout.removeView(linearLayout);
                                    selectedContacts.remove(contact);
                                    contactAdapter.notifyDataSetChanged();
                                    sortContacts();
                                    if (contacts != null && contacts.size() > 0) {
                                        contactsListView.setVisibility(View.VISIBLE);
                                    } else
                                        contactsListView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } else {
                    selectedContactsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebinds remove handlers to the grid labels using the same reverse mapping as after a pick.
     * In onCreateView the selection has just been created empty, so there this only hides the
     * grid.
     */
    public void restoreSelectedContacts() {
        if (selectedContacts != null && selectedContacts.size() > 0) {

            if (selectedContactsLayout.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < selectedContactsLayout.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) selectedContactsLayout.getChildAt(i);
                    final Contact contact = selectedContacts.get(selectedContacts.size() - 1 - i);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedContactsLayout.removeView(linearLayout);
                            selectedContacts.remove(contact);
                            contactAdapter.notifyDataSetChanged();
                            sortContacts();
                            if (contacts != null && contacts.size() > 0) {
                                contactsListView.setVisibility(View.VISIBLE);
                            } else
                                contactsListView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } else {
            selectedContactsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts contacts in place by name with a collator for the current locale at primary strength,
     * so differences in case and accents don't change the order. An empty list is left alone.
     */
    public void sortContacts() {
        if (contacts.size() > 0) {
            Collections.sort(contacts, new Comparator<Contact>() {
                public int compare(Contact object1, Contact object2) {
                    Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                    collator.setStrength(Collator.PRIMARY);
                    return collator.compare(object1.getName(), object2.getName());
                }
            });
        }
    }

    /**
     * Starts a fetch only when both coarse and fine location are granted. Otherwise it requests
     * both, and a grant continues in onRequestPermissionsResult under code 61.
     */
    public void setupLocationButton() {
        getLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    requestLocationPermission();
                }
            }
        });
    }

    /**
     * OK sends to the selection once SMS permission is held, or requests it under code 62, whose
     * grant calls sendSms. Stop ends LocService, resets the status text and re-enables the get
     * button.
     */
    public void setupButtons() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    sendSms();
                } else {
                    requestSmsPermission();
                }
            }
        });

        stopServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText(getString(R.string.location));
                Intent mServiceIntent = new Intent(getActivity(), LocService.class);
                getActivity().stopService(mServiceIntent);
                setButtonsEnabled(false);

            }
        });

    }

    /**
     * Resets the screen: stops LocService, hides the list, resets the status text, and removes
     * every selected label and contact.
     */
    public void setupResetButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText(getString(R.string.location));
                contactsListView.setVisibility(View.GONE);
                setButtonsEnabled(false);
                Intent mServiceIntent = new Intent(getActivity(), LocService.class);
                getActivity().stopService(mServiceIntent);
                setButtonsEnabled(false);
                // Each pass removes the current last child, using the list size, which doesn't
                // change during the loop. With three labels it removes child 2, then child 1, then
                // child 0.
                for (int i = 0; i < selectedContacts.size(); i++) {
                    LinearLayout linearLayout = (LinearLayout) selectedContactsLayout.getChildAt(selectedContacts.size() - 1 - i);
                    selectedContactsLayout.removeView(linearLayout);
                }
                // The list is cleared only after the loop, because the loop's bounds and indexes
                // depend on its size.
                selectedContacts.clear();
            }
        });
    }

//-----SENDING SMS & REQUEST PERMISSION------------

    public void sendSms() {
        // Sending needs telephony, a received fix and at least one recipient. If a fix or a
        // recipient is missing, a toast explains; without telephony, AppUtils.showNoSimDialog is
        // called instead.
        if (AppUtils.hasTelephony(getActivity())) {
            if (!lastLocationText.equals("") && selectedContacts.size() > 0) {

                // Resets the filter and collapses the search, so the list covers all contacts
                // again when sending ends.
                contactAdapter.getFilter().filter("");
                searchView.setQuery("", false);
                searchView.setIconified(true);
                contactsListView.setVisibility(View.GONE);
                // execute takes varargs, and a List[] is passed as the params array itself. That
                // is why the cast in doInBackground succeeds, with the copy at index 0.
                new SmsSendTask(getActivity()).execute(new List[]{new ArrayList<>(selectedContacts)});
            } else {
                if (toast != null) toast.cancel();
                toast = Toast.makeText(getActivity(), getActivity().getString(R.string.fill_empty_areas), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            AppUtils.showNoSimDialog(getContext());
        }
    }

    /**
     * Shows a rationale dialog when the system says one is warranted. Its OK button, like the
     * direct path, requests both location permissions under code 61, the code
     * onRequestPermissionsResult checks.
     */
    public void requestLocationPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 61);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 61);
        }

    }

    /**
     * Same rationale pattern for contacts, under code 63. A grant loads and sorts the contacts in
     * onRequestPermissionsResult.
     */
    public void requestContactsPermission() {

        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 63);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 63);
        }
    }

    /**
     * Same rationale pattern for SMS, under code 62. A grant calls sendSms directly.
     */
    public void requestSmsPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 62);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        } else {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 62);
        }
    }


    /**
     * Called only because onCreateView sets setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sl_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the screen in a fixed order. Views are bound and lists created before the adapter and
     * listeners that use them; contacts are then loaded or requested and sorted; last, the
     * handlers are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gonder_konum, container, false);
        initAds();
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_fragment_gonder_konum);
        statusText = (TextView) view.findViewById(R.id.tv_konum_gonder_konum);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn_gonder_konum);
        okButton = (Button) view.findViewById(R.id.ok_btn_gonder_konum);
        getLocationButton = (Button) view.findViewById(R.id.btn_get_konum);
        stopServiceButton = (Button) view.findViewById(R.id.btn_stop_service_konum_gonder);
        selectedContactsLayout = (GridLayout) view.findViewById(R.id.gl_gonder_konum);
        contactsListView = (ListView) view.findViewById(R.id.lv_gonder_konum);
        searchView = (SearchView) view.findViewById(R.id.sv_gonder_konum);
        setHasOptionsMenu(true);
        // The cast requires an AppCompatActivity host. requireNonNull turns a missing action bar
        // into an immediate NullPointerException.
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle(getString(R.string.send_location));
        selectedContacts = new ArrayList<>();
        contacts = new ArrayList<>();
        failedContacts = new ArrayList<>();
        // The adapter holds this same contacts instance, so later loads and in-place sorts are
        // what the list view shows.
        contactAdapter = new ContactListAdapter(getActivity(), contacts);
        contactsListView.setAdapter(contactAdapter);
        // Without permission, contacts stays empty until a grant under code 63 fills it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else requestContactsPermission();
        restorePreferences();
        setupSearchView();
        sortContacts();
        setupContactList();
        setupLocationButton();
        setupButtons();
        setupResetButton();
        restoreSelectedContacts();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard as the fragment is destroyed.
        hideKeyboard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the how-to dialog with four message strings joined by newlines. The item is still
        // passed on to super.
        if (item.getItemId() == R.id.sl_howTOuse) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.how_to_send_loc_manuel_title)
                    .setMessage(getResources().getString(R.string.how_to_send_loc_manuel_message_1)
                            + "\n" + getResources().getString(R.string.how_to_send_loc_manuel_message_2)
                            + "\n" + getResources().getString(R.string.how_to_send_loc_manuel_message_3)
                            + "\n" + getResources().getString(R.string.how_to_send_loc_manuel_message_4)
                    )
                    .setPositiveButton(getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the status receiver and stops LocService, so a fetch still running ends when
        // the screen pauses. Unregistering a receiver that isn't registered throws
        // IllegalArgumentException, which is caught and dropped here.
        try {
            if (statusReceiver != null) {
                getActivity().unregisterReceiver(statusReceiver);
                Intent mServiceIntent = new Intent(getActivity(), LocService.class);
                getActivity().stopService(mServiceIntent);
                hideKeyboard();
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 61 requests two permissions, so two results are read, and both must be granted
        // before the fetch starts.
        if (requestCode == 61) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                requestLocation();
            } else {
                AppUtils.showPermissionSnackbar(getActivity(), rootLayout);
                hideKeyboard();
            }
        }
        // A grant retries the send that the missing permission blocked.
        if (requestCode == 62) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                sendSms();
            } else {
                AppUtils.showPermissionSnackbar(getActivity(), rootLayout);
                hideKeyboard();
            }
        }
        if (requestCode == 63) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Fills the adapter's list, sorts it, and refreshes the view.
                loadContacts();
                sortContacts();
                contactAdapter.notifyDataSetChanged();
            } else {
                AppUtils.showPermissionSnackbar(getActivity(), rootLayout);
                hideKeyboard();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is created once, but the filter is built new every time, so actions are
        // never added twice to the same filter.
        if (statusReceiver == null) {
            statusReceiver = new StatusReceiver();
            intentFilter = new IntentFilter();
        } else {
            intentFilter = new IntentFilter();
        }
        intentFilter.addAction("gonder_konum_action");
        intentFilter.addAction("stopself_intent");
        intentFilter.addAction("timeout_intent");

        // Registered from resume until pause, so broadcasts sent while the screen is paused don't
        // reach it.
        getActivity().registerReceiver(statusReceiver, intentFilter);
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Repeats the onPause cleanup. After onPause has already unregistered the receiver,
            // the second unregister throws and is caught below.
            if (statusReceiver != null) {
                getActivity().unregisterReceiver(statusReceiver);
                Intent mServiceIntent = new Intent(getActivity(), LocService.class);
                getActivity().stopService(mServiceIntent);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    //-----SENDING MESSAGES METHOD----
    @SuppressLint("StaticFieldLeak")
    public class SmsSendTask extends AsyncTask {
        Activity parentActifity;
        /**
         * Created in onPreExecute on the main thread. sendAll sets its maximum and updateProgress
         * moves it forward.
         */
        ProgressDialog progressDialog;

        private SmsSendTask(Activity activity) {
            parentActifity = activity;
        }


        /**
         * Runs on the background thread and sends one SMS per contact, taking them from the end of
         * the copy. Each pass removes one contact, so the loop runs exactly max times. Only
         * exceptions thrown while a message is prepared or queued count as failures. The radio's
         * later result arrives through the per-contact receiver and only shows a toast.
         */
        @SafeVarargs
        protected final String sendAll(List<Contact>... contacts) {


            List<Contact> listOfContacts = contacts[0];
            // The maximum fixes the number of passes before any contact is removed.
            progressDialog.setMax(listOfContacts.size());
            for (int index = 1; index <= progressDialog.getMax() && listOfContacts.size() > 0; index++) {
                try {
                    // The name becomes part of the broadcast action and of the toast text.
                    String finalProgressName = listOfContacts.get(listOfContacts.size() - 1).getName();
                    SmsManager sm = SmsManager.getDefault();


                    // The action differs per name, and PendingIntent matching compares actions, so
                    // each contact gets its own PendingIntent despite request code 0.
                    PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
                            new Intent(SENT + finalProgressName), 0);

                    // Registered before the send, so the result can't arrive before anything
                    // listens for it. It unregisters itself on its first broadcast, so it handles
                    // exactly one result.
                    getActivity().registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            getActivity().unregisterReceiver(this);
                            int requestCode = getResultCode();
                            // Only these three outcomes show a toast, and any other result code is
                            // ignored.
                            switch (requestCode) {
                                case Activity.RESULT_OK:
                                    if (toast != null) toast.cancel();
                                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.sent_to_sms) + finalProgressName, Toast.LENGTH_LONG);
                                    toast.show();
                                    break;
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    if (toast != null) toast.cancel();
                                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.failure) + finalProgressName, Toast.LENGTH_LONG);
                                    toast.show();
                                    break;
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                    if (toast != null) toast.cancel();
                                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_service), Toast.LENGTH_LONG);
                                    toast.show();
                                    break;
                            }
                        }
                    }, new IntentFilter(SENT + finalProgressName));
                    // No delivery intent is passed. The body is rebuilt for each contact from the
                    // current location field.
                    sm.sendTextMessage(listOfContacts.get(listOfContacts.size() - 1).getPhone(), null, formatLocationMessage(location), sentPI, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The contact recorded as failed is the same last entry that the progress
                    // update and the removal below handle.
                    failedContacts.add(listOfContacts.get(listOfContacts.size() - 1));
                }
                // Progress follows the send, so a failure is recorded before the last update
                // shows the summary.
                publishProgress(new String[]{String.valueOf(listOfContacts.size() - 1),
                        String.valueOf(listOfContacts.size()),
                        listOfContacts.get(listOfContacts.size() - 1).getName(),
                        String.valueOf(progressDialog.getMax())});
                // The task works on its own copy of the chosen contacts, last first; the screen's
                // list is shrunk only by the progress updates on the main thread.
                listOfContacts.remove(listOfContacts.size() - 1);
            }
            // The result only reaches finishSending, which passes it on to super.
            return "Done";
        }

        /**
         * Only hides the keyboard. The summary dialog is shown by the final progress update.
         */
        protected void finishSending(String result) {
            super.onPostExecute(result);
            hideKeyboard();
        }

        /**
         * Values are [index being sent, copy size, name, max]. Since index is size - 1, the grid
         * child is always 0, the newest label, and the list entry is the last. Example with [A, B,
         * C]: [2, 3, C, 3] removes C and sets progress 1; B then gives 2; A gives 3, which equals
         * max and shows the summary.
         */
        protected void updateProgress(String... progress) {
            super.onProgressUpdate(progress);
            int currentProgress = Integer.parseInt(progress[0]);
            int currentMessageIndex = Integer.parseInt(progress[1]);
            String currentContactName = progress[2];
            int maxProgress = Integer.parseInt(progress[3]);
            LinearLayout linearLayout = (LinearLayout) selectedContactsLayout.getChildAt(currentMessageIndex - 1 - currentProgress);
            Contact contact = selectedContacts.get(currentProgress);
            selectedContactsLayout.removeView(linearLayout);
            selectedContacts.remove(contact);
            contactAdapter.notifyDataSetChanged();
            sortContacts();
            // Progress counts finished sends: max minus the index still pending.
            progressDialog.setProgress(maxProgress - currentProgress);
            progressDialog.setMessage(currentContactName);
            // Final update: close the dialog, reset the status text and list, then report the
            // outcome.
            if (progressDialog.getProgress() == maxProgress) {
                progressDialog.cancel();
                statusText.setText(getString(R.string.location));
                contactsListView.setVisibility(View.GONE);
                hideKeyboard();
                if (failedContacts.size() != 0) {
                    for (Contact failedContact : failedContacts) {
                        selectedContacts.remove(failedContact);
                    }
                }
                // the summary dialog: sent to all, or the contacts it failed for
                if (failedContacts.size() == 0) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                            .setMessage(R.string.mesaage_sent_successfully_to_All)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            }).show();
                } else {
                    // Failed names are listed one per line.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Contact failContact : failedContacts) {
                        stringBuilder.append(failContact.getName()).append("\n");
                    }
                    String failedMessage = stringBuilder.toString();
                    // Cleared before the dialog opens, so the next run starts with no recorded
                    // failures.
                    failedContacts.clear();
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                            .setTitle(R.string.failure_sendings)
                            .setMessage(failedMessage)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            }).show();

                }

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // objects is the List[] given to execute, so element 0 is the copy of the selection.
            return sendAll((List<Contact>[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Hands the String from sendAll to finishSending on the main thread.
            finishSending((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens at progress 0 with a horizontal bar, and sendAll sets its maximum
            // once it has the count.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.please_wait_sms_sending));
            progressDialog.setMessage("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // publishProgress is always called with a String[], so this cast holds.
            updateProgress((String[]) values);
        }

    }

//-----LISTENING THE SERVICES BROADCASTING------------

    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A fix from LocService. It is stored, the service is stopped so the fetch ends with
            // this fix, and longitude and latitude are shown. Setting lastLocationText is what
            // lets sendSms proceed.
            if (Objects.equals(intent.getAction(), "gonder_konum_action")) {
                location = intent.getParcelableExtra("location");
                Intent mServiceIntent = new Intent(context, LocService.class);
                context.stopService(mServiceIntent);
                lastLocationText = location.toString();
                statusText.setText(String.valueOf(getString(R.string.boylam)
                        + String.valueOf(location.getLongitude())
                        + "\n"
                        + getString(R.string.enlem)
                        + String.valueOf(location.getLatitude())));
                setButtonsEnabled(false);
            } else if (Objects.equals(intent.getAction(), "stopself_intent")) {
                // The service ended on its own: the get button is re-enabled and a snackbar
                // reports it.
                setButtonsEnabled(false);
                Snackbar.make(rootLayout, getString(R.string.gps_error_please_check_snack), Snackbar.LENGTH_LONG).show();
                hideKeyboard();
            } else if (Objects.equals(intent.getAction(), "timeout_intent")) {
                // The service timed out: same reset, with a five-second snackbar.
                setButtonsEnabled(false);
                Snackbar.make(rootLayout, getString(R.string.service_is_timeout_snack), 5000).show();
                hideKeyboard();
            }
        }
    }
}
