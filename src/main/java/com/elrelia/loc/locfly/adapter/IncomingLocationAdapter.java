/*
 * Lists received location points, one row each with date, time, longitude and latitude, and tints
 * rows whose code is in the selected-id list. RecyclerView inflates rows through inflateHolder,
 * which caches their views in LocationViewHolder, and bindLocationViewHolder then fills them. The
 * map icon opens an address dialog for the row's coordinates, and a tap on the row opens
 * MapFragment with the point as arguments. The item and selection lists are the caller's own, and
 * each change redraws every row.
 */
package com.elrelia.loc.locfly.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.fragments.MapFragment;
import com.elrelia.loc.locfly.model.LocationPoint;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gelen konumlar adapter
 */
public class IncomingLocationAdapter extends RecyclerView.Adapter {
    // liste elemanları
    private List<LocationPoint> items;

    // seçili elemanlar
    private List<Integer> selectedIds = new ArrayList<>();

    /**
     * Used for strings, colours and the fragment transaction. The row click casts it to
     * AppCompatActivity, so row taps work only when the adapter is built with such an activity.
     */
    private Context context;

    /**
     * List Adapter Constructor
     *
     * @param items    listeelemanları
     * @param context0 activity veya uygulama context
     */
    public IncomingLocationAdapter(List<LocationPoint> items, Context context0) {
        // Stores the caller's list itself rather than a copy, so addItem and removeItem edit that
        // same list.
        this.items = items;
        context = context0;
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
        bindLocationViewHolder((LocationViewHolder) holder, position);
    }

    /**
     * xml dosyasından elemanları oluşturup, List View'a gönderir.
     *
     * @return viewHOlder
     */
    public LocationViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gelen_konumlar_fragment, parent, false);
        LocationViewHolder viewHolder = new LocationViewHolder(parentView);
        return viewHolder;
    }

    /*
    liste görünümlerine verileri set ediyori.
    */
    public void bindLocationViewHolder(LocationViewHolder holder, int position) {
        LocationPoint item = items.get(position);
        final Double longitude = item.getLongitude();
        final Double latitude = item.getLatitude();
        final LocationPoint point = item;

        // The pattern has one space between date and time, so the split below gives two parts:
        // index 0 is the dd.MM.yyyy date and index 1 is the HH:mm:ss time. format(Object) takes
        // the timestamp as a Number of epoch milliseconds.
        final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        final String timestamp = format.format(item.getTimestamp());
        // This local array shadows the items field, which is why the selection lookup further down
        // must write this.items.
        final String[] items = timestamp.split(" ");
        holder.dateText.setText(items[0]);
        holder.timeText.setText(items[1]);
        holder.longitudeText.setText(this.context.getString(R.string.boylam) + longitude);
        holder.latitudeText.setText(this.context.getString(R.string.enlem) + latitude);

        // Listeners are set again on every bind because holders are recycled. Each listener
        // captures this row's final locals, so a reused holder never acts on an earlier item.
        holder.mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAddressDialog(context, longitude, latitude);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These key strings are the only link to the arguments MapFragment receives, so
                // they must stay in step with the names that fragment reads.
                Bundle bundle = new Bundle();
                bundle.putDouble("longitude", point.getLongitude());
                bundle.putDouble("latitude", point.getLatitude());
                bundle.putLong("tarih", point.getTimestamp());
                bundle.putString("isim", point.getTitle());

                // ayarlar
                Fragment fragment = new MapFragment();
                // replace swaps out whatever is in container_content_drawer, and
                // addToBackStack(null) lets Back return to this list.
                fragment.setArguments(bundle);

                // fragment geçişi
                ((AppCompatActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_content_drawer, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });


        //eğer seçili ise rengini değiştirdik.
        int id = this.items.get(position).getCode();

        // Both branches set a background because holders are reused. Without the white branch, a
        // row once highlighted would keep that colour after being rebound to an unselected item.
        if (selectedIds.contains(id)) {
            holder.cardLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
        } else {
            holder.cardLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.white)));
        }
    }


    /*
    liste içerisine eleman ekler.
    */
    public void addItem(LocationPoint item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /*
    liste içerisinde elemanları siler.
    */
    public void removeItem(LocationPoint item) {
        // remove(Object) drops only the first element equal to item. If none matches, the list is
        // unchanged but the full redraw still runs.
        items.remove(item);
        notifyDataSetChanged();
    }

    /*
    seçili elemanların id listesini ayarlar ve listeyi yeniler.
    */
    public void setSelectedIds(List<Integer> selectedIds) {
        // Keeps the given list itself, which must not be null because every bind calls contains on
        // it.
        this.selectedIds = selectedIds;notifyDataSetChanged();
    }

    /*
    viewholder
    */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, timeText, longitudeText, latitudeText;
        ImageView mapIcon;
        public LinearLayout cardLayout;

        LocationViewHolder(View parentView) {
            super(parentView);
            dateText = (TextView) parentView.findViewById(R.id.tv_gelen_konum_bilgi_tarih);
            timeText = (TextView) parentView.findViewById(R.id.tv_gelen_konum_bilgi_saat);
            longitudeText = (TextView) parentView.findViewById(R.id.tv_gelen_konum_bilgi_longitude);
            latitudeText = (TextView) parentView.findViewById(R.id.tv_gelen_konum_bilgi_latitude);
            mapIcon = (ImageView) parentView.findViewById(R.id.iv__gelen_konum_bilgi_harita);
            cardLayout = (LinearLayout) parentView.findViewById(R.id.cv_c_gelen_konumlar_f);
        }
    }

}
