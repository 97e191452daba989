/*
 * Backs a contact-picker ListView with a list of Contact objects and narrows it by name as the
 * user types. The adapter keeps two references: originalItems is the list given at construction,
 * and displayedItems is the one getCount, getItem and getView read. getFilter hands out one lazily
 * created ContactFilter. Its performFiltering builds the result list, and its publishResults swaps
 * displayedItems and tells the view to redraw. Rows reuse their inflated views through a holder
 * kept in each view's tag.
 */
package com.elrelia.loc.locfly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.model.Contact;

import java.util.ArrayList;
import java.util.List;

//Kişi dialog ListView için oluşturulan adapter sınıfı
public class ContactListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Read only by the empty-query branch of the filter, which removes it from originalItems.
     */
    Contact selectedContact;
    private Context context;
    private List<Contact> displayedItems;
    private List<Contact> originalItems;
    private ContactFilter filter;
    private ArrayList<Contact> filteredItems;

    /**
     * No copy is made, so both lists start as the caller's own list and a removal by the filter
     * changes the caller's list too.
     */
    public ContactListAdapter(Context context, List<Contact> originalItems)
    {
        this.context = context;
        this.displayedItems = originalItems; //default
        this.originalItems = originalItems;
    }

    @Override
    public int getCount()
    {
        return displayedItems.size();
    }

    @Override
    public Filter getFilter()
    {
        //burada filtreleme işlemi yapılır yazılan karakterlerin filtrelenmesi ile listeyi aratırılmasını sağlar
        if (filter == null)
        {
            filter = new ContactFilter();
        }
        return filter;
    }

    class ContactFilter extends Filter
    {//burada filtreleme yapılır
        @Override protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            // A null or empty query restores the whole list instead of matching against every
            // name.
            if (constraint != null && constraint.length() > 0)
            {//eğer yazılan karakter uzunlugu sıfırdan büyükse
                // Matching is case-insensitive and by substring because both sides are
                // upper-cased: the query "fi" matches the name "Office", since "OFFICE" contains
                // "FI".
                String filtered = constraint.toString().toUpperCase();
                filteredItems = new ArrayList<>();
                for (int i = 0; i < originalItems.size(); i++)
                {//liste de gezilir
                    if (originalItems.get(i).getName().toUpperCase().contains(filtered))
                    {//yazdığımız karakter listede var mı kontrolü yapılır eğer varsa yeni arraylist kaydedilir
                        // Each match is copied into a new Contact with only its name and phone, so
                        // the shown rows are separate objects from those in originalItems.
                        Contact new_contact = new Contact(originalItems.get(i).getName(), originalItems.get(i).getPhone());
                        filteredItems.add(new_contact);
                    }
                }
                //sonra count ve değerler setlenir
                results.count = filteredItems.size();
                results.values = filteredItems;
            }
            else
            {
                // This removes the contact from originalItems in place, so it also stays out of
                // the list on every later empty query.
                originalItems.remove(selectedContact);//setlemeden önce sildik
                results.count = originalItems.size();
                results.values = originalItems;
            }
            return results;
        }

        @Override protected void publishResults(CharSequence constraint, FilterResults results)
        {//ve bu methodla birlikte liste güncellenir.
            // The view now reads either the fresh match list or originalItems itself, and
            // notifyDataSetChanged makes it call getCount and getView again.
            displayedItems = (ArrayList<Contact>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int i)
    {
        return displayedItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    //holder patternide yapılmıştır.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ContactViewHolder holder = null;

        // With no recycled row offered, one is inflated and its two TextViews are looked up once
        // and stored in the tag; a recycled row gets them back from its tag.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.custom_kisiler_dialog_listview,parent, false);
            holder = new ContactViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_custom_kisiler_isim_dialog);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_custom_kisiler_numara_dialog);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Reads from displayedItems, the same list getCount sizes, so the position fits the
        // current filter result.
        Contact contact = displayedItems.get(position);

        holder.nameView.setText(contact.getName());
        holder.numberView.setText(contact.getPhone());

        return convertView;
    }

    class ContactViewHolder
    {
        TextView nameView;
        TextView numberView;
    }
}
