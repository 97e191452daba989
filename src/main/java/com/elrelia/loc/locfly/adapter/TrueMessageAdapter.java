/*
 * Backs a RecyclerView of ContactInfo rows, each showing a name, phone number and message, with a
 * send button. Tapping send opens a confirmation dialog, then sends the row's message encrypted by
 * AppUtils.encrypt as an SMS to the row's phone. This happens only when SMS and storage
 * permissions are granted and the device has telephony. When tooltips are enabled, the first send
 * tap on any row shows a one-time guide instead of sending. Rows whose code is in selectedIds, a
 * list set from outside, get a highlighted background.
 */
package com.elrelia.loc.locfly.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TrueMessageAdapter extends RecyclerView.Adapter {

    private Context context;
    private FrameLayout rootLayout;
    private List<Integer> selectedIds;
    private List<ContactInfo> locations;
    private String smsText;
    private SharedPreferences spref;
    /**
     * Shared by all rows of this adapter instance. Once any row's guide is shown, every later tap
     * on any row goes straight to the send dialog.
     */
    private boolean tooltipShown = false;
    boolean tooltipsEnabled;

    public TrueMessageAdapter(Context context, List<ContactInfo> locations, FrameLayout rootLayout) {

        this.context = context;
        this.locations = locations;
        this.rootLayout = rootLayout;
        this.selectedIds = new ArrayList<>();

        spref = context.getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // Reads false when the key is absent (parseBoolean(null)), which turns the guide off.
        tooltipsEnabled  = spref.getBoolean("MainFragmentTooltipState",Boolean.parseBoolean(null));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view type i is ignored; every row uses the same layout.
        return inflateHolder(viewGroup, i);
    }

    public ViewHolder inflateHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.custom_true_message_fragment, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindItem((ViewHolder) vh, i);
    }

    public void bindItem(final ViewHolder vh, final int index) {
        // The contact captured here is the one the click listener sends to. Each rebind installs a
        // new listener for the row's current contact.
        final ContactInfo contact = locations.get(index);

        vh.nameView.setText(contact.getName());
        vh.messageView.setText(contact.getMessage());
        vh.numberView.setText(contact.getPhone());

        vh.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example with tooltips on: the first tap on any row shows the guide and sends
                // nothing. The second tap opens the confirmation dialog.
                if (tooltipsEnabled && !tooltipShown) {
                    tooltipShown = true;

                    // One-time guide that highlights the send button
                    com.getkeepsafe.taptargetview.TapTargetView.showFor((Activity) context,
                            com.getkeepsafe.taptargetview.TapTarget.forView(vh.sendButton, context.getString(R.string.adapter_true_message_send_title),
                                    context.getString(R.string.adapter_true_message_send_description))
                                    .outerCircleColor(R.color.tooltip_true_message_send).outerCircleAlpha(0.96F).targetCircleColor(R.color.white).titleTextSize(20).titleTextColor(R.color.black).descriptionTextSize(14)
                                    .descriptionTextColor(R.color.black).textTypeface(Typeface.SANS_SERIF).dimColor(R.color.black).drawShadow(true).cancelable(false).tintTarget(true).transparentTarget(true)
                                    .targetRadius(25));
                } else {

                    // All three permissions must be granted. If any one is missing, no dialog
                    // opens and a snackbar is shown on rootLayout instead.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                            == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        AlertDialog.Builder mbuilder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        mbuilder.setTitle(R.string.send_sms);
                        mbuilder.setMessage(R.string.send_sms_location_request);
                        mbuilder.setIcon(R.drawable.ic_send);

                        mbuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mbuilder.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Without telephony, the no-SIM dialog is shown and nothing is
                                // sent.
                                if (!AppUtils.hasTelephony(context)) {
                                    AppUtils.showNoSimDialog(context);
                                } else {

                                    try {
                                        // The SMS body is the encrypted text of getMessage(), which
                                        // is also what the row shows as its message. If encrypt
                                        // throws, smsText keeps its value from the previous send
                                        // on this adapter, or null before the first one.
                                        smsText = AppUtils.encrypt(contact.getMessage());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    SmsManager smsManager = SmsManager.getDefault();
                                    // The sent and delivery intents are null, so this adapter gets
                                    // no report of whether the SMS was sent or delivered.
                                    smsManager.sendTextMessage(contact.getPhone(), null, smsText, null, null);
                                }
                                dialog.dismiss();
                            }
                        });
                        AlertDialog malertDialog = mbuilder.create();
                        malertDialog.show();
                    } else {
                        AppUtils.showPermissionSnackbar(context,rootLayout);
                    }
                }
            }
        });

        // Highlighting uses the contact's code, not its position. A selected row stays highlighted
        // after items move, as long as its code stays in selectedIds.
        int currentId = locations.get(index).getCode();

        if (selectedIds.contains(currentId)) {

            vh.itemContainer.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
        } else {

            vh.itemContainer.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.white)));
        }
    }

    /**
     * The list passed to the constructor is kept by reference, not copied, so this change is also
     * visible to the caller. notifyDataSetChanged then rebinds every row.
     */
    public void addLocation(ContactInfo location) {

        locations.add(location);
        notifyDataSetChanged();
    }

    public void removeLocation(ContactInfo location) {

        // List.remove(Object) removes the first element equal to location, by ContactInfo's
        // equals. If none matches, the list is unchanged, but every row is still rebound.
        locations.remove(location);
        notifyDataSetChanged();
    }

    public void setSelectedIds(List<Integer> selectedIds) {

        // The given list is kept by reference, so the caller's later edits to it show up on the
        // next rebind.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView numberView;
        TextView messageView;
        ImageView sendButton;
        public LinearLayout itemContainer;

        ViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_true_message_fragment_isim);
            numberView = itemView.findViewById(R.id.tv_true_message_fragment_numara);
            messageView = itemView.findViewById(R.id.tv_true_message_fragment_mesaj);
            sendButton = itemView.findViewById(R.id.iv_sms_true_message_fragment);
            itemContainer = itemView.findViewById(R.id.ll_true_message_fragment);
        }
    }
}
