/*
 * Lists sent locations from the giden_konum_bilgi_DB Room database, collapsed to one row per
 * distinct title and sorted by title. The user can open a title, delete a multi-selection, or
 * swipe one away with undo. After onCreateView confirms both storage permissions, directly or via
 * onRequestPermissionsResult, loadLocations reads every LocationFix into sentLocations and builds
 * visibleLocations for OutgoingNameAdapter. It then attaches the click and swipe handlers. The
 * action mode, the swipe listener and toggleSelection share selectedLocations and
 * selectedPositions, and deletions remove every stored row that carries a chosen title.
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
import com.elrelia.loc.locfly.adapter.OutgoingNameAdapter;
import com.elrelia.loc.locfly.adapter.OutgoingNameAdapter.OutgoingViewHolder;
import com.elrelia.loc.locfly.database.giden_konum_bilgi_DB;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.swipe.RecyclerItemClickListener;
import com.elrelia.loc.locfly.swipe.SwipeCallback;
import com.elrelia.loc.locfly.swipe.SwipeCallback.OnSwipeListener;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OutgoingLocationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private OutgoingNameAdapter sentAdapter;

    /**
     * Snapshot of all rows from the last getAll(); deletions scan it by title to find every row
     * behind a visible entry.
     */
    private List<LocationFix> sentLocations;
    /**
     * The one-per-title list given to the adapter; adapter positions from taps and swipes index
     * into it.
     */
    private List<LocationFix> visibleLocations;
    private List<LocationFix> selectedLocations;
    private ActionMode actionMode;
    /**
     * Created in loadLocations and replaced on each long click that opens selection mode; holds
     * getCode() values rather than positions.
     */
    private List<Integer> selectedPositions;
    private TextView emptyText;
    private LinearLayout contentLayout;
    private giden_konum_bilgi_DB database;
    private FrameLayout container;
    /**
     * True between the first long click and the end of the action mode, so taps toggle selection
     * instead of opening the detail screen.
     */
    private boolean ignoreClick = false;
    private boolean selectionMode = false;
    private AdView adView;

    /**
     * Contextual delete bar; all its exits go through onDestroyActionMode, which clears the
     * selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.delete_menu_option, menu);
            // True lets the mode start, with the delete menu inflated.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False means the menu was not changed.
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
                    // With cancel disabled, only Yes or No closes the dialog.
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
                            // Every stored row whose title equals a selected entry's title is
                            // deleted, so one pick can remove many rows. If B was sent twice, both
                            // B rows go. The entry is then taken from visibleLocations.
                            for (int i = 0; i < selectedLocations.size(); i++) {
                                for (int j = 0; j < sentLocations.size(); j++) {
                                    if (selectedLocations.get(i).getTitle().equals(
                                            sentLocations.get(j).getTitle())) {

                                        database.getGidenKonumDao().delete(sentLocations.get(j));
                                        visibleLocations.remove(selectedLocations.get(i));
                                        sentAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // finish() triggers onDestroyActionMode, which resets the selection
                            // and highlights.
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
            // Empty lists and an empty id set clear all highlights; ignoreClick goes false so taps
            // navigate again.
            selectedPositions = new ArrayList<>();
            selectedLocations = new ArrayList<>();

            sentAdapter.setSelectedIds(new ArrayList<Integer>());
            ignoreClick = false;
        }
    };
    /**
     * Invoked by SwipeCallback after a left swipe; only OutgoingViewHolder rows are handled.
     */
    OnSwipeListener swipeListener = new OnSwipeListener() {
        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
            if (viewHolder instanceof OutgoingViewHolder) {

                // The entry is looked up before removeItem, so undo can add back the same object.
                final LocationFix item = visibleLocations.get(viewHolder.getAdapterPosition());
                sentAdapter.removeItem(item);

                // every stored entry with this title is deleted and kept for undo
                final List<LocationFix> backupList = new ArrayList<>();

                // Each row sharing the swiped title is saved to backupList, then deleted.
                for (int i = 0; i < sentLocations.size(); i++) {
                    if (item.getTitle().equals(sentLocations.get(i).getTitle())) {

                        backupList.add(sentLocations.get(i));
                        database.getGidenKonumDao().delete(sentLocations.get(i));
                    }
                }

                Snackbar.make(container, getString(R.string.item_deleted), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undo puts the entry back, re-inserts the saved rows and sorts
                                // again, so the entry returns in title order.
                                sentAdapter.addItem(item);

                                database.getGidenKonumDao().insertAll(backupList);
                                sortByName();
                                sentAdapter.notifyDataSetChanged();
                            }
                        })
                        .setActionTextColor(Color.YELLOW)
                        .show();

                // A swiped entry that was selected is dropped from the selection; an empty
                // selection ends the mode.
                if (actionMode != null) {
                    selectedLocations.remove(item);
                    if (selectedPositions.contains(item.getCode())) {
                        // The (Integer) cast picks List.remove(Object); an int argument would
                        // remove by index instead, so code 2 would drop the third element.
                        selectedPositions.remove((Integer) item.getCode());
                    }
                    if (selectedPositions.size() > 0) {
                        actionMode.setTitle(String.valueOf(selectedPositions
                                .size()) + " " + getResources().getString(R.string.selected));
                    } else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    sentAdapter.setSelectedIds(selectedPositions);
                }
            }
        }
    };

    /**
     * Toggles the entry at pos in selectedLocations and its code in selectedPositions, then shows
     * the count as the mode title. For example, three picks read "3 " plus the selected string. A
     * count of zero finishes the mode, and without an active mode nothing changes.
     */
    private void toggleSelection(int pos) {
        LocationFix toSelect = visibleLocations.get(pos);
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
            sentAdapter.setSelectedIds(selectedPositions);
        }
    }

    /**
     * In-place sort of visibleLocations by title using a locale Collator at PRIMARY strength, so
     * case and accent differences do not affect order. A Collator is built for each comparison.
     */
    private void sortByName() {
        Collections.sort(visibleLocations, new Comparator() {
            public int compareLocations(LocationFix lhs, LocationFix rhs) {
                Collator collator = Collator
                        .getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(lhs.getTitle(), rhs.getTitle());
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLocations((LocationFix) lhs, (LocationFix) rhs);
            }
        });
    }

    /**
     * Resets the lists and reopens the database, closing any earlier one, so the method can run
     * again after permission is granted.
     */
    public void loadLocations() {

        selectedLocations = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        visibleLocations = new ArrayList<>();

        if (database != null) database.close();
        // allowMainThreadQueries allows the synchronous DAO calls made on the UI thread here and
        // in the callbacks. fallbackToDestructiveMigration rebuilds the tables when the schema
        // version changes without a migration.
        database = android.arch.persistence.room.Room.databaseBuilder(getActivity(),
                giden_konum_bilgi_DB.class, "kisi_giden_konum_bilgi").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        sentLocations = database.getGidenKonumDao().getAll();
        if (sentLocations != null && sentLocations.size() > 0) {
            emptyText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // one list entry per distinct title
            visibleLocations.add(sentLocations.get(0));
            // For each later row, the scan stops at the first matching title, and reaching the
            // last visible entry without one appends the row. With titles X, Y, X: Y is added at
            // j=0, then matches itself at j=1 and breaks. The second X matches at j=0, so the list
            // is [X, Y].
            for (int i = 1; i < sentLocations.size(); i++) {
                for (int j = 0; j < visibleLocations.size(); j++) {
                    if (sentLocations.get(i).getTitle().
                            equals(visibleLocations.get(j).getTitle())) {

                        break;
                    } else {
                        if (j == visibleLocations.size() - 1) {
                            visibleLocations.add(sentLocations.get(i));
                        }
                    }
                }
            }

            // Only built when rows exist; an empty table leaves just the empty text visible.
            sentAdapter = new OutgoingNameAdapter(getActivity(), visibleLocations);
            recyclerView.setAdapter(sentAdapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        // The sort runs on both branches, and the click and swipe handlers are attached only after
        // visibleLocations exists.
        sortByName();
        setupItemListeners();
        setupSwipe();


    }

    public void setupItemListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Outside selection mode, a tap opens SentLocationsFragment with the title
                        // and getNumara() under position_isim and position_numara. The back stack
                        // entry lets Back return to this list.
                        if (!ignoreClick) {

                            Fragment sentLocationsFragment = new SentLocationsFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            Bundle bundle = new Bundle();
                            bundle.putString("position_isim", visibleLocations.get(position).getTitle());
                            bundle.putString("position_numara", visibleLocations.get(position).getNumara());
                            sentLocationsFragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.container_content_drawer, sentLocationsFragment)
                                    .addToBackStack((String) null).commit();
                            ignoreClick = false;
                        }

                        // During selection ignoreClick is true, so a tap only toggles the row.
                        if (selectionMode) {
                            toggleSelection(position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        // The first long click opens the action mode; further long clicks just
                        // toggle rows.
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

    public void setupSwipe() {

        // no drag directions, swipe to the left only
        SwipeCallback swipeCallback = new SwipeCallback(0, android.support.v7.widget.helper.ItemTouchHelper.LEFT, swipeListener, "giden_konum_isim_adapter");
        android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void requestStoragePermissions() {

        // If a rationale is due for either permission, a dialog explains it before requesting;
        // otherwise the request is immediate. Request code 21 ties both paths to
        // onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(getActivity(),R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.permission_needed))
                    .setMessage(getString(R.string.this_permission_is_needed_because_google_rules))
                    .setPositiveButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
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
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_giden_konum, container, false);

        adView = (AdView) view.findViewById(R.id.adView_gidenkonum);
        AppUtils.loadAd(getActivity(), adView);

        recyclerView = (RecyclerView) view.findViewById(R.id.giden_konum_rv);
        emptyText = (TextView) view.findViewById(R.id.giden_konum_tv);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_fragmentgiden_konum);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        this.container = (FrameLayout) view.findViewById(R.id.fl_fragment_giden_konum);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sent_locations));

        // Loading only starts here when both storage permissions are granted; otherwise it waits
        // for the permission result.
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

        // Ending an open mode runs onDestroyActionMode, which clears the selection.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 21) {
            // The request order was READ then WRITE, so grantResults[0] and [1] map to those. Both
            // must be granted to load; otherwise AppUtils shows its permission snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                loadLocations();
            } else {
                AppUtils.showPermissionSnackbar(getActivity(), container);
            }
        }
    }
}
