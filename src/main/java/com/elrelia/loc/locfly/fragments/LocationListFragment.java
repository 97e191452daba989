/*
 * Lists the stored location records whose title equals the contact name passed in the arguments,
 * newest first, and lets the user delete them by swiping or by multi-select. Records come from a
 * Room database opened in loadRecords, which runs only once both storage permissions are granted,
 * either at view creation or in the permission result. A long-press starts an action mode; the
 * selection is held in selectedRecords and selectedIds and mirrored to the adapter, and both the
 * delete action and a swipe remove records from the list and the database. The map menu icon
 * either shows a tooltip or opens AllLocationsMapFragment with the current records packed as
 * string lists.
 */
package com.elrelia.loc.locfly.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import com.elrelia.loc.locfly.adapter.IncomingLocationAdapter;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.swipe.RecyclerItemClickListener;
import com.elrelia.loc.locfly.swipe.SwipeCallback;
import com.elrelia.loc.locfly.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows all incoming location from the clicked contact
 */

public class LocationListFragment extends Fragment {
    private String contactName;
    /**
     * Each loadRecords call closes the previous database instance before reopening it.
     */
    private gelen_konum_bilgi_DB database;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean selectionMode = false;
    private ActionMode actionMode;
    /**
     * Holds the codes of the selected records, passed to the adapter to mark rows, and kept in
     * step with selectedRecords.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * allRecords is every row in the table, records is the filtered list handed to the adapter,
     * and selectedRecords holds the records chosen while the action mode is open.
     */
    private List<LocationPoint> allRecords, records, selectedRecords;
    private FrameLayout container;
    private IncomingLocationAdapter adapter;
    /**
     * These lists are recreated in loadRecords, filled from records when the map icon is tapped,
     * and passed on as fragment arguments.
     */
    private ArrayList<String> longitudes, latitudes, millis;
    private boolean selectionStarted = false;
    private SharedPreferences preferences;
    /**
     * tooltipsEnabled comes from shared preferences. tooltipShowing is only ever set to true, so
     * the tooltip shows once per fragment instance and later taps open the map.
     */
    private boolean tooltipsEnabled, tooltipShowing;
    private AdView adView;

