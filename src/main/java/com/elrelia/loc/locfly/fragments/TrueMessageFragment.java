/*
 * Shows a list of saved contact entries from a Room database and lets the user add, swipe-delete
 * and batch-delete them. onCreateView must assign recyclerView and snackbarContainer first,
 * because loadItems and the snackbars use them. Swipe-left deletion removes the row from the
 * adapter and the database at once and offers an undo. A long press opens an action mode that
 * keeps selectedItems and selectedIds in step. Storage permission gates loading the list, and
 * storage plus contacts permission gates the add dialog; both requests end in
 * onRequestPermissionsResult under codes 51 and 52.
 */
package com.elrelia.loc.locfly.fragments;

import android.Manifest;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.adapter.TrueMessageAdapter;
import com.elrelia.loc.locfly.contacts.AddContactDialog;
import com.elrelia.loc.locfly.database.true_message_list_DB;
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

/**
 * Implements AddContactDialog.ContactSelectionListener so that a contact chosen in the add dialog
 * can be appended to the list through onContactUpdated.
 */
public class TrueMessageFragment extends Fragment implements AddContactDialog.ContactSelectionListener{
    /**
     * True from the first long press until onDestroyActionMode; while it is false, plain taps on
     * rows do nothing.
     */
    private boolean inSelectionMode = false;
    private RecyclerView recyclerView;
    private FrameLayout snackbarContainer;
    private TrueMessageAdapter adapter;
    private List<ContactInfo> items;
    private true_message_list_DB database;
    /**
     * Once set, stays true for the life of this fragment instance, so the plus-button tooltip
     * appears at most once and later taps go to the add flow.
     */
    private boolean tooltipDisplayed=false;
    ImageView plusView;
    private ActionMode actionMode;
    /**
     * Holds the selected ContactInfo objects, which the confirm-delete handler walks; selectedIds
     * holds their codes and is what the adapter and the action-mode title use.
     */
    private List<ContactInfo> selectedItems;
    private List<Integer> selectedIds;
    private SharedPreferences preferences;
    boolean tooltipsEnabled;
    private AdView adView;

