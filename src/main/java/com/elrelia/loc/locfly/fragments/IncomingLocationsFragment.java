/*
 * Shows the locations stored in the gelen_konum_bilgi_DB Room database as one row per distinct
 * title, sorted by title. The user can open a title, delete several titles at once, or swipe one
 * away. onCreateView builds the list. Once both storage permissions are granted, either directly
 * or through onRequestPermissionsResult, loadLocations reads all rows, collapses them by title
 * into uniqueLocations and hands that list to IncomingNameAdapter. A long click starts an action
 * mode whose selection lives in selectedLocations and selectedPositions, and both delete paths
 * remove every stored row that shares the chosen title.
 */
package com.elrelia.loc.locfly.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.adapter.IncomingNameAdapter;
import com.elrelia.loc.locfly.adapter.IncomingNameAdapter.NameViewHolder;
import com.elrelia.loc.locfly.database.gelen_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.swipe.RecyclerItemClickListener;
import com.elrelia.loc.locfly.swipe.SwipeCallback;
import com.elrelia.loc.locfly.swipe.SwipeCallback.OnSwipeListener;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IncomingLocationsFragment extends Fragment {

    RecyclerView recyclerView;
    IncomingNameAdapter receivedAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * All rows returned by getAll() on the last loadLocations call; both delete paths search it by
     * title to reach every row behind one visible entry.
     */
    List<LocationPoint> receivedLocations;
    /**
     * One entry per distinct title in Collator order; RecyclerView positions index straight into
     * this list in taps, long clicks and swipes.
     */
    List<LocationPoint> uniqueLocations;
    /**
     * Entries picked while the action mode is open; contains and remove rely on LocationPoint
     * equality to match them.
     */
    List<LocationPoint> selectedLocations;
    List<LocationPoint> tempLocations;
    TextView emptyText;
    LinearLayout contentLayout;
    private ArrayList<String> names;
    private ActionMode actionMode;
    /**
     * True from the first long click until the action mode is destroyed; while it is set, a tap
     * toggles selection.
     */
    private boolean selectionMode = false;
    /**
     * Holds getCode() values of the selected entries, not list indexes, and is what the adapter
     * receives through setSelectedIds to highlight rows.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private gelen_konum_bilgi_DB database;
    private FrameLayout container;
    /**
     * Set by the first long click so that later taps do not open the detail screen;
     * onDestroyActionMode clears it again.
     */
    private boolean ignoreClick = false;
    private boolean itemsChanged = false;
    private android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback swipeCallback;
    private AdView adView;
    /**
     * Drives the contextual delete bar that a long click starts; however the mode ends,
     * onDestroyActionMode resets the selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.delete_menu_option, menu);
            // Returning true lets the mode start with the delete menu inflated.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle(Html.fromHtml(getString(R.string.delete_selected_items)));
                    builder.setIcon(R.drawable.ic_delete_black);
                    builder.setMessage(Html.fromHtml(getString(R.string.are_you_sure)));
                    // Not cancelable, so only Yes or No closes the dialog.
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
                            // For each selected entry, every stored row with the same title is
                            // deleted, so one visible entry can remove several rows. For example,
                            // selecting A deletes all three rows titled A. The entry itself is
                            // then taken out of uniqueLocations and the adapter redrawn.
                            for (int i = 0; i < selectedLocations.size(); i++) {
                                for (int j = 0; j < receivedLocations.size(); j++) {
                                    if (selectedLocations.get(i).getTitle().equals(
                                            receivedLocations.get(j).getTitle())) {

                                        database.getGelenKonumDao().delete(receivedLocations.get(j));
                                        uniqueLocations.remove(selectedLocations.get(i));
                                        receivedAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // Finishing the mode runs onDestroyActionMode, which empties both
                            // selection lists and the adapter highlights.
                            actionMode.finish();
                            actionMode = null;

                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            // New empty lists, plus an empty id list for the adapter, drop every highlight;
            // ignoreClick goes false so taps navigate again.
            selectedPositions = new ArrayList<>();
            selectedLocations = new ArrayList<>();

            receivedAdapter.setSelectedIds(new ArrayList<Integer>());
            ignoreClick = false;
        }
    };
    /**
     * SwipeCallback calls this after a left swipe; only NameViewHolder rows are handled.
     */
    OnSwipeListener swipeListener = new OnSwipeListener() {
        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
            if (viewHolder instanceof NameViewHolder) {

                // The entry is read by adapter position before removeItem, so the same object is
                // still at hand for undo.
                final LocationPoint item = uniqueLocations.get(viewHolder.getAdapterPosition());
                receivedAdapter.removeItem(item);
                // every stored entry with this title is deleted and kept for undo
                final List<LocationPoint> backupList = new ArrayList<>();
                // All rows sharing the title are collected in backupList before being deleted, so
                // undo can insert them again as they were.
                for (int i = 0; i < receivedLocations.size(); i++) {
                    if (item.getTitle().equals(receivedLocations.get(i).getTitle())) {
                        backupList.add(receivedLocations.get(i));
                        database.getGelenKonumDao().delete(receivedLocations.get(i));
                    }
                }

                Snackbar.make(container, getString(R.string.item_deleted), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undo re-adds the entry, re-inserts the saved rows and re-sorts,
                                // so the entry comes back at its title-ordered place.
                                receivedAdapter.addItem(item);
                                database.getGelenKonumDao().insertAll(backupList);
                                sortByName();
                                receivedAdapter.notifyDataSetChanged();
                            }
                        })
                        .setActionTextColor(Color.YELLOW)
                        .show();

                // A swiped entry that was selected leaves the selection too; if none remain, the
                // mode is finished as in toggleSelection.
                if (actionMode != null) {
                    selectedLocations.remove(item);
                    if (selectedPositions.contains(item.getCode())) {
                        // The (Integer) cast calls List.remove(Object); with a bare int it would
                        // remove by index, so code 5 would drop the sixth element.
                        selectedPositions.remove((Integer) item.getCode());
                    }
                    if (selectedPositions.size() > 0) {
                        actionMode.setTitle(String.valueOf(selectedPositions
                                .size()) + " " + getResources().getString(R.string.selected));
                    } else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    receivedAdapter.setSelectedIds(selectedPositions);
                }
                itemsChanged = true;
            }
        }
    };

    /**
     * Flips the entry at pos in both selectedLocations and selectedPositions, then retitles the
     * mode with the count. For example, two picks give "2 " plus the selected string. When the
     * count reaches zero the mode is finished, and with no active mode nothing happens.
     */
    private void toggleSelection(int pos) {
        LocationPoint toSelect = uniqueLocations.get(pos);
        if (toSelect != null && actionMode != null) {
            if (selectedLocations.contains(toSelect)) {
                selectedLocations.remove(toSelect);
            } else {
                selectedLocations.add(toSelect);
            }
            if (selectedPositions.contains(toSelect.getCode())) {
                selectedPositions.remove((Integer) toSelect.getCode());
            } else {
                selectedPositions.add(toSelect.getCode());
            }
            if (selectedPositions.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedPositions
                        .size()) + " " + getResources().getString(R.string.selected));
            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            receivedAdapter.setSelectedIds(selectedPositions);
        }
    }

    /**
     * Sorts uniqueLocations in place by title with a Collator for the current locale at PRIMARY
     * strength, which ignores case and accents, so a, A and á compare equal. A new Collator is
     * built for each comparison.
     */
    private void sortByName() {
        Collections.sort(uniqueLocations, new Comparator() {
            public int compareLocations(LocationPoint lhs, LocationPoint rhs) {
                Collator collator = Collator
                        .getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(lhs.getTitle(), rhs.getTitle());
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLocations((LocationPoint) lhs, (LocationPoint) rhs);
            }
        });
    }

    /**
     * Rebuilds the lists and reopens the database, so it can run again, for example after
     * permission is granted; any earlier database is closed first.
     */
    public void loadLocations() {

        uniqueLocations = new ArrayList<>();
        selectedLocations = new ArrayList<>();
        tempLocations = new ArrayList<>();

        names = new ArrayList<>();

        setupItemListeners();
        setupSwipe();

        if (database != null) database.close();
        // allowMainThreadQueries lets the DAO calls here and in the callbacks run synchronously on
        // the UI thread. fallbackToDestructiveMigration recreates the tables when the schema
        // version changes without a migration.
        database = android.arch.persistence.room.Room.databaseBuilder(getActivity(),
                gelen_konum_bilgi_DB.class, "kisi_gelen_konum_bilgi").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        receivedLocations = database.getGelenKonumDao().getAll();
        if (receivedLocations != null && receivedLocations.size() > 0) {

            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // one list entry per distinct title
            uniqueLocations.add(receivedLocations.get(0));
            // Each later row is checked against the unique list. A title match stops the scan;
            // reaching the last unique entry without a match appends the row. Tracing titles A, B,
            // A: B differs from A at j=0 and is appended, then matches itself at j=1 and breaks.
            // The second A matches at j=0, which leaves [A, B].
            for (int i = 1; i < receivedLocations.size(); i++) {
                for (int j = 0; j < uniqueLocations.size(); j++) {
                    if (uniqueLocations.get(j).getTitle()
                            .equals(receivedLocations.get(i).getTitle())) {
                        break;
                    } else {
                        if (j == uniqueLocations.size() - 1) {
                            uniqueLocations.add(receivedLocations.get(i));
                        }
                    }
                }
            }

            // The adapter is only created when rows exist; an empty table just shows the empty
            // text.
            receivedAdapter = new IncomingNameAdapter(getActivity(), uniqueLocations);
            recyclerView.setAdapter(receivedAdapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        // Runs on both branches; with an empty table it sorts an empty list.
        sortByName();
    }

    public void setupItemListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Outside selection mode, a tap opens LocationListFragment for that title.
                        // It passes the title and getNumara() under position_isim and
                        // position_numara, and addToBackStack lets Back return here.
                        if (!ignoreClick) {

                            Fragment locationListFragment = new LocationListFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            Bundle bundle = new Bundle();
                            bundle.putString("position_isim", uniqueLocations.get(position).getTitle());
                            bundle.putString("position_numara", uniqueLocations.get(position).getNumara());
                            locationListFragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.container_content_drawer, locationListFragment)
                                    .addToBackStack(null).commit();
                            ignoreClick = false;
                        }

                        // In selection mode ignoreClick is true, so the tap only toggles the row.
                        if (selectionMode) {
                            toggleSelection(position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        // Only the first long click opens the action mode; later long clicks just
                        // toggle, the same as a tap.
                        if (!selectionMode) {
                            selectedPositions = new ArrayList<Integer>();
                            selectionMode = true;
                            ignoreClick = true;
                            if (actionMode == null) {
                                actionMode = getActivity().startActionMode(actionModeCallback);
                            }
                        }
                        toggleSelection(position);
                    }
                }));
    }

    public void setupSwipe(){
        // no drag directions, swipe to the left only
        swipeCallback = new SwipeCallback(0, android.support.v7.widget.helper.ItemTouchHelper.LEFT, swipeListener,"gelen_konum_isim_adapter");
        android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void requestStoragePermissions() {

        // When the system says a rationale is due for either permission, an explanation dialog
        // asks first; otherwise the request goes out directly. Both paths use request code 11,
        // which onRequestPermissionsResult checks.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(getActivity(),R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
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
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gelen_konum, container, false);

        adView = view.findViewById(R.id.adView_gelenkonum);
        AppUtils.loadAd(getActivity(), adView);

        recyclerView = view.findViewById(R.id.gelen_konum_rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.incoming_locations));

        emptyText = view.findViewById(R.id.gelen_konum_tv);
        contentLayout = view.findViewById(R.id.ll_fragmentgelen_konum);
        this.container = view.findViewById(R.id.fl_fragment_gelen_konum);

        // Rows load right away only if both storage permissions are already granted; otherwise
        // loading waits for onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadLocations();
        } else {
            requestStoragePermissions();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Finishing an open mode lets onDestroyActionMode reset the selection state.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        if (swipeListener != null) {
            swipeListener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            // The permissions were requested as READ then WRITE, so grantResults[0] and [1] are
            // those two. Both must be granted to load; otherwise AppUtils shows its permission
            // snackbar in container.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                loadLocations();
            } else {
                AppUtils.showPermissionSnackbar(getActivity(), container);
            }
        }
    }
}