    /**
     * Drives multi-select deletion. It inflates a delete menu, and onPrepareActionMode returns
     * false because the menu never changes after creation.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_menu_option, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle(Html.fromHtml(getString(R.string.delete_selected_items)));
                    builder.setIcon(R.drawable.ic_delete_black);
                    builder.setMessage(Html.fromHtml(getString(R.string.are_you_sure)));
                    // The dialog cannot be cancelled, so the user has to answer Yes or No.
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each selected record is removed from the list and deleted from the
                            // database one at a time. This runs on the main thread because the
                            // database was built with allowMainThreadQueries.
                            for (int i = 0; i < selectedRecords.size(); i++) {
                                records.remove(selectedRecords.get(i));
                                adapter.notifyDataSetChanged();
                                database.getGelenKonumDao().delete(selectedRecords.get(i));
                            }
                            // finish triggers onDestroyActionMode, which clears the selection
                            // state.
                            actionMode.finish();
                            actionMode = null;
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs when the mode ends, whether by finish or by the user closing it. It resets
            // every selection field and the adapter's marks, so the next long-press starts with an
            // empty selection.
            actionMode = null;
            selectionMode = false;
            selectedIds = new ArrayList<>();
            selectedRecords = new ArrayList<>();
            adapter.setSelectedIds(new ArrayList<Integer>());
            selectionStarted = false;
        }
    };

    /**
     * Toggles the record at position in both selection lists, then updates the title. For example,
     * two selected rows show the count 2 followed by the selected string, and deselecting the last
     * row finishes the mode. Nothing happens when no action mode is open, and position must be
     * valid for records.
     */
    private void toggleSelection(int position) {
        LocationPoint item = records.get(position);
        if (((item != null) && (actionMode != null))) {
            if (selectedRecords.contains(item))
                selectedRecords.remove(item);
            else
                selectedRecords.add(item);
            if (selectedIds.contains(item.getCode())) {
                // Integer.valueOf makes this call remove(Object); remove(int) would treat the code
                // as a list index.
                selectedIds.remove(Integer.valueOf(item.getCode()));
            } else {
                selectedIds.add(item.getCode());
            }
            if (selectedIds.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedIds.size()) + " " + getResources().getString(R.string.selected));
            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            adapter.setSelectedIds(selectedIds);
        }
    }

    /**
     * Sorts records in place with the newest first: the arguments are swapped in the comparison,
     * so a larger timestamp comes before a smaller one. The raw Comparator casts each element to
     * LocationPoint.
     */
    private void sortRecordsByDate() {
        Collections.sort(records, new Comparator() {
            public int compareRecords(LocationPoint record1, LocationPoint record2) {
                return record2.getTimestamp().compareTo(record1.getTimestamp());
            }

            @Override
            public int compare(Object arg0, Object arg1) {
                return compareRecords((LocationPoint) arg0, (LocationPoint) arg1);
            }
        });
    }

    SwipeCallback.OnSwipeListener swipeListener = new SwipeCallback.OnSwipeListener() {
        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            if (viewHolder instanceof IncomingLocationAdapter.LocationViewHolder) {
                // The record is looked up by getAdapterPosition rather than by the position
                // argument.
                final LocationPoint record = records.get(viewHolder.getAdapterPosition());
                adapter.removeItem(record);
                // insertAll takes a list, so the single record is wrapped in one to make undo
                // possible.
                final List<LocationPoint> removed = new ArrayList<>();
                removed.add(record);
                database.getGelenKonumDao().delete(record);
                Snackbar snackbar = Snackbar.make(container, R.string.item_deleted, Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adapter.addItem(record);
                                // Undo puts the same record back into the adapter and the
                                // database, then re-sorts so it returns to its place by date.
                                database.getGelenKonumDao().insertAll(removed);
                                sortRecordsByDate();
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setActionTextColor(Color.YELLOW);
                snackbar.show();
                // If a selection is active, the swiped record also leaves it, and an empty
                // selection closes the action mode, just as in toggleSelection.
                if (actionMode != null) {
                    selectedRecords.remove(record);
                    if (selectedIds.contains(record.getCode()))
                        selectedIds.remove(Integer.valueOf(record.getCode()));

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()) + " " + getResources().getString(R.string.selected));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    adapter.setSelectedIds(selectedIds);
                }
            }
        }
    };

    public void loadPreferences() {
        // Boolean.parseBoolean(null) is false, so tooltips are off when the key is absent.
        preferences = getActivity().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        tooltipsEnabled = preferences.getBoolean("MainFragmentTooltipState", Boolean.parseBoolean(null));
    }

    /**
     * Must run after onCreateView has set recyclerView and contactName. Rebuilds the whole list
     * state: it opens the database, reads every row, keeps those whose title equals contactName
     * exactly, binds a new adapter, sorts, and attaches the listeners.
     */
    public void loadRecords() {
        selectedRecords = new ArrayList<>();
        if (database != null) database.close();
        // fallbackToDestructiveMigration lets Room drop and recreate the tables when the schema
        // version changes without a migration, which discards the stored rows.
        database = Room.databaseBuilder(getActivity(), gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi").fallbackToDestructiveMigration().allowMainThreadQueries().build();
        // Get all saved records
        allRecords = database.getGelenKonumDao().getAll();
        records = new ArrayList<>();
        latitudes = new ArrayList<String>();
        longitudes = new ArrayList<String>();
        millis = new ArrayList<String>();

        // Add records which contact name is equal to clicked position's name to adapter
        for (LocationPoint record : allRecords) {
            if (record.getTitle().equals(contactName))
                records.add(record);
        }
        adapter = new IncomingLocationAdapter(records, getActivity());
        recyclerView.setAdapter(adapter);

        // The sort runs after the adapter is bound, so the adapter receives the same list object
        // that is sorted here.
        sortRecordsByDate();
        attachClickListener();
        attachSwipeHelper();
    }

    public void attachClickListener() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap toggles a row only while selection mode is on; otherwise it does nothing.
                if (!selectionStarted)
                    selectionStarted = false;
                if (selectionMode)
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long-press outside selection mode clears the ids, enters the mode and starts
                // the action mode if none is open. It then toggles the pressed row, so that row
                // becomes the first one selected.
                if (!selectionMode) {
                    selectedIds = new ArrayList<>();
                    selectionMode = true;
                    selectionStarted = true;
                    if (actionMode == null) {
                        actionMode = getActivity().startActionMode(actionModeCallback);
                    }
                }
                toggleSelection(position);
            }
        }));
    }

    /**
     * Attaches a touch helper that reports left swipes on rows to swipeListener.
     */
    public void attachSwipeHelper() {
        SwipeCallback swipeHelper = new SwipeCallback(0,
                ItemTouchHelper.LEFT, swipeListener, "gelen_konumlar_adapter");
        new ItemTouchHelper(swipeHelper)
                .attachToRecyclerView(recyclerView);
    }

    public void requestStoragePermissions() {
        // When Android says a rationale should be shown, a dialog explains first and only its
        // positive button makes the request; otherwise both permissions are requested straight
        // away. Request code 31 is the code onRequestPermissionsResult checks.
        if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)
                || shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            builder.setTitle(R.string.permission_needed)
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                                    31);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            // can request
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                    31);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gelen_konum_bilgi, container, false);
        adView = (AdView) view.findViewById(R.id.adView_gelen_konum_bilgi);
        AppUtils.loadAd(getActivity(), adView);
        loadPreferences();

        this.container = (FrameLayout) view.findViewById(R.id.fl_fragment_gelen_konum_bilgi);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_gelen_konum_bilgi);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // position_isim supplies the name that loadRecords filters on and that the title shows.
        Bundle positionBundle = this.getArguments();
        contactName = positionBundle.getString("position_isim");
        String clickedPositionNumber = positionBundle.getString("position_numara");
        String messageBody = positionBundle.getString("position_mesaj");

        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().
                setTitle(getString(R.string.incoming_locations_from) + contactName);
        // Records load here only if both storage permissions are already granted; otherwise the
        // list stays empty until the permission result calls loadRecords.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadRecords();
        } else {
            // Request storage permission
            requestStoragePermissions();
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The map item uses a custom ImageView action view, so clicks are handled by a listener
        // set on that view.
        MenuItem item = menu.findItem(R.id.map_item_all);
        final ImageView icon = (ImageView) item.getActionView();
        icon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_map_white));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trigger the show to showcases when it is clicked
                if (tooltipsEnabled && !tooltipShowing) {
                    // The flag is set before the tooltip opens, so a later tap takes the other
                    // branch.
                    tooltipShowing = true;
                    com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(),
                            com.getkeepsafe.taptargetview.TapTarget.forView(icon, getString(R.string.enable_automatic_message),
                                    getString(R.string.enable_automatic_message_info))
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
                } else {
                    // Coordinates and timestamps are converted to strings because
                    // AllLocationsMapFragment reads string lists and parses them back.
                    Fragment fragment = new AllLocationsMapFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Prepare all incoming locations to AllLocations fragment
                    // Add longitude, latitude and dates
                    for (int i = 0; i < records.size(); i++) {
                        longitudes.add(String.valueOf(records.get(i).getLongitude()));
                        latitudes.add(String.valueOf(records.get(i).getLatitude()));
                        millis.add(String.valueOf(records.get(i).getTimestamp()));
                    }
                    Bundle timestampsLocations = new Bundle();
                    timestampsLocations.putStringArrayList("longitude", longitudes);
                    timestampsLocations.putStringArrayList("latitude", latitudes);
                    timestampsLocations.putStringArrayList("mills", millis);
                    timestampsLocations.putString("isim", contactName);
                    fragmentManager.beginTransaction().replace(R.id.container_content_drawer, fragment).addToBackStack(null).commit();
                    fragment.setArguments(timestampsLocations);
                }
            }
        });

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int responseCode, String[] strings, int[] responses) {
        // A grant needs both results, in the order requested: read first, then write. A denial
        // shows a snackbar instead.
        if (responseCode == 31) {
            if (responses.length > 0 && responses[0] == PackageManager.PERMISSION_GRANTED
                    && responses[1] == PackageManager.PERMISSION_GRANTED) {
                loadRecords();
            } else {
                AppUtils.showPermissionSnackbar(getActivity(), container);
            }
        }
    }
}
