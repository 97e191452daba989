/*
 * Lists incoming location points by title and number, and tints rows whose code is in the
 * selected-id list. inflateHolder creates rows and caches their views in NameViewHolder, and
 * bindNameViewHolder fills them. addItem, removeItem and setSelectedIds each change state and then
 * redraw every row. The adapter holds the caller's lists by reference, not copies.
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
import com.elrelia.loc.locfly.model.LocationPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Gelen konumlar adapteri
 */
public class IncomingNameAdapter extends RecyclerView.Adapter {
    // liste elemanları
    private List<LocationPoint> items;

    // seçili elemanlar
    private List<Integer> selectedIds = new ArrayList<>();

    private Context context;

    /**
     * Takes the context first, unlike IncomingLocationAdapter, and keeps the given list by
     * reference.
     */
    public IncomingNameAdapter(Context context, List<LocationPoint> items) {
        this.items = items;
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
        bindNameViewHolder((NameViewHolder) holder, position);
    }


    public NameViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context instead of the parent's, so the row takes that
        // context's theme. attachToRoot stays false because RecyclerView adds the row itself.
        View parentView = LayoutInflater.from(context).inflate(R.layout.custom_gelen_konu_isim_listview, parent, false);
        NameViewHolder viewHolder = new NameViewHolder(parentView);
        return viewHolder;
    }

    /*
    Verileri viewholder icine bagliyoruz set fonksiyonlari ile.
    */
    public void bindNameViewHolder(NameViewHolder holder, int position) {
        LocationPoint item = items.get(position);
        holder.nameText.setText(item.getTitle());
        holder.numberText.setText(item.getNumara());
        //eğer seçili ise rengini değiştirdik.
        int id = items.get(position).getCode();

        // Two views are tinted together. When a row is unselected, the card goes transparent and
        // the inner layout goes white. Both views are always reset because a recycled holder keeps
        // its last backgrounds. Example: with selectedIds [3], a row whose code is 3 gets
        // colorPrimaryLight on both views.
        if (selectedIds.contains(id)) {
            holder.cardView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
            holder.contentLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));

        } else {
            holder.cardView.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            holder.contentLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.white)));
        }
    }

    /*liste içerisine yeni eleman ekler.*/
    public void addItem(LocationPoint item){
        items.add(item);

        notifyDataSetChanged();   }

    /*
    liste içerisinden elemanı siler.
     */
    public void removeItem(LocationPoint item) {
        // Removes the first element equal to item, if there is one, then redraws all rows even
        // when nothing was removed.
        items.remove(item);
        notifyDataSetChanged();
    }

    /*
    seçili elemanların id listesini ayarlar ve listeyi yeniler.
    */
    public void setSelectedIds(List<Integer> selectedIds) {
        // Keeps the given list itself, which must not be null because each bind calls contains on
        // it.
        this.selectedIds = selectedIds;notifyDataSetChanged();
    }

    /*
    viewholder
    */
    public static class NameViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, numberText;
        LinearLayout contentLayout;
        RelativeLayout backgroundView;
        public RelativeLayout cardView;

        /**
         * Looks up each view once per inflated row, so binding does not search the layout again.
         */
        NameViewHolder(View parentView) {
            super(parentView);

            nameText = (TextView) parentView.findViewById(R.id.tv_gelen_konum_bilgi_isim);
            numberText = (TextView) parentView.findViewById(R.id.tv_gelen_konum_bilgi_numara);
            cardView = (RelativeLayout) parentView.findViewById(R.id.cv_custom_gelen_konum_isim);
            contentLayout = (LinearLayout) parentView.findViewById(R.id.ll_customgelen_konum_isim);
            backgroundView = (RelativeLayout) parentView.findViewById(R.id.custom_gelen_konum_isim_view_background);

        }

    }

}
