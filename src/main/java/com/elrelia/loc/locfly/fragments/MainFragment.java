/*
 * Shows the user's saved contacts from a local Room database in a RecyclerView, sorted by name,
 * and lets the user add, multi-select delete or swipe-delete them with undo. After a contact is
 * added, it can send that contact an encrypted SMS and record that the message went out. The
 * action-bar menu holds an automatic-message switch whose state lives in SharedPreferences, a GPS
 * icon that opens the location settings flow, and a checkbox that turns one-time tooltips on or
 * off. Contacts are loaded only once storage permission is granted. Each runtime permission
 * request leads back into onRequestPermissionsResult, which resumes the flow that asked for it.
 */
package com.elrelia.loc.locfly.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.adapter.ContactMainAdapter;
import com.elrelia.loc.locfly.contacts.AddContactDialog;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.elrelia.loc.locfly.swipe.RecyclerItemClickListener;
import com.elrelia.loc.locfly.swipe.SwipeCallback;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BROADCAST_SMS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Main list screen. It lists the saved contacts sorted by name, supports multi-select delete
 * through an action mode and swipe-to-delete with undo, and holds the automatic-message switch,
 * the location-state icon and the first-use tooltips.
 */
public class MainFragment extends android.support.v4.app.Fragment implements AddContactDialog.ContactSelectionListener{

    /**
     * Built in onCreateView; loadContacts, the swipe helper and the click listener all attach to
     * it, so it must exist before contacts are loaded.
     */
    private RecyclerView recyclerView;
    /**
     * The adapter, the sort, the click handlers and the action-mode delete all use this list. It
     * stays null until loadContacts runs, and onRequestPermissionsResult case 2 relies on that to
     * know whether contacts are loaded.
     */
    private List<PreferenceEntry> contacts;
    private FloatingActionButton addButton;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult: 3 for
     * location and 4 for storage.
     */
    int R_LOCATION_UPDATES=3;
    int R_READ_WRITE_STORAGE=4;
    MenuItem gpsMenuItem;
    ImageView gpsImage;
    private SwitchCompat switchView;
    /**
     * The switch state last read from preferences. The tooltip path in the switch listener uses it
     * to put the switch back.
     */
    boolean switchOn;
    /**
     * Decides which GPS icon is drawn and what a tap on the icon does. It is refreshed in
     * onCreateView, onResume and by ProviderChangeReceiver.
     */
    private boolean gpsEnabled;

    private FrameLayout rootLayout;

    private ContactMainAdapter adapter;
    /**
     * Each flag makes its tooltip appear only once per session while tooltips are on.
     * onOptionsItemSelected resets all three when tooltips are turned back on.
     */
    boolean gpsTooltipShown = false;
    boolean fabTooltipShown = false;
    boolean switchTooltipShown = false;
    /**
     * Static, so the value read in loadTooltipState is shared by every instance of this fragment.
     * Its default is true, so tooltips show until the user turns them off.
     */
    public static boolean tooltipsEnabled;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The entries picked in the current action mode, kept in step with selectedIds. The delete
     * button removes these objects, while the adapter highlights rows by the ids.
     */
    private List<PreferenceEntry> selectedContacts;
    private ProviderChangeReceiver providerReceiver;
    private IntentFilter providerFilter;
    ActionMode actionMode = null;
    /**
     * The codes of the selected contacts, passed to adapter.setHighlightedIds. They are kept as
     * Integer objects, so they must be removed by value and not by index.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Rebuilt by each loadContacts call, which closes the previous instance first.
     */
    private kisiler_list_DB database;

    /**
     * Static request code given to the add dialog as its target request code.
     */
    public static int addDialogRequestCode = 10;
    private boolean selectionMode = false;

    /**
     * Indexes used throughout: 0 and 1 are fine and coarse location, 3 is SEND_SMS, 6 and 7 are
     * write and read external storage, and 8 is READ_CONTACTS.
     */
    private String[] permissions ={ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
            READ_SMS, SEND_SMS, RECEIVE_SMS, BROADCAST_SMS, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};




