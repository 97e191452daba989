/*
 * Lists saved location fixes in a RecyclerView, one row per fix showing date, time, longitude and
 * latitude. onBindViewHolder formats each fix and wires two clicks: a map button that opens an
 * address dialog, and a row click that opens MapFragment for that fix. It also tints rows whose
 * code is in highlightedIds. addItem, removeItem and setHighlightedIds change that shared state
 * and redraw every row.
 */
package com.elrelia.loc.locfly.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.fragments.MapFragment;
import com.elrelia.loc.locfly.model.LocationFix;
import com.elrelia.loc.locfly.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//Kayıtlı konum bilgileri listesi için Adapter
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder>
{
    /**
     * The caller's list itself, so adds and removes here change it too.
     */
    private List<LocationFix> items;
    /**
     * Holds LocationFix codes, not positions.
     */
    private List<Integer> highlightedIds = new ArrayList<>();
    private Context context;

    public static class LocationViewHolder extends RecyclerView.ViewHolder
    {
        TextView dateView;
        TextView timeView;
        TextView longitudeView;
        TextView latitudeView;

        ImageView mapButton;
        public LinearLayout rootLayout;

        LocationViewHolder(View itemView)
        {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_konum_bilgi_tarih);
            timeView = (TextView) itemView.findViewById(R.id.tv_konum_bilgi_saat);
            longitudeView = (TextView) itemView.findViewById(R.id.tv_konum_bilgi_longitude);
            latitudeView = (TextView) itemView.findViewById(R.id.tv_konum_bilgi_latitude);

            mapButton = (ImageView) itemView.findViewById(R.id.iv_konum_bilgi_harita);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_custom_konum_bilgileri);
        }
    }

    /**
     * context must be an AppCompatActivity, because the row click casts it to reach the fragment
     * manager.
     */
    public LocationListAdapter(List<LocationFix> locationFixes, Context context)
    {
        items = locationFixes;
        this.context = context;
    }

    // ViewHolder ı gönderip içindeki viewlere bilgiyi yükleyerek view üst sınıf (Adaptera) gönderiyoruz.
    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position)
    {
        final LocationFix locationFix = items.get(position);
        // Kept final so the click listeners below can capture them.
        final Double locationLongitude = locationFix.getLongitude();
        final Double locationlatitude = locationFix.getLatitude();

        //Tarih formatı bozma
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        String dateAndTime = formatter.format(locationFix.getTimestamp());
        String[] array = dateAndTime.split(" ");

        holder.dateView.setText(array[0]);
        holder.timeView.setText(array[1]);

        // Each coordinate is shown after its label string, in the Double's default text form.
        holder.longitudeView.setText(String.valueOf(context.getString(R.string.boylam) + locationLongitude));
        holder.latitudeView.setText(String.valueOf(context.getString(R.string.enlem) + locationlatitude));

        holder.mapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Arguments go longitude first, then latitude.
                AppUtils.showAddressDialog(context, locationLongitude, locationlatitude);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // MapFragment receives the fix's coordinates, time and title under the keys
                // "longitude", "latitude", "tarih" and "isim".
                Bundle bundle = new Bundle();

                bundle.putDouble("longitude", locationFix.getLongitude());
                bundle.putDouble("latitude", locationFix.getLatitude());
                bundle.putLong("tarih", locationFix.getTimestamp());
                bundle.putString("isim", locationFix.getTitle());
                Fragment fragment = new MapFragment();
                // replace puts the map into container_content_drawer, and addToBackStack lets Back
                // return to this list.
                fragment.setArguments(bundle);

                ((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_content_drawer, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        //recaylerview da satır arkaplanını set et
        int id = items.get(position).getCode();

        // Both branches set a background because a recycled row keeps the one from its previous
        // binding.
        if (highlightedIds.contains(id))
        {
            holder.rootLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
        }
        else
        {
            holder.rootLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.white)));
        }
    }

    //viewholderi customleyip üst sınıfa gönder
    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with the parent's context and attachToRoot false, since RecyclerView adds the
        // row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_konum_bilgileri_fragment, parent, false);
        return new LocationViewHolder(itemView);

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    //Listeye satır ekleme
    public void addItem(LocationFix locationFix)
    {
        // notifyDataSetChanged rebinds every row, not just the new one.
        items.add(locationFix);
        notifyDataSetChanged();
    }

    public void removeItem(LocationFix locationFix)
    {
        // Removes the first equal fix; if none is found, the list stays the same but every row is
        // still redrawn.
        items.remove(locationFix);
        notifyDataSetChanged();
    }

    //recaylerview da satır arkaplanını set et
    public void setHighlightedIds(List<Integer> ids)
    {
        // Stores the given list itself, not a copy, so later changes to it show on the next bind.
        highlightedIds = ids;
        notifyDataSetChanged();
    }
}
