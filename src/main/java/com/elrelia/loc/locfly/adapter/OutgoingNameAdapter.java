/*
 * Lists outgoing location fixes by title and number, and tints rows whose code is in the
 * selected-id list. RecyclerView creates rows through inflateHolder, which caches their views in
 * OutgoingViewHolder, and bindNameViewHolder fills them. addItem, removeItem and setSelectedIds
 * change state and then redraw every row. Both lists are held by reference, so the caller's edits
 * show after the next redraw.
 */
package com.elrelia.loc.locfly.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.model.LocationFix;

import java.util.ArrayList;
import java.util.List;

/**
 * Giden konumlar adapteri
 */
public class OutgoingNameAdapter extends RecyclerView.Adapter {
    // liste elemanları
    private List<LocationFix> items;

    /**
     * Codes of the selected items. The list starts empty, so every row binds as unselected until
     * setSelectedIds is called.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    private Context context;

    public OutgoingNameAdapter(Context context, List<LocationFix> list) {
        items = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNameViewHolder((OutgoingViewHolder) holder, position);
    }


    public OutgoingViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View parentView = LayoutInflater.from(context).inflate(R.layout.custom_giden_konum_isim_listview, parent, false);
        OutgoingViewHolder viewHolder = new OutgoingViewHolder(parentView);
        return viewHolder;
    }

    /*
    verileri viewholder içine bağlar.
    */
    public void bindNameViewHolder(final OutgoingViewHolder holder, int position) {
        LocationFix item = this.items.get(position);
        holder.nameText.setText(item.getTitle());
        holder.numberText.setText(item.getNumara());
        //eğer seçili ise rengini değiştirdik.
        int id = this.items.get(position).getCode();
        // Both branches set both backgrounds because holders are recycled, and an unselected row
        // gets a white list layout over a transparent card. contains boxes the int code and
        // compares with equals, so a code of 7 matches an Integer 7 in the list.
        if (selectedIds.contains(id)) {
            holder.listLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
            holder.cardView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));

        } else {
            holder.listLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.white)));
            holder.cardView.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }

    }

    /*liste içerisine eleman ekler*/
    public void addItem(LocationFix item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /*
    liste içerisindeki elemanları siler.
    */

    public void removeItem(LocationFix item){
        // remove(Object) drops only the first equal element. A missing item leaves the list
        // unchanged but still triggers a full redraw.
        items.remove(item);
        notifyDataSetChanged();
    }
    public void setSelectedIds(List<Integer> selectedIds) {
        // Replaces the list reference instead of copying it. A null list would make the next bind
        // throw on contains.
        this.selectedIds = selectedIds;notifyDataSetChanged();
    }

    /*
    viewholder
    */
    public static class OutgoingViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, numberText;
        LinearLayout listLayout;
        public RelativeLayout cardView;

        /**
         * Finds the row's views once, when the row is inflated, so each bind reuses them.
         */
        OutgoingViewHolder(View parentView) {
            super(parentView);
            nameText = (TextView) parentView.findViewById(R.id.tv_giden_konum_bilgi_isim);
            numberText = (TextView) parentView.findViewById(R.id.tv_giden_konum_bilgi_numara);
            listLayout = (LinearLayout) parentView.findViewById(R.id.ll_custom_giden_konum_isim_);
            cardView = (RelativeLayout) parentView.findViewById(R.id.cv_custom_giden_konum_isim);
        }

    }

}
