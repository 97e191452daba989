/*
 * Moves only one chosen layer of a row while ItemTouchHelper runs a swipe, and reports finished
 * swipes to an OnSwipeListener. Each drawing and selection hook uses adapterName to pick which
 * view inside the holder is the foreground, and passes just that view to the default UI util, so
 * other views in the row stay in place as it slides. ItemTouchHelper drives the order:
 * onSelectedChanged when a swipe starts, onChildDraw and onChildDrawOver on each frame, onSwiped
 * once the row is dismissed, and clearView when the interaction ends. onSwiped hands the holder,
 * direction and adapter position to the listener, which decides what happens to the data.
 */
package com.elrelia.loc.locfly.swipe;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;

import com.elrelia.loc.locfly.adapter.IncomingLocationAdapter;
import com.elrelia.loc.locfly.adapter.IncomingNameAdapter;
import com.elrelia.loc.locfly.adapter.ContactMainAdapter;
import com.elrelia.loc.locfly.adapter.LocationListAdapter;
import com.elrelia.loc.locfly.adapter.OutgoingNameAdapter;
import com.elrelia.loc.locfly.adapter.TrueMessageAdapter;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private OnSwipeListener swipeListener;
    // Key of the adapter whose view holders are handled; selects the view that moves on swipe
    private String adapterName;

    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags handed to SimpleCallback. name
     * must be one of the keys in the switch statements and match the holder type the attached
     * adapter creates, otherwise the casts below throw ClassCastException. listener must be
     * non-null because onSwiped calls it without a check.
     */
    public SwipeCallback(int dragDirs, int swipeDirs, OnSwipeListener listener, String name) {
        super(dragDirs, swipeDirs);
        this.swipeListener = listener;
        this.adapterName = name;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final ViewGroup foregroundView;
        // dX and dY are the offsets ItemTouchHelper computes for this frame, and only the selected
        // foreground view is translated by them. An unknown key leaves foregroundView null, and
        // that null is passed on as is.
        switch (adapterName) {
            case "kisiler_adapter_mf":
                foregroundView = ((ContactMainAdapter.ContactMainViewHolder) viewHolder).rootLayout;
                break;
            case "konumlar_adapter":
                foregroundView = ((LocationListAdapter.LocationViewHolder) viewHolder).rootLayout;
                break;
            case "gelen_konum_isim_adapter":
                foregroundView = ((IncomingNameAdapter.NameViewHolder) viewHolder).cardView;
                break;
            case "giden_konum_isim_adapter":
                foregroundView = ((OutgoingNameAdapter.OutgoingViewHolder) viewHolder).cardView;
                break;
            case "gelen_konumlar_adapter":
                foregroundView = ((IncomingLocationAdapter.LocationViewHolder) viewHolder).cardLayout;
                break;
            case "true_message_adapter":
                foregroundView = ((TrueMessageAdapter.ViewHolder) viewHolder).itemContainer;
                break;
            default:
                foregroundView = null;
        }
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Position may be RecyclerView.NO_POSITION if the adapter data changed while the swipe was
        // running, so the listener has to handle it.
        if (viewHolder != null) {
            swipeListener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final ViewGroup foregroundView;
        // Same selection as onChildDraw, so the drawing hook and the draw-over hook act on the
        // same layer.
        switch (adapterName) {
            case "kisiler_adapter_mf":
                foregroundView = ((ContactMainAdapter.ContactMainViewHolder) viewHolder).rootLayout;
                break;
            case "konumlar_adapter":
                foregroundView = ((LocationListAdapter.LocationViewHolder) viewHolder).rootLayout;
                break;
            case "gelen_konum_isim_adapter":
                foregroundView = ((IncomingNameAdapter.NameViewHolder) viewHolder).cardView;
                break;
            case "giden_konum_isim_adapter":
                foregroundView = ((OutgoingNameAdapter.OutgoingViewHolder) viewHolder).cardView;
                break;
            case "gelen_konumlar_adapter":
                foregroundView = ((IncomingLocationAdapter.LocationViewHolder) viewHolder).cardLayout;
                break;
            case "true_message_adapter":
                foregroundView = ((TrueMessageAdapter.ViewHolder) viewHolder).itemContainer;
                break;
            default:
                foregroundView = null;
        }
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper calls this with a null holder when the selection ends, and this check
        // skips that call; resetting the view is left to clearView.
        if (viewHolder != null) {
            ViewGroup foregroundView = null;
            // There is no default branch, so an unknown key keeps the null set above.
            switch (adapterName) {
                case "kisiler_adapter_mf":
                    foregroundView = ((ContactMainAdapter.ContactMainViewHolder) viewHolder).rootLayout;
                    break;
                case "konumlar_adapter":
                    foregroundView = ((LocationListAdapter.LocationViewHolder) viewHolder).rootLayout;
                    break;
                case "gelen_konum_isim_adapter":
                    foregroundView = ((IncomingNameAdapter.NameViewHolder) viewHolder).cardView;
                    break;
                case "giden_konum_isim_adapter":
                    foregroundView = ((OutgoingNameAdapter.OutgoingViewHolder) viewHolder).cardView;
                    break;
                case "gelen_konumlar_adapter":
                    foregroundView = ((IncomingLocationAdapter.LocationViewHolder) viewHolder).cardLayout;
                    break;
                case "true_message_adapter":
                    foregroundView = ((TrueMessageAdapter.ViewHolder) viewHolder).itemContainer;
                    break;
            }
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper a drag move was accepted, but no item is moved in
        // the adapter here; this only matters if dragDirs is non-zero.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Only delegates: SimpleCallback maps START and END flags to LEFT or RIGHT from the
        // RecyclerView's layout direction, so in a right-to-left layout START means right.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final ViewGroup foregroundView;
        // clearView runs after the swipe or its cancel animation finishes. Resetting the same
        // foreground view puts its translation back, so a recycled holder is not shown shifted.
        switch (adapterName) {
            case "kisiler_adapter_mf":
                foregroundView = ((ContactMainAdapter.ContactMainViewHolder) viewHolder).rootLayout;
                break;
            case "konumlar_adapter":
                foregroundView = ((LocationListAdapter.LocationViewHolder) viewHolder).rootLayout;
                break;
            case "gelen_konum_isim_adapter":
                foregroundView = ((IncomingNameAdapter.NameViewHolder) viewHolder).cardView;
                break;
            case "giden_konum_isim_adapter":
                foregroundView = ((OutgoingNameAdapter.OutgoingViewHolder) viewHolder).cardView;
                break;
            case "gelen_konumlar_adapter":
                foregroundView = ((IncomingLocationAdapter.LocationViewHolder) viewHolder).cardLayout;
                break;
            case "true_message_adapter":
                foregroundView = ((TrueMessageAdapter.ViewHolder) viewHolder).itemContainer;
                break;
            default:
                foregroundView = null;
        }
        getDefaultUIUtil().clearView(foregroundView);
    }

    /**
     * Implemented by the owner of the data. The position comes from getAdapterPosition at the
     * moment the swipe completes.
     */
    public interface OnSwipeListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
