/*
 * Lists the locations sent to one contact: rows from a Room database whose title equals the
 * contact name in the fragment arguments, sorted newest first in a RecyclerView. The list loads
 * only once both storage permissions are granted, either straight from onCreateView or later from
 * the permission callback for request code 41. A long press starts an action mode that tracks the
 * selection in two lists kept in step (the LocationFix objects and their codes), and confirming
 * delete removes them from the list and the database. A left swipe deletes a single row with an
 * undo snackbar and updates the action mode's count. The map menu item first shows a one-time
 * tooltip when enabled, and otherwise opens AllLocationsMapFragment with the coordinates and
 * timestamps in its arguments.
 */
package com.elrelia.loc.locfly.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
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
import com.elrelia.loc.locfly.adapter.LocationListAdapter;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.swipe.RecyclerItemClickListener;
import com.elrelia.loc.locfly.swipe.SwipeCallback;
import com.elrelia.loc.locfly.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SentLocationsFragment extends Fragment {
    /**
     * Rows on screen, filtered by contactName and sorted newest first by sortByDate; RecyclerView
     * positions index into this list.
     */
    private List<LocationFix> locations;
    /**
     * Entries picked in action mode, kept in step with selectedIds; this is the list the delete
     * dialog removes.
     */
    private List<LocationFix> selectedLocations;
    private LocationListAdapter locationAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private String contactName;
    /**
     * Three string lists that carry values to the all-locations map; latitudes and timestamps are
     * created in loadLocations before the adapter, longitudes after it, and all are filled only
     * when the map item is tapped.
     */
    private ArrayList<String> latitudes;
    private ArrayList<String> longitudes;
    private ArrayList<String> timestamps;
    /**
     * Room database handle, rebuilt on each loadLocations after the previous one is closed.
     */
    private giden_konum_bilgi_DB sentLocationsDb;
    /**
     * Codes of the selected rows; the adapter highlights rows by these codes, and the list's size
     * drives the action-mode title.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Static, so every instance shares it; true from a long press until the action mode is
     * destroyed, and while true a plain tap toggles a row.
     */
    public static boolean selectionMode;
    /**
     * Non-null only while the contextual delete bar is shown; toggleSelection ignores rows while
     * it is null.
     */
    private ActionMode actionMode;
    private boolean multiSelectActive = false;
    private SharedPreferences preferences;
    private boolean tooltipEnabled;
    private boolean tooltipShown = false; // The tooltip is shown only once.
    private FrameLayout snackbarContainer; //use for make snackbar
    private AdView adView;

    /**
     * Drives the contextual bar started by a long press: it shows the delete menu, asks for
     * confirmation before removing the selection, and resets every selection field when the mode
     * ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.delete_menu_option, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so nothing is
            // refreshed.
            return false;
        }
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(
                            // The dialog needs a context, we pass it along
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    deleteBuilder.setTitle(Html.fromHtml(getString(R.string.delete_selected_items)));
                    deleteBuilder.setIcon(R.drawable.ic_delete_black);
                    deleteBuilder.setMessage(Html.fromHtml(getString(R.string.are_you_sure)));
                    // With cancelable off, back or an outside touch cannot close the dialog; only
                    // the yes or no button can.
                    deleteBuilder.setCancelable(false);
                    deleteBuilder.setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Action for "Cancel".
                                    dialog.dismiss();
                                }
                            });
                    deleteBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Action for "Okay".
                                    for (LocationFix oldLocations : selectedLocations) {
                                        // Each selected entry is removed from the on-screen list,
                                        // the adapter is told to redraw, and the row is deleted
                                        // from the database.
                                        locations.remove(oldLocations);
                                        locationAdapter.notifyDataSetChanged();
                                        sentLocationsDb.getGidenKonumDao().delete(oldLocations);
                                    }
                                    // finish() leads to onDestroyActionMode, which clears both
                                    // selection lists and the highlight.
                                    actionMode.finish();
                                    actionMode = null;
                                }
                            });
                    deleteBuilder.create().show();
                    return true;

            }
            // Any other menu item is not handled here.
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends (after a delete, when the selection empties, or when the
            // user closes the bar), so all selection state and the row highlight are reset in one
            // place.
            actionMode = null;
            selectionMode = false;
            selectedIds = new ArrayList<>();
            selectedLocations = new ArrayList<>();
            locationAdapter.setHighlightedIds(new ArrayList<Integer>());
            multiSelectActive = false;
        }
    };

    /**
     * Reads from a private preferences file whether the map-button tooltip should be shown;
     * onCreateView calls this once.
     */
    public void loadPreferences(){
        // Boolean.parseBoolean(null) is false, so a missing key leaves the tooltip off.
        preferences = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        tooltipEnabled = preferences.getBoolean("MainFragmentTooltipState", Boolean.parseBoolean(null));
    }

    /**
     * Rebuilds the list from the database: main-thread queries are allowed, so getAll runs
     * synchronously on the UI thread, and under Room's destructive fallback a schema change with
     * no migration drops the stored rows.
     */
    public void loadLocations() {
        selectedLocations = new ArrayList<>();
        // Closes the previous handle first, because loadLocations can run again from the
        // permission callback.
        if (sentLocationsDb != null) sentLocationsDb.close();
        sentLocationsDb = android.arch.persistence.room.Room.databaseBuilder(getActivity(), giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
        List<LocationFix> allLocations = sentLocationsDb.getGidenKonumDao().getAll();
        locations = new ArrayList<>();
        latitudes = new ArrayList<>();
        timestamps = new ArrayList<>();

        for (LocationFix location : allLocations) {
            // Exact, case-sensitive match of the stored title against the contact name, so "Ann"
            // does not match "ann".
            if (location.getTitle().equals(contactName)) {
                locations.add(location);
            }
        }

        locationAdapter = new LocationListAdapter(locations, getActivity());
        recyclerView.setAdapter(locationAdapter);

        longitudes = new ArrayList<>();

        // Sorts newest first, then wires taps, long presses and left swipes to the recycler view.
        sortByDate();
        setupItemClickListener();
        attachSwipeHelper();
    }

    /**
     * A tap matters only in selection mode, where it toggles the row. A long press enters
     * selection mode, starts the action mode if none is running, and always toggles the pressed
     * row.
     */
    public void setupItemClickListener() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!multiSelectActive) {
                    multiSelectActive = false;
                }
                if (selectionMode) {
                    // If app was already in selection mode, do this
                    toggleSelection(position);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
                // Only a long press outside selection mode starts a fresh selection; within
                // selection mode it just toggles the row, like a tap.
                if (!selectionMode) {
                    // Re-initialize the selectedIds list
                    selectedIds = new ArrayList<>();
                    selectionMode = true;
                    multiSelectActive = true;
                    if (actionMode == null) {
                        actionMode = getActivity().startActionMode(actionModeCallback);

                    }
                }
                toggleSelection(position);
            }
        }));
    }

    /**
     * Allows left swipes only, with no drag directions, and routes them to swipeListener.
     */
    public void attachSwipeHelper() {
        SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, swipeListener, "konumlar_adapter");
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Flips one row in both selectedLocations and selectedIds so the two stay in step, then sets
     * the title to the count, or ends the mode when nothing is left; for example, selecting two
     * rows gives "2 " plus the selected string, and deselecting both finishes the mode.
     */
    private void toggleSelection(int position) {
        LocationFix item = locations.get(position);
        // Nothing happens without an action mode, so a tap before a long press selects nothing.
        if (item == null || actionMode == null) return;
        else {
            if (selectedLocations.contains(item)) selectedLocations.remove(item);
            else selectedLocations.add(item);

            // Integer.valueOf makes the call use List.remove(Object), so the code is removed by
            // value and not taken as an index.
            if(selectedIds.contains(item.getCode())) selectedIds.remove(Integer.valueOf(item.getCode()));
            else selectedIds.add(item.getCode());
            // Show the actionMode with the new title, but if selectedIds is empty
            // hide it.
            if (selectedIds.size() > 0)
                actionMode.setTitle(String.valueOf(selectedIds.size()) + " " + getResources().getString(R.string.selected));
            else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            // Hands the current codes to the adapter so it redraws the highlighted rows.
            locationAdapter.setHighlightedIds(selectedIds);
        }
    }

    /**
     * Sorts locations in place by descending timestamp: comparing loc2 to loc1 reverses the
     * natural order, so a timestamp of 2000 comes before 1000.
     */
    private void sortByDate() {
        Collections.sort(locations, new Comparator<LocationFix> () {
            @Override
            public int compare(LocationFix loc1, LocationFix loc2) {
                return loc2.getTimestamp().compareTo(loc1.getTimestamp());
            }
        });
    }

    /**
     * Asks for read and write storage together under request code 41, which
     * onRequestPermissionsResult matches. If the system says a rationale should be shown for
     * either one, an explanation dialog comes first, and the request is made only when the user
     * taps OK.
     */
    public void requestStoragePermissions() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            deleteBuilder.setTitle(getString(R.string.permission_needed));
            deleteBuilder.setMessage(getString(R.string.this_permission_is_needed_because_google_rules));
            deleteBuilder.setPositiveButton(getString(R.string.okey),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Action for "Okay".
                            requestPermissions(new String[]{
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    41);
                        }
                    });
            // Cancel makes no request, so this fragment's list stays empty until its view is
            // created again.
            deleteBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Action for "Cancel".
                            dialog.dismiss();
                        }
                    });
            deleteBuilder.create().show();
        } else {
            // No explanation needed, we can request the permission.
            requestPermissions(new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    41);
        }
    }

    // Create swipe callbacks.
    SwipeCallback.OnSwipeListener swipeListener = new SwipeCallback.OnSwipeListener() {
        // Deletes the swiped row from the adapter and the database at once. Undo adds it back to
        // both and re-sorts, so the row returns to its place by date.
        @Override
        public void onItemSwiped(final RecyclerView.ViewHolder viewHolder, int direction, final int pos) {
            if (viewHolder instanceof LocationListAdapter.LocationViewHolder) {
                // The row is looked up by the holder's current adapter position, not by the pos
                // argument.
                final LocationFix location = locations.get(viewHolder.getAdapterPosition());
                /* Remove the location from the adapter and the database,
                 * then show a Snackbar giving the user the option to undo. */
                locationAdapter.removeItem(location);
                // A one-item list is built because insertAll takes a list, and the undo click
                // reuses it.
                final List<LocationFix> undoList = new ArrayList();
                undoList.add(location);
                sentLocationsDb.getGidenKonumDao().delete(location);
                Snackbar.make(snackbarContainer, getString(R.string.item_deleted), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-add it to the adapter and the database.
                                locationAdapter.addItem(location);
                                sentLocationsDb.getGidenKonumDao().insertAll(undoList);
                                // Re-sorts locations and redraws the whole list after the row is
                                // added back.
                                sortByDate();
                                locationAdapter.notifyDataSetChanged();
                            }
                        })
                        .setActionTextColor(Color.YELLOW)
                        .show();
                // The swipe is already done, refresh the action mode.
                if (actionMode != null) {
                    // Mirrors toggleSelection: the swiped row drops out of both selection lists,
                    // and the mode is retitled or ended when none remain.
                    selectedLocations.remove(location);
                    // Remove any swiped ID from the selected ID list.
                    if (selectedIds.contains(location.getCode()))
                        selectedIds.remove(Integer.valueOf(location.getCode()));
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()) + " " + getResources().getString(R.string.selected));
                    else {
                        actionMode.setTitle("");
                        // Ending the mode runs onDestroyActionMode, which resets the remaining
                        // selection state.
                        actionMode.finish();
                    }
                    locationAdapter.setHighlightedIds(selectedIds);
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds map_menu, whose map_item_all action view is wired in onPrepareOptionsMenu.
        inflater.inflate(R.menu.map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_konum_bilgileri, container, false);

        // Show ad banner
        adView = (AdView) rootView.findViewById(R.id.adView_giden_konum_bilgi);
        AppUtils.loadAd(getActivity(), adView);

        loadPreferences();

        // Container used for the snackbars.
        snackbarContainer = (FrameLayout) rootView.findViewById(R.id.fl_fragment_konum_bilgileri);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.konumlar_recycler_view);
        // Fixed size lets RecyclerView skip relayout of itself when only the item contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        Bundle bundle = this.getArguments();
        // The contact name is used both as the database filter and in the action bar title.
        contactName = bundle.getString("position_isim");
        bundle.getString("position_numara");

        //In fragment we must tell, the layout has an options menu
        setHasOptionsMenu(true);
        // Show the contact name in the action bar title.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sent_locations_to) + contactName);

        // Check storage permissions and request them if needed.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED  &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED  ){
            // Loads right away only when both permissions are already granted; otherwise loading
            // waits for onRequestPermissionsResult.
            loadLocations();
        } else {
            //request storage permissions
            requestStoragePermissions();
        }

        return rootView;
    }

    /**
     * Runs each time the menu is prepared and sets a new click listener on the map item's action
     * view. When tooltipEnabled is set, the first click shows a TapTargetView tooltip instead of
     * navigating, and later clicks open AllLocationsMapFragment.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final ImageView mapItemView = (ImageView) menu.findItem(R.id.map_item_all).getActionView();
        mapItemView.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_map_white));
        mapItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tooltipShown is an instance field, so the tooltip shows at most once for each
                // fragment instance.
                if (tooltipEnabled && !tooltipShown) {
                    tooltipShown = true;
                    com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(),
                            com.getkeepsafe.taptargetview.TapTarget.forView(
                                    mapItemView,
                                    getString(R.string.enable_automatic_message),
                                    getString(R.string.enable_automatic_message_info)
                            )
                                    .outerCircleColor(R.color.tooltip_all_maps)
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
                                    .targetRadius(35));
                }

                else{
                    // Initialize the caller fragment instance.
                    Fragment mapFragment = new AllLocationsMapFragment();

                    //Bind fragment with container.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    // Send location array to map fragment.
                    Bundle bundle = new Bundle();
                    // The three lists are parallel: index i of each describes the same location
                    // shown now.
                    for (int i = 0; i < locations.size(); i++) {
                        longitudes.add(String.valueOf(locations.get(i).getLongitude()));
                        latitudes.add(String.valueOf(locations.get(i).getLatitude()));
                        timestamps.add(String.valueOf(locations.get(i).getTimestamp()));
                    }
                    bundle.putStringArrayList("longitude", longitudes);
                    bundle.putStringArrayList("latitude", latitudes);
                    bundle.putStringArrayList("mills", timestamps);
                    bundle.putString("isim", contactName);
                    // Show the map fragment in the drawer container.
                    fragmentManager.beginTransaction().replace(R.id.container_content_drawer, mapFragment).addToBackStack(null).commit();

                    // Attach the bundle to the called fragment.
                    mapFragment.setArguments(bundle);
                }
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles only request code 41. Results at index 0 and 1 follow the request order (read, then
     * write), and both must be granted before loading; otherwise a permission snackbar is shown in
     * the container.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 41: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, load the locations.

                    loadLocations();

                } else {

                    // Permission denied, inform the user.
                    AppUtils.showPermissionSnackbar(getActivity(), snackbarContainer);
                }
                return;
            }
        }
    }
}