    /**
     * Flips one row in or out of both selection lists and refreshes the title; when the count
     * drops to zero the mode is finished, which runs onDestroyActionMode and resets everything.
     */
    private void toggleSelection(int position){
        ContactInfo contactInfo = items.get(position);
        // Taps that arrive with no active action mode are ignored.
        if(contactInfo!=null&&actionMode!=null){
            if (selectedItems.contains(contactInfo)){
                selectedItems.remove(contactInfo);
            }else{
                selectedItems.add(contactInfo);
            }

            // Example: a long press on a row with code 7 gives selectedIds [7] and the title "1
            // selected"; tapping it again empties the list and ends the mode.
            if (selectedIds.contains(contactInfo.getCode())){
                // The cast makes this remove(Object) and not remove(int index); without it, code 7
                // would remove whatever sits at index 7, or throw if the list is shorter.
                selectedIds.remove((Integer)contactInfo.getCode());
            }else{
                selectedIds.add(contactInfo.getCode());
            }


            if (selectedIds.size()>0){
                actionMode.setTitle(String.valueOf(selectedIds.size())+" "+getResources().getString(R.string.selected));
            }else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            // The adapter is handed the code list so it can mark which rows look selected.
            adapter.setSelectedIds(selectedIds);
        }
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater =mode.getMenuInflater();
            inflater.inflate(R.menu.delete_menu_option,menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false tells the framework the menu inflated in onCreateActionMode needs no
            // update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()){
                case R.id.delete:
                    // The delete action asks for confirmation first; choosing no just closes the
                    // dialog and keeps the selection.
                    Builder builder = new Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle(Html.fromHtml(getString(R.string.delete_selected_items)));

                    builder.setIcon(R.drawable.ic_delete_black);
                    builder.setMessage(Html.fromHtml(getString(R.string.are_you_sure)));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // For each selected entry, scans the list for rows with the same code,
                            // deletes each such row from the database, and removes the selected
                            // object from items.
                            for(int i=0;i<selectedItems.size();i++){
                                for (int j=0;j<items.size();j++) {
                                    if (selectedItems.get(i).getCode() == (items.get(j).getCode())) {
                                        database.getTrueMessageListDao().delete(items.get(j));
                                        items.remove((selectedItems.get(i)));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // finish() triggers onDestroyActionMode, which clears both selection
                            // lists and the adapter highlight before actionMode is nulled here.
                            actionMode.finish();
                            actionMode=null;

                        }
                    });
                    builder.create().show();

                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every exit from the mode (zero selected, confirmed delete, or the user
            // closing it), so selection state is always rebuilt empty for the next long press.
            actionMode=null;
            inSelectionMode=false;
            selectedIds=new ArrayList<Integer>();
            selectedItems=new ArrayList<>();
            adapter.setSelectedIds(new ArrayList<Integer>());
        }
    };
    SwipeCallback.OnSwipeListener swipeListener = new SwipeCallback.OnSwipeListener() {
        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int id) {
            if (viewHolder instanceof TrueMessageAdapter.ViewHolder){
                // The entry is read by adapter position before removeLocation, since removal would
                // shift the positions.
                final ContactInfo contactInfo=items.get(viewHolder.getAdapterPosition());
                adapter.removeLocation(contactInfo);
                // insertAll takes a list, so the swiped entry is wrapped once here for the undo
                // action to reinsert.
                final List<ContactInfo> trueMessageList =new ArrayList<>();
                trueMessageList.add(contactInfo);

                // The database row is deleted right away; undo restores it with a fresh insert
                // rather than delaying the delete.
                database.getTrueMessageListDao().delete(contactInfo);
                Snackbar.make(snackbarContainer, getString(R.string.item_deleted), Snackbar.LENGTH_LONG).setAction(getString(R.string.undo_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.addLocation(contactInfo);
                        database.getTrueMessageListDao().insertAll(trueMessageList);
                        // Undo re-adds the entry and then re-sorts items, so the restored row
                        // returns to its alphabetical place.
                        sortItemsByName();
                        adapter.notifyDataSetChanged();
                    }
                }).setActionTextColor(Color.YELLOW).show();
                // If the swiped row was part of an active selection, it is dropped from both lists
                // so the title count and the batch delete stay correct.
                if (actionMode!=null){
                    selectedItems.remove(contactInfo);
                    if (selectedIds.contains(contactInfo.getCode())){
                        selectedIds.remove((Integer)contactInfo.getCode());
                    }

                    if (selectedIds.size()>0){
                        actionMode.setTitle(String.valueOf(selectedIds.size())+" "+getResources().getString(R.string.selected));
                    }else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    adapter.setSelectedIds(selectedIds);
                }

            }
        }
    };
    /**
     * Drag directions are 0 and only LEFT is enabled, so rows can be swiped left but not
     * reordered.
     */
    public void attachSwipeHelper(){
        SwipeCallback swipeCallback=new SwipeCallback(0, ItemTouchHelper.LEFT,swipeListener,"true_message_adapter");
        ItemTouchHelper itemTouchHelper=new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    /**
     * Collator strength PRIMARY compares only base letters in the device locale, so "ali" and
     * "Ali" compare equal and "Émile" sorts together with "Emile".
     */
    private void sortItemsByName(){
        Collections.sort(items, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo o1, ContactInfo o2) {
                Collator collator=Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(o1.getName(), o2.getName());
            }
        });
    }

    /**
     * Applies the same locale-aware, case- and accent-insensitive name order as sortItemsByName.
     */
    private void resortItemsByName(){
        Collections.sort(items, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo o1, ContactInfo o2) {
                Collator collator=Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(o1.getName(), o2.getName());
            }
        });
    }
    /**
     * Rebuilds all state from storage: it resets the selection, reopens the database, reads every
     * row, and attaches the touch handlers.
     */
    public void loadItems(){

        selectedItems=new ArrayList<>();
        items=new ArrayList<>();
        // Any earlier database instance is closed before a new one replaces it, since this method
        // can run again after a permission grant.
        if (database != null) database.close();
        // allowMainThreadQueries lets the DAO calls in this class run on the UI thread;
        // fallbackToDestructiveMigration means a schema version change with no migration recreates
        // the table and drops stored rows.
        database = Room.databaseBuilder(getActivity(), true_message_list_DB.class, "true_messsage_list").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        items=database.getTrueMessageListDao().getAll();

        // No adapter is created for an empty list; onContactUpdated creates it when the first
        // entry arrives.
        if (items!=null&&items.size()>0){
            adapter=new TrueMessageAdapter(getActivity(), items, snackbarContainer);
            recyclerView.setAdapter(adapter);
        }
        if (items !=null&&items.size()>0){
            resortItemsByName();
        }
        attachClickListener();
        attachSwipeHelper();
    }
    @Override
    public void onContactUpdated(boolean isSaved, PreferenceEntry preferenceEntry, ContactInfo item, boolean isEdited) {
        if (isSaved&&!isEdited){
            items.add(item);
            // A size of 1 right after adding means the list was empty and loadItems set no
            // adapter, so one is created here; otherwise the existing adapter is just notified.
            if (items.size()==1){
                adapter =new TrueMessageAdapter(getActivity(),items,snackbarContainer);
                recyclerView.setAdapter(adapter);
            }
            Collections.sort(items, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo o1, ContactInfo o2) {

                    final Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                    collator.setStrength(Collator.PRIMARY);
                    return collator.compare(o1.getName(), o2.getName());
                }
            });
            // The new entry is inserted in name order by the sort above, then the whole list is
            // redrawn.
            adapter.notifyDataSetChanged();
        }
    }
    public void loadPreferences(){
        preferences=getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // Boolean.parseBoolean(null) is false, so tooltips stay off unless this key was stored as
        // true.
        tooltipsEnabled=preferences.getBoolean("MainFragmentTooltipState", java.lang.Boolean.parseBoolean(null));
    }
    public void attachClickListener(){
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A plain tap only changes the selection once a long press has started selection
                // mode.
                if (inSelectionMode){
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press while already in selection mode does nothing; otherwise it starts a
                // fresh selection, opens the action mode if none exists, and selects the pressed
                // row.
                if (!inSelectionMode){
                    selectedIds=new ArrayList<>();
                    inSelectionMode =true;

                    if (actionMode==null){
                        actionMode=getActivity().startActionMode(actionModeCallback);
                    }

                    toggleSelection(position);
                }
            }
        }));
    }
    public void showAddDialog(){
        AddContactDialog addContactDialog=new AddContactDialog();
        Bundle bundles=new Bundle();
        // The argument string and the tag are passed as they stand; setting this fragment as the
        // target gives the dialog a reference back to it.
        bundles.putString("dialog_string", "truemessagefragmentstring");
        addContactDialog.setArguments(bundles);
        addContactDialog.setTargetFragment(this, MainFragment.addDialogRequestCode);
        addContactDialog.show(getFragmentManager(), "EkleDialogFragment");
    }
    /**
     * If the system says a rationale is due, an explanation dialog appears first and the request
     * is sent only on OK; otherwise the request goes out directly. Either way the result comes
     * back under code 51.
     */
    public void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted.
            Builder builder = new Builder(getActivity(),R.style.AlertDialogCustom);
            builder.setTitle(getString(R.string.permission_needed));
            builder.setMessage(getString(R.string.this_permission_is_needed_because_google_rules));
            builder.setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 51);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else {
            //requesting the permission
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 51);
        }
    }
    /**
     * Same flow as requestStoragePermission, but it also asks for contact access and uses code 52,
     * which handles a grant by opening the add dialog.
     */
    public void requestContactsPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            // Provide an additional rationale to the user if the permission was not granted.
            Builder builder = new Builder(getActivity(),R.style.AlertDialogCustom);
            builder.setTitle(getString(R.string.permission_needed));
            builder.setMessage(getString(R.string.this_permission_is_needed_because_google_rules));
            builder.setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS}, 52);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else {
            //requesting the permission
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS}, 52);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the plus item whose action view is wired up in onPrepareOptionsMenu.
        inflater.inflate(R.menu.plus_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_true_message, container, false);
        adView=(AdView)view.findViewById(R.id.adView_truemessage);
        AppUtils.loadAd(getActivity(), adView);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.request_location_true_fragment);
        snackbarContainer=(FrameLayout)view.findViewById(R.id.fl_fragment_true_message);
        recyclerView=(RecyclerView)view.findViewById(R.id.rv_fragment_true_message);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Both storage permissions must already be granted to read the list now; otherwise the
        // list stays empty until the case 51 result calls loadItems.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            loadItems();
        }else{
            requestStoragePermission();
        }
        // Read after the list setup; tooltipsEnabled is used only when the plus button is tapped.
        loadPreferences();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.tm_howTOuse:
                // The help item shows an informational dialog; the call still falls through to
                // super so other items keep their default handling.
                Builder builder = new Builder(getActivity());
                builder.setTitle(R.string.what_true_message_title);
                builder.setMessage(R.string.what_true_message_message);
                builder.setPositiveButton(getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The plus item uses a custom ImageView action view, so its clicks are handled by this
        // listener and not by onOptionsItemSelected.
        plusView=(ImageView) menu.findItem(R.id.plus_item).getActionView();
        plusView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        plusView.setImageResource(R.drawable.ic_add_white);
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When tooltips are on, the first tap only shows the tooltip and opens nothing;
                // the next tap reaches the permission check.
                if (tooltipsEnabled&&!tooltipDisplayed){
                    tooltipDisplayed=true;
                    com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(),com.getkeepsafe.taptargetview.TapTarget.forView(plusView,
                            getString(R.string.true_message_plus_title_tooltip),
                            getString(R.string.true_message_plus_description_tooltip))
                            .outerCircleColor(R.color.tooltip_true_message_plus)
                            .outerCircleAlpha(0.96f)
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
                            .targetRadius(30));
                }else{
                    // The add dialog needs all three permissions; if any is missing, the contacts
                    // request (code 52) runs instead.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        showAddDialog();
                    }else{
                        requestContactsPermission();
                    }

                }

            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 51: {

                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both are granted. Example: [0, -1] sums to -1 and shows the permission snackbar.
                if (grantResults.length > 0 && grantResults[0] +grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadItems();

                } else {
                    AppUtils.showPermissionSnackbar(getActivity(), snackbarContainer);
                }
                return;
            }

            case 52: {

                // Same sum test over the three requested permissions; any single denial makes the
                // sum negative.
                if (grantResults.length > 0 && grantResults[0] +grantResults[1]+grantResults[2]  == PackageManager.PERMISSION_GRANTED) {
                    // items is still null if loadItems never ran because storage was denied at
                    // startup, so the list is loaded first and onContactUpdated has a list to add
                    // to.
                    if (items == null) loadItems();
                    showAddDialog();

                } else {
                    AppUtils.showPermissionSnackbar(getActivity(), snackbarContainer);
                }
                return;
            }
        }

    }
}