    /**
     * Drives the contextual bar for multi-select. The bar is started by a long press in
     * setupItemClicks and ended either by the delete flow or by deselecting every item.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.delete_menu_option,menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false tells the framework that the menu needs no refresh after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Deletion happens only after the user confirms. The dialog cannot be cancelled, so
            // the user must pick Yes or No.
            if (item.getItemId() == R.id.delete){  // delete item

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom)); //this dialog class is used for only alertDialog
                builder.setTitle(Html.fromHtml("Delete Selected Items"));
                builder.setIcon(R.drawable.ic_delete_black);
                builder.setMessage(Html.fromHtml("Are you sure?"));
                builder.setCancelable(false);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each selected contact is removed from the visible list and from the
                        // database one by one. The adapter is notified after every removal.
                        for (PreferenceEntry contact: selectedContacts){
                            contacts.remove(contact);
                            adapter.notifyDataSetChanged();
                            database.getKisilerListDao().delete(contact);


                        }

                        //we should set the variables again
                        actionMode.finish();
                        // finish triggers onDestroyActionMode, which also clears actionMode and
                        // resets the selection state.
                        actionMode = null;

                    }
                });
                android.support.v7.app.AlertDialog e = builder.create();
                e.show();

                return  true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every path that ends the bar runs through here: the delete, deselecting the last
            // item, or the system back action. Resetting all selection state here means the next
            // long press starts clean, with no leftover highlights.
            actionMode = null; //after delete process the action mode must be null
            selectionMode = false; // There is nothing to select, so that selectionmode must be false for onitemclick event
            selectedIds = new ArrayList<>();
            selectedContacts = new ArrayList<>();
            adapter.setHighlightedIds(new ArrayList<Integer>());


        }
    };



    /**
     * Registered in onResume and unregistered in onPause. It keeps gpsEnabled and the GPS icon in
     * step when the device's location providers change while the screen is showing.
     */
    private class ProviderChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // requireNonNull throws if the broadcast carries no action. Only the providers-changed
            // action updates the state.
            if(LocationManager.PROVIDERS_CHANGED_ACTION.matches(Objects.requireNonNull(intent.getAction()))){
                gpsEnabled = AppUtils.isGpsEnabled(context);
                gpsImage.setImageResource(gpsEnabled ? R.drawable.ic_location_on : R.drawable.ic_location_off);
            }

        }
    }


    /**
     * Flips one row in and out of the selection. Contact equality is used for selectedContacts,
     * and contact.getCode is used for selectedIds. It acts only while an action mode exists.
     */
    private void toggleSelection(int position){
        PreferenceEntry contact = contacts.get(position);

        if (contact != null && actionMode != null ) {
            if(selectedContacts.contains(contact))
                selectedContacts.remove(contact);
            else
                selectedContacts.add(contact);

            // Integer.valueOf forces List.remove(Object). A plain remove(7) would drop the element
            // at index 7 instead of the code 7.
            if(selectedIds.contains(contact.getCode()))
                selectedIds.remove(Integer.valueOf(contact.getCode()));
            else
                selectedIds.add(contact.getCode());


            // For example, two selected rows give the title "2 " followed by the selected string.
            // Deselecting the last row clears the title and finishes the bar, and
            // onDestroyActionMode then resets everything.
            if(selectedIds.size()>0)
                actionMode.setTitle(String.valueOf(selectedIds.size()) + " " + getResources().getString(R.string.selected));
            else{
                actionMode.setTitle("");
                actionMode.finish();
            }
            adapter.setHighlightedIds(selectedIds);

        }
    }




    /**
     * Resets the list and selection, opens the Room database, loads all rows, then binds a new
     * adapter and wires sorting, clicks and swipes. It is called once storage permission is
     * confirmed, from onCreateView or from onRequestPermissionsResult.
     */
    public void loadContacts(){

        selectedContacts = new ArrayList<>();
        contacts = new ArrayList<>();

        // Closing the earlier instance before building a new one keeps at most one open database
        // held by this fragment.
        if (database != null) database.close();
        // allowMainThreadQueries lets the DAO calls in this class run on the UI thread.
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
        // version changes and no migration is supplied.
        database = android.arch.persistence.room.Room.databaseBuilder(getActivity(), kisiler_list_DB.class, "kisiler_list").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        contacts = database.getKisilerListDao().getAll();


        adapter = new ContactMainAdapter(getActivity(), contacts, rootLayout);
        recyclerView.setAdapter(adapter);



        // Sorting happens after the adapter is attached, so the list the adapter shows is ordered
        // by name from the first draw.
        sortContacts();
        setupItemClicks();
        setupSwipe();

    }

    /**
     * Acts only when a contact was both added and saved. It inserts the contact in name order, then
     * offers to send it a message if SEND_SMS is granted, or asks for that permission otherwise.
     */
    @Override
    public void onContactUpdated(boolean isAdded, final PreferenceEntry contact, ContactInfo info, boolean isSaved) {

        // Both flags must be true; any other combination leaves the list untouched.
        if(isAdded){
            if(isSaved) {


                contacts.add(contact);
                // Uses the same locale collator ordering as sortContacts, so a new contact lands
                // where a full reload would put it.
                Collections.sort(contacts, new Comparator() {
                    @Override
                    public int compare(Object first,Object second)
                    {
                        return compareContacts((PreferenceEntry)first,(PreferenceEntry)second);
                    }
                    public int compareContacts(PreferenceEntry first,PreferenceEntry second)
                    {
                        Locale locale = getResources().getConfiguration().locale;
                        Collator collator = Collator.getInstance(locale);
                        // PRIMARY strength ignores case and accent differences, so for example
                        // "ali" and "Ali" compare as equal.
                        collator.setStrength(Collator.PRIMARY);
                        return collator.compare(first.getName(), second.getName() );
                    }
                });

                adapter.notifyDataSetChanged();



                // permissions[3] is SEND_SMS. Without it the send dialog is skipped and the
                // permission is requested with code 5 instead.
                if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissions[3]) == PackageManager.PERMISSION_GRANTED){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                    builder.setTitle(R.string.send_sms);
                    builder.setMessage(R.string.send_sms_messsage_dialog);

                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton(R.string.send_sms,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    String list = "";
                                    String sms_send_code = "true_message_fragment?";
                                    // The message body is the fixed prefix followed by the
                                    // contact's message.
                                    list = sms_send_code+contact.getMessage();

                                    try {
                                        // The prefix and the message are encrypted together before
                                        // sending.
                                        list = AppUtils.encrypt(list);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The send and the codeSent update happen only on a device
                                    // with telephony. Otherwise the no-SIM dialog is shown and the
                                    // contact is left unchanged.
                                    if (AppUtils.hasTelephony(getActivity()) ) {

                                        SmsManager sm = SmsManager.getDefault();
                                        sm.sendTextMessage(contact.getPhone(), null, list, null, null);
                                        // The contact is marked as sent and persisted only after a
                                        // send attempt. When SMS is unavailable nothing is stored.
                                        contact.setCodeSent(true);
                                        // Persists codeSent so the change survives a reload from
                                        // the database.
                                        database.getKisilerListDao().update(contact);


                                    } else {
                                        AppUtils.showNoSimDialog(getActivity());
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else{
                    requestSmsPermission();
                }
            }
        }


    }

    /**
     * Orders contacts by getName using the current locale's collator, the same ordering used after
     * an add.
     */
    public void sortContacts(){

        Collections.sort(contacts, new Comparator() {
            @Override
            public int compare(Object first,Object second)
            {
                return compareContacts((PreferenceEntry)first,(PreferenceEntry)second);
            }
            public int compareContacts(PreferenceEntry first,PreferenceEntry second)
            {
                // The collator is rebuilt for every comparison from the current configuration
                // locale, so the order follows the device language.
                Locale locale = getResources().getConfiguration().locale;
                Collator collator = Collator.getInstance(locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(first.getName(), second.getName() );
            }
        });



    }

    /**
     * Opens the add-contact dialog. It is reached from the FAB once storage and contacts
     * permissions are held, or from onRequestPermissionsResult case 2 after they are granted.
     */
    public void showAddDialog(){

        AddContactDialog tagDialog = new AddContactDialog();

        Bundle bundle = new Bundle();
        // The dialog receives this key and string value as its arguments.
        bundle.putString("dialog_string","mainfragmentstring");
        tagDialog.setArguments(bundle);

        // The target request code is addDialogRequestCode (10).
        tagDialog.setTargetFragment(this, addDialogRequestCode );

        // The tag names the dialog fragment in the fragment manager.
        tagDialog.show(getFragmentManager(), "EkleDialogFragment");
    }

    public void loadSwitchState(){
        // All switch and tooltip state for this screen is kept in this one private preferences
        // file.
        prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // Boolean.parseBoolean(null) returns false, so a switch that was never saved reads as off.
        switchOn = prefs.getBoolean("MainFragmentSwitchState",Boolean.parseBoolean(null));
    }

    public void loadTooltipState(){
        // Missing key defaults to true, so a fresh install shows tooltips.
        prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        tooltipsEnabled = prefs.getBoolean("MainFragmentTooltipState",true);
    }

    /**
     * Saves the enabled state, then checks the switch. setChecked fires the switch listener only
     * when the checked state actually changes.
     */
    public void enableSwitchState(){
        final SharedPreferences prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("MainFragmentSwitchState",true);
        prefsEditor.apply();
        switchView.setChecked(true);
    }

    public void disableSwitchState(){
        // Unchecking first can re-enter the switch listener with false, which also writes false.
        // The explicit write below covers the case where the switch was already unchecked.
        switchView.setChecked(false);
        final SharedPreferences prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("MainFragmentSwitchState",false);
        prefsEditor.apply();
    }

    /**
     * A plain tap only toggles a row while selection mode is active. A long press enters selection
     * mode, starts the action bar if needed, and toggles the pressed row.
     */
    public void setupItemClicks(){
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if(selectionMode)
                            toggleSelection(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        if(!selectionMode)//means that there isnot any item for selection
                        {
                            // A new selection starts with an empty id list. The guard on
                            // actionMode avoids starting a second bar.
                            selectedIds = new ArrayList<>();
                            selectionMode = true;

                            if(actionMode == null)
                                actionMode = getActivity().startActionMode(actionModeCallback);
                        }
                        toggleSelection(position);
                    }
                }
        ));


    }

    /**
     * Attaches a left-swipe delete to the list. The row is removed from the adapter and the
     * database at once, and a Snackbar offers undo for its LENGTH_LONG duration.
     */
    public void setupSwipe(){

    SwipeCallback.OnSwipeListener swipeListener =  new  SwipeCallback.OnSwipeListener(){
        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {


            if(viewHolder instanceof ContactMainAdapter.ContactMainViewHolder){

                // The contact is looked up by getAdapterPosition, not by the position parameter.
                final PreferenceEntry contact = contacts.get(viewHolder.getAdapterPosition());

                adapter.removeItem(contact);
                // insertAll takes a list, so the single contact is wrapped in one to re-insert it
                // on undo.
                final List<PreferenceEntry> removed = new ArrayList<>();
                removed.add(contact);

                database.getKisilerListDao().delete(contact);

                Snackbar.make(rootLayout, getString(R.string.item_deleted), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo_btn),new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {

                                // Undo puts the same object back into the adapter and the
                                // database. The re-sort below then moves it back to its name
                                // position.
                                adapter.addItem(contact);
                                database.getKisilerListDao().insertAll(removed);
                                // Re-sorting puts the re-added contact back at its name position.
                                sortContacts();
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setActionTextColor(Color.YELLOW)
                        .show();

                //updating selectedIds situation in swipe event
                if (actionMode != null)
                {
                    // A swiped contact that was selected is dropped from both selection lists.
                    // This keeps the bar's count and highlights consistent, and the bar closes if
                    // it was the last one selected.
                    selectedContacts.remove(contact);

                    if(selectedIds.contains(contact.getCode()))
                    {
                        selectedIds.remove(Integer.valueOf(contact.getCode()));
                    }


                    if(selectedIds.size()>0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()) + " " + getResources().getString(R.string.selected));
                    else
                    {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }

                    adapter.setHighlightedIds(selectedIds);
                }

            }
        }
    };


    // No drag directions are given, and only ItemTouchHelper.LEFT is enabled for swiping.
    SwipeCallback touchHelperCallback = new SwipeCallback(0, android.support.v7.widget.helper.ItemTouchHelper.LEFT, swipeListener, "kisiler_adapter_mf");

    new android.support.v7.widget.helper.ItemTouchHelper(touchHelperCallback).attachToRecyclerView(recyclerView);

    }

    /**
     * Asks for both storage permissions and READ_CONTACTS with request code 2. If the system wants
     * a rationale for any of the three, an explanation dialog comes first and its OK button makes
     * the same request.
     */
    public void requestAllPermissions(){

        // shouldShowRequestPermissionRationale is true only after an earlier denial without "don't
        // ask again". Before the first request it is false.
        boolean  shouldShowReadWriteS1 = shouldShowRequestPermissionRationale(permissions[6]);
        boolean  shouldShowReadWriteS2 = shouldShowRequestPermissionRationale(permissions[7]);
        boolean  shouldShowReadContacts = shouldShowRequestPermissionRationale(permissions[8]);


        if(!shouldShowReadWriteS1 && !shouldShowReadWriteS2 && !shouldShowReadContacts){
            requestPermissions(new String[]{permissions[6], permissions[7], permissions[8]}, 2);
        }else{
            // Display a dialog with an explanation and a button to trigger the request.
            // ask for write or read permission
            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permissions[6], permissions[7], permissions[8]}, 2);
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
        }
    }

    /**
     * Asks for SEND_SMS with request code 5, showing the rationale dialog first when the system
     * asks for one.
     */
    public void requestSmsPermission(){
        boolean  shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[3]);
        if(shouldShowRequestPermissionRationale)
        {
            // Display a dialog with an explanation and a button to trigger the request.
            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permissions[3]}, 5);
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
        }else{
            requestPermissions(new String[]{permissions[3]}, 5);
        }
    }

    /**
     * Asks for fine and coarse location with R_LOCATION_UPDATES (3). A grant there enables the
     * automatic-message switch in onRequestPermissionsResult.
     */
    public void requestLocationPermissions(){
    //request permissions locations

        //Check if location permissions are given
        boolean  shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
        boolean  shouldShowRequestPermissionRationale2 = shouldShowRequestPermissionRationale(permissions[1]);


        if ( !shouldShowRequestPermissionRationale && !shouldShowRequestPermissionRationale2 ) {
            // Permission has not been granted and wasn't requested so it'll ask for it
            requestPermissions(new String[]{permissions[0], permissions[1]},R_LOCATION_UPDATES);
        }else {
            // Display a dialog with an explanation and a button to trigger the request.
            // ask for access location
            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permissions[0], permissions[1]},R_LOCATION_UPDATES);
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
        }

   }

    /**
     * Asks for write and read storage with R_READ_WRITE_STORAGE (4). A grant there loads the
     * contacts in onRequestPermissionsResult.
     */
    public void requestStoragePermissions(){
    //Check if storage permissions are given
    boolean  shouldShowReadWrite = shouldShowRequestPermissionRationale(permissions[6]);
    boolean  shouldShowReadWrite2 = shouldShowRequestPermissionRationale(permissions[7]);

    if( !shouldShowReadWrite && !shouldShowReadWrite2 ){
        requestPermissions(new String[]{permissions[6], permissions[7]}, R_READ_WRITE_STORAGE);
    }else{

        // Display a dialog with an explanation and a button to trigger the request.
        // ask for write or read permission
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setTitle(getString(R.string.permission_needed))
                .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{permissions[6], permissions[7]}, R_READ_WRITE_STORAGE);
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
    }
   }

    /**
     * Builds the list, then either loads contacts or requests storage permission first. It wires
     * the FAB and reads the saved switch and tooltip state. gpsEnabled is computed here so
     * onPrepareOptionsMenu can draw the right icon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        rootLayout = (FrameLayout) view.findViewById(R.id.fl_fragment_main);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_fragent_main);
        // The fixed-size flag tells the RecyclerView that adapter content changes do not change
        // its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.list));


        addButton = (FloatingActionButton) view.findViewById(R.id.fab);

        // Contacts are read only once storage access is held. Otherwise the request with code 4
        // loads them later.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissions[6]) != PackageManager.PERMISSION_GRANTED ||
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissions[6]) != PackageManager.PERMISSION_GRANTED){
            requestStoragePermissions();
        }else{
            loadContacts();
        }


        addButton.setOnClickListener((new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // While tooltips are on, the first tap only shows the tooltip, and the add flow
                // needs a second tap.
                if(tooltipsEnabled && !fabTooltipShown){
                    fabTooltipShown = true;
                    com.getkeepsafe.taptargetview.TapTargetView.showFor( getActivity(),
                            com.getkeepsafe.taptargetview.TapTarget.forView(addButton,
                                    getString(R.string.fab_add_new__contact_to_yourlist),
                                    getString(R.string.for_adding_new_contact_to_yourlist))
                                    .outerCircleColor(R.color.tooltip_fab)
                                    .outerCircleAlpha(0.96F)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(14)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(40)
                    );
                }else {


                    // Adding needs storage and contacts permission together. If any is missing,
                    // requestAllPermissions runs, and a grant of all three opens the dialog
                    // through case 2.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissions[6]) == PackageManager.PERMISSION_GRANTED &&
                            android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissions[7]) == PackageManager.PERMISSION_GRANTED &&
                            android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissions[8]) == PackageManager.PERMISSION_GRANTED) {

                        showAddDialog();

                    } else {
                        requestAllPermissions();
                    }
                }
            }
        }));

        // The saved switch state is honoured only while both location permissions are held.
        // Otherwise the switch starts off.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), permissions[1]) == PackageManager.PERMISSION_GRANTED){
            loadSwitchState();
        }else {
            switchOn = false;
        }
        loadTooltipState();


        gpsEnabled = AppUtils.isGpsEnabled(getActivity());
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends a contextual bar still showing when the fragment is destroyed.
        if(actionMode !=null)
        {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Inflates the switch, tooltip checkbox and GPS items, then installs the automatic-message
     * switch. Its listener either shows a one-time tooltip or drives the enable dialog and the
     * permission checks.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        inflater.inflate(R.menu.switch_menu, menu);

        MenuItem item = menu.findItem(R.id.myswitch);

        MenuItem menuItem=menu.findItem(R.id.mycheckbox_tips);
        menuItem.setChecked(tooltipsEnabled);
        // A checked item shows open_tooltip and an unchecked one shows close_tooltip.
        // onOptionsItemSelected keeps this pairing.
        menuItem.setTitle(tooltipsEnabled ? getResources().getString(R.string.open_tooltip) : getResources().getString(R.string.close_tooltip));

        // let's set the SwitchCompat
        item.setActionView(R.layout.switch_layout);
        switchView = (SwitchCompat) item.getActionView().findViewById(R.id.switchForActionBar);

        switchView.setChecked(switchOn);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The flag is set before the switch is put back because setChecked fires this
                // listener again. That nested call then goes to the else branch with the restored
                // value.
                if(tooltipsEnabled && !switchTooltipShown){
                    switchTooltipShown = true;
                    switchView.setChecked(switchOn);
                    com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(),
                            com.getkeepsafe.taptargetview.TapTarget.forView(switchView, getString(R.string.enable_automatic_message), getString(R.string.enable_automatic_message_info))
                                    .outerCircleColor(R.color.tooltip_switch)
                                    .outerCircleAlpha(0.96F)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(14)
                                    .descriptionTextColor(R.color.white)
                                    .textColor(R.color.white)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(35)
                    );

                }else {

                    if (b) {

                        //First check the necessary permissions

                        if (android.support.v4.content.ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                            // With location granted, turning the switch on still needs
                            // confirmation. OK saves and checks it, Cancel saves and unchecks it,
                            // and the dialog cannot be dismissed otherwise.
                            new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                                    .setTitle(R.string.enable_automatic_message)
                                    .setMessage(Objects.requireNonNull(getActivity()).getString(R.string.enable_switch_button_for_automatic_mesage))
                                    .setPositiveButton(getActivity().getString(R.string.okey), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            enableSwitchState();
                                            switchView.setChecked(true);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            disableSwitchState();
                                            switchView.setChecked(false);
                                            dialog.dismiss();
                                        }
                                    }).create()
                                    .show();
                        } else {

                            // Without location permission the switch is unchecked and the
                            // permission is requested. The request's answer arrives later in
                            // onRequestPermissionsResult case 3, so the check just below sees the
                            // state as it was before the user replied.
                            switchView.setChecked(false);

                            requestLocationPermissions();

                            //then check them again to check whether or not they granted
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                    android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                                enableSwitchState();

                            } else {
                                disableSwitchState();

                            }
                        }

                    } else {
                        // Turning the switch off needs no permission and only saves the off state.
                        final SharedPreferences prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("MainFragmentSwitchState",false);
                        prefsEditor.apply();
                    }
                }
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Flips the tooltip checkbox, saves the choice and updates the static flag. Turning
        // tooltips on clears the three shown flags so each tooltip appears once more.
        if (item.getItemId() == R.id.mycheckbox_tips) {

            if(item.isChecked()){

                item.setChecked(false);
                item.setTitle(getResources().getString(R.string.close_tooltip));

                final SharedPreferences prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("MainFragmentTooltipState",false);
                prefsEditor.apply();

                tooltipsEnabled = false;

            }else{

                item.setChecked(true);
                item.setTitle(getResources().getString(R.string.open_tooltip));

                final SharedPreferences prefs = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("MainFragmentTooltipState",true);
                prefsEditor.apply();

                tooltipsEnabled = true;

                gpsTooltipShown = false;
                fabTooltipShown = false;
                switchTooltipShown = false;

            }

            // the adapter only exists once the contacts have been loaded
            if (adapter != null) {
                // Passes the new setting to the list rows as well.
                adapter.setTooltipsEnabled(tooltipsEnabled);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        try{
            if(providerReceiver!=null) {
                // This is paired with the registration in onResume. unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered, and the catch
                // keeps onPause from failing on that.
                getActivity().unregisterReceiver(providerReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }

    }

    /**
     * Runs each time the menu is prepared and rebinds the GPS action view, its icon and its click
     * handler from the current gpsEnabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        gpsMenuItem = menu.findItem(R.id.myGps_image);
        gpsImage = (ImageView) gpsMenuItem.getActionView();
        gpsImage.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        gpsImage.setImageResource(gpsEnabled ? R.drawable.ic_location_on : R.drawable.ic_location_off);
        gpsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(tooltipsEnabled && !gpsTooltipShown){
                    gpsTooltipShown = true;
                    com.getkeepsafe.taptargetview.TapTargetView.showFor( getActivity(),
                            com.getkeepsafe.taptargetview.TapTarget.forView(gpsImage,
                                    getString(R.string.gps_state),
                                    getString(R.string.for_sending_automatic_message_gps_state_must_be_on)
                            )
                                    .outerCircleColor(R.color.design_default_color_primary_dark)
                                    .outerCircleAlpha(0.96F)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(14)
                                    .descriptionTextColor(R.color.white)
                                    .textColor(R.color.white)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(30)
                    );
                }
                else{
                    // If GPS is off, a Play services settings check is run for a high-accuracy
                    // request every 10000 ms, at fastest every 5000 ms. If GPS is on, the system
                    // location settings screen is opened instead.
                    if (!gpsEnabled) {
                        // Turn on location
                        LocationRequest locationRequest = new LocationRequest()
                                .setInterval(10000L)
                                .setFastestInterval(5000L)
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                        // setAlwaysShow asks the resolution dialog to be shown to the user.
                        settingsBuilder.setAlwaysShow(true);

                        com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> result =
                                com.google.android.gms.location.LocationServices.getSettingsClient(getActivity())
                                        .checkLocationSettings(settingsBuilder.build());

                        result.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.location.LocationSettingsResponse>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task) {
                                try {

                                    // getResult throws ApiException when the settings do not
                                    // satisfy the request. A success needs no action here, because
                                    // ProviderChangeReceiver updates the icon once providers
                                    // change.
                                    com.google.android.gms.location.LocationSettingsResponse response = task.getResult(com.google.android.gms.common.api.ApiException.class);

                                } catch (com.google.android.gms.common.api.ApiException ex) {
                                    // 6: resolution required
                                    if (ex.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                        try {
                                            com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) ex;
                                            // Shows the system dialog to turn on location. Its
                                            // outcome is delivered to the hosting activity with
                                            // request code 1004, not to this fragment.
                                            resolvable.startResolutionForResult(getActivity(), 1004);
                                        } catch (IntentSender.SendIntentException ignored) {

                                        } catch (ClassCastException ignored) {

                                        }
                                    }
                                }
                            }
                        });


                    } else {

                        // Turning off locations is only avaible through the phone settings

                        Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(enableLocationIntent);

                    }
                }
            }

        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes whichever flow made the request: 2 is storage plus contacts for adding, 3 is
        // location for the switch, 4 is storage for loading, and 5 is SMS.
        switch (requestCode) {
            case  2:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the three
                // results equals 0 only when all three are granted. For example, one denial gives
                // -1.
                if (grantResults.length > 0
                        && grantResults[0] + grantResults[1] + grantResults[2]  == PackageManager.PERMISSION_GRANTED) {
                    // Contacts are loaded first if the earlier storage request never completed, so
                    // the add dialog has a list to add into.
                    if (contacts == null) loadContacts();
                    showAddDialog();
                } else {
                    AppUtils.showPermissionSnackbar(getActivity(), rootLayout);
                }
                break;
            case 3: // Location
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    enableSwitchState();
                } else {
                    AppUtils.showPermissionSnackbar(getActivity(),rootLayout);
                }
                break;
            case 4: // Read/Write
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    loadContacts();
                } else {
                    AppUtils.showPermissionSnackbar(getActivity(), rootLayout);
                }
                break;
            // A granted SMS permission triggers no send here; only a denial is reported.
            case 5: // SMS
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                } else {
                    AppUtils.showPermissionSnackbar(getActivity(), rootLayout);
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver and filter are created on the first resume and reused afterwards.
        // gpsEnabled is re-read on every resume because location may have changed while paused.
        if(providerReceiver == null) {
            gpsEnabled = AppUtils.isGpsEnabled(getActivity());
            providerReceiver = new ProviderChangeReceiver();
            providerFilter = new IntentFilter();
        }else{

            gpsEnabled = AppUtils.isGpsEnabled(getActivity());
        }
        providerFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        // Registered on every resume and unregistered in onPause, so provider changes are tracked
        // only while the screen is in the foreground.
        getActivity().registerReceiver(providerReceiver,providerFilter);

        // gpsImage exists only after onPrepareOptionsMenu has run, so on an early resume only
        // gpsEnabled is updated.
        if(gpsImage==null) return;

        gpsImage.setImageResource(gpsEnabled ? R.drawable.ic_location_on : R.drawable.ic_location_off);

    }
}
