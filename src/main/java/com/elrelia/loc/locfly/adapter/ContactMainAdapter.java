/*
 * Shows stored PreferenceEntry rows in a RecyclerView, each with a name, phone, short message, an
 * enabled checkbox, an edit button and an SMS icon. onBindViewHolder fills a row and attaches
 * three click listeners. Each listener first shows a one-time tap target tooltip when
 * tooltipsEnabled is set, then checks runtime permissions and opens an AlertDialog, and on confirm
 * writes the changed entry through the Room DAO. Editing a message clears the entry's codeSent
 * flag and sending the SMS sets it, and that flag drives the SMS icon's visibility on every row.
 * The item list, the highlighted codes and the toast are shared by all rows.
 */
package com.elrelia.loc.locfly.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.elrelia.loc.locfly.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

//Kişi listesi için MainAdapter
public class ContactMainAdapter extends RecyclerView.Adapter<ContactMainAdapter.ContactMainViewHolder>
{
    /**
     * One toast is kept for the whole adapter, so each new warning cancels the one before it
     * instead of queueing behind it.
     */
    Toast toast;
    /**
     * Built in the send dialog; it holds the encrypted text when encryption succeeds.
     */
    String smsMessage;
    SharedPreferences prefs;
    private FrameLayout container;
    /**
     * Points to the EditText of the most recent edit dialog; lengthWatcher and that dialog's Yes
     * button both reach the field through this reference.
     */
    private EditText editText;
    private Context context;
    private List<PreferenceEntry> items;
    /**
     * Holds values from PreferenceEntry.getCode, not positions; rows whose code is in it get a
     * tinted background.
     */
    private List<Integer> highlightedIds = new ArrayList<>();
    /**
     * A new Room database is assigned here on every bind, and the click listeners read the field
     * when they run, so they use whichever instance was built last.
     */
    private kisiler_list_DB database;
    /**
     * When false, all three click listeners skip the tooltips and go straight to the permission
     * check.
     */
    boolean tooltipsEnabled;
    boolean messageChanged = false;
    boolean pendingRefresh = false;
    /**
     * '?' is also the separator in the SMS text built on send, so it is kept out of code messages.
     */
    private String forbiddenChars = "? ";//yasaklı karakterler
    /**
     * Only setTooltipsEnabled(true) resets this flag; the pencil and SMS flags below are never
     * reset in this class.
     */
    boolean checkboxTooltipShown = false;// bir kere gözükmesini sağlamak için boolean değişkeni
    boolean pencilTooltipShown = false;
    boolean smsTooltipShown = false;

    //EditText için constarin filter
    private InputFilter forbiddenCharFilter = new InputFilter()
    {
        // The regex wraps forbiddenChars in a character class, so any '?' or space anywhere in the
        // inserted text matches, and (?s) lets '.' cross line breaks. Returning "" drops the whole
        // insert, so pasting "ab c" adds nothing, while returning null keeps the source as typed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Rejects a whole insert that holds any of forbiddenChars, typed or pasted.
            if (source != null && source.length() > 0 && source.toString().matches("(?s).*[" + forbiddenChars + "].*"))
            {
                if (toast != null) {toast.cancel();}

                toast = Toast.makeText(context, R.string.you_Cant_use_this_character, Toast.LENGTH_LONG);
                toast.show();
                return "";
            }
            else { return null; }
        }
    };

    //EditText karakter sınırlandırıcısı textWatcher
    private TextWatcher lengthWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // The limit is 15 characters of trimmed text, checked only while the field has focus,
            // so text set before the dialog is shown is not cut. Example: typing a 16th character
            // makes substring(0, 15) keep the first 15 and puts the cursor at the end. The setText
            // call runs this watcher again, and that pass stops because the length is now 15.
            if (editText.isFocused()  && editText.getText().toString().trim().length() > 15)
            {
                editText.setText(s.toString().substring(0, 15));
                editText.setSelection(editText.getText().length());

                if (toast != null) {toast.cancel();}

                toast = Toast.makeText(context, context.getString(R.string.maximum_number_of_character), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };

    //Constructor
    public ContactMainAdapter(Context context, List<PreferenceEntry> items, FrameLayout container)
    {
        this.context = context;
        this.items = items;
        this.container = container;
        // Preferences are read once here; any later change reaches the adapter only through
        // setTooltipsEnabled.
        prefs = this.context.getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE);
        // Boolean.parseBoolean(null) is false, so tooltips stay off unless the stored flag is
        // true.
        tooltipsEnabled = prefs.getBoolean("MainFragmentTooltipState", Boolean.parseBoolean(null));
    }

    //ViewHolder sınıfı
    public static class ContactMainViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        TextView numberView;
        TextView messageView;
        ImageView editButton;
        ImageView smsIcon;
        CheckBox checkBox;
        public LinearLayout rootLayout;

        /**
         * Looks up every row view once per holder, so a later bind does not search the view
         * hierarchy again.
         */
        ContactMainViewHolder(View itemView)
        {
            super(itemView);

            numberView = (TextView) itemView.findViewById(R.id.tv_custom_kisiler_adapter_mf_numara);
            nameView = (TextView) itemView.findViewById(R.id.tv_custom_kisiler_adapter_mf_isim);
            messageView = (TextView) itemView.findViewById(R.id.tv_custom_kisiler_adapter_mf_mesaj);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_custom_kisiler_adapter_mf);
            editButton = (ImageView) itemView.findViewById(R.id.ib_custom_kisiler_adapter_mf_edit);
            smsIcon = (ImageView) itemView.findViewById(R.id.iv_sms_custom_kisiler_adapter_mf);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_custom_kisiler_adapter_mf);
        }
    }

    //ViewHolder ı gönderip içindeki viewlere bilgiyi yükleyerek view üst sınıf (Adaptera) gönderiyoruz.
    @Override
    public void onBindViewHolder(final ContactMainViewHolder holder, final int position)
    {
        // Every bind replaces the row's listeners, so each listener works on the entry that sat at
        // this position when the row was last bound.
        final PreferenceEntry entry = items.get(position);

        holder.numberView.setText(entry.getPhone());
        holder.nameView.setText(entry.getName());
        holder.messageView.setText(entry.getMessage());
        holder.checkBox.setChecked(entry.getEnabled());

        // codeSent is false after a message edit and set true after sending, so the icon is shown
        // only for rows with an unsent message.
        boolean codeSent = entry.getCodeSent();

        // Rows with an unsent message show the icon. For a sent row, the loop stops at the first
        // unsent entry and leaves the icon INVISIBLE, which keeps its space; the icon ends as GONE
        // only when every entry is sent. Example: with entries [sent, unsent, sent], rows 0 and 2
        // get INVISIBLE and row 1 gets VISIBLE; with all three sent, all three get GONE.
        if(codeSent)
        {
            boolean isAllvisible = false;

            for(int i = 0; i < items.size(); i++)
            {
                if(!items.get(i).getCodeSent())
                {
                    //liste sonuna ulaşılmadan çıkılırsa ikon gizli (INVISIBLE) kalır
                    isAllvisible = false;
                    break;
                }
                if (items.get(items.size() - 1).getCodeSent())
                {
                    isAllvisible = true;
                    holder.smsIcon.setVisibility(View.GONE);
                }
            }
            if(!isAllvisible)
            {
                holder.smsIcon.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            holder.smsIcon.setVisibility(View.VISIBLE);
        }

        // allowMainThreadQueries lets the DAO updates in the dialog callbacks run on the UI
        // thread. fallbackToDestructiveMigration makes Room recreate the tables when no migration
        // path exists for a schema change.
        database = Room.databaseBuilder(context, kisiler_list_DB.class, "kisiler_list").allowMainThreadQueries().fallbackToDestructiveMigration().build(); // Database oluştur

        //Checkbox kontrolü ve Snackbar açılması
        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (tooltipsEnabled && !checkboxTooltipShown)
                {
                    // The click has already toggled the box, so it is set back to the stored state
                    // while only the tooltip is shown.
                    holder.checkBox.setChecked(entry.getEnabled());
                    checkboxTooltipShown = true;

                    //Tooltip oluşturma ve gösterme
                    com.getkeepsafe.taptargetview.TapTargetView.showFor((Activity) context,
                            com.getkeepsafe.taptargetview.TapTarget.forView(holder.checkBox, context.getString(R.string.adapter_checkbox_title), context.getString(R.string.adapter_checkbox_description))
                                    .outerCircleColor(R.color.tooltip_main_adapter_cb)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(14)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(25)
                    );
                }
                else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage(R.string.are_you_sure);

                    //CheckBox seçimi if cancel butona basılmışsa tam tersi seçili yapılır
                    builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The click already toggled the box, so inverting it here undoes that
                            // click, and the restored value is still written to the database.
                            // Example: an enabled entry is clicked to unchecked, then Cancel
                            // checks it again and stores enabled as true.
                            if (holder.checkBox.isChecked())
                            {
                                holder.checkBox.setChecked(false);
                                entry.setEnabled(holder.checkBox.isChecked());
                            } else {
                                holder.checkBox.setChecked(true);
                                entry.setEnabled(holder.checkBox.isChecked());
                            }
                            //seçimi database e gönder
                            database.getKisilerListDao().update(entry);
                            dialog.dismiss();
                        }
                    });

                    //CheckBox Seçimi if okey butona basılmışsa ne seçiliyse bu seçili yapılır
                    builder.setPositiveButton(context.getString(R.string.okey), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            //seçimi database e gönder
                            holder.checkBox.setChecked(holder.checkBox.isChecked());
                            // Keeps the state the click produced and copies it to the entry before
                            // the update.
                            entry.setEnabled(holder.checkBox.isChecked());
                            database.getKisilerListDao().update(entry);

                            dialog.dismiss();

                        }
                    });
                    // With back and outside touches disabled, the user must pick a button, so the
                    // checkbox and the stored flag always end up in line.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    //checkbox seçimini geri oluştur
                    holder.checkBox.setChecked(entry.getEnabled());
                    AppUtils.showPermissionSnackbar(context, container);
                }
            }
        });

        //İp dialog açıp kullanıcın mesajı değiştirmesini sağlayan onclick listener
        holder.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tooltipsEnabled && !pencilTooltipShown)
                {
                    pencilTooltipShown = true;

                    //Tooltip oluşturma ve gösterme
                    com.getkeepsafe.taptargetview.TapTargetView.showFor((Activity) context,
                            com.getkeepsafe.taptargetview.TapTarget.forView(holder.editButton, context.getString(R.string.adapter_pencil_title), context.getString(R.string.adapter_pencil_description))
                                    .outerCircleColor(R.color.tooltip_main_adapter_pencil)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(14)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(25)
                    );
                }
                else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    //Başlık ayarları
                    builder.setTitle(R.string.change_message);

                    builder.setCancelable(false);

                    //EditText ayarları
                    editText = new EditText(context);

                    editText.setFilters(new InputFilter[]{forbiddenCharFilter});
                    editText.addTextChangedListener(lengthWatcher);
                    editText.setTextColor(ContextCompat.getColor(context, R.color.black));

                    //Dialog view set
                    builder.setView(editText);

                    //Cancel Butonu
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    //EditText edit uygulanması
                    editText.setText(entry.getMessage());
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Empty text and an unchanged message are rejected; the message is compared
                            // trimmed, as it is stored.
                            if (!editText.getText().toString().equals("") && !editText.getText().toString().trim().equals(entry.getMessage()))
                            {
                                messageChanged = true;
                                // The message is stored trimmed. Clearing codeSent marks it as
                                // unsent, and on the refresh the icon logic makes this row's icon
                                // VISIBLE and the sent rows' icons INVISIBLE.
                                entry.setMessage(editText.getText().toString().trim());
                                entry.setCodeSent(false);

                                database.getKisilerListDao().update(entry);
                                notifyDataSetChanged(); //bu sayede recaylerview normalde gözükmeyen mesaj gözüküyor(smsIcon).

                                dialog.dismiss();
                            }
                            else
                            {
                                // A rejected message only shows a toast; the entry and the
                                // database are left unchanged.
                                if (toast != null) {toast.cancel();}

                                toast = Toast.makeText(context, context.getString(R.string.please_enter_different_messsage), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    AppUtils.showPermissionSnackbar(context, container);
                }
            }
        });

        //Send butonuna basınca dialog açar
        holder.smsIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tooltipsEnabled && !smsTooltipShown)
                {
                    smsTooltipShown = true;

                    //Tooltip oluşturma ve gösterme;
                    com.getkeepsafe.taptargetview.TapTargetView.showFor((Activity) context,
                            com.getkeepsafe.taptargetview.TapTarget.forView(holder.smsIcon, context.getString(R.string.adapter_sms_title), context.getString(R.string.adapter_sms_description))
                                    .outerCircleColor(R.color.tooltip_main_adapter_send)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(14)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(25)
                    );
                }
                else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)
                {
                    // Reached only when SEND_SMS and both storage permissions are granted; if any
                    // one of them is missing, the snackbar branch runs instead.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(R.string.send_sms);
                    builder.setMessage(R.string.send_sms_messsage_dialog);

                    //Cancel butonu
                    builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.setPositiveButton(R.string.send_sms, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Message format is "true_message_fragment?" followed by the message. If
                            // encrypt throws, smsMessage keeps this plain text and is sent as is.
                            smsMessage = "true_message_fragment?" + entry.getMessage();
                            try
                            {
                                smsMessage = AppUtils.encrypt(smsMessage);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // Without telephony, a no-SIM dialog is shown and codeSent stays
                            // false, so the icon stays visible for another try.
                            if(AppUtils.hasTelephony(context))
                            {
                                //Sms gönderme methodu
                                SmsManager smsManager = SmsManager.getDefault();
                                // No sent or delivery intents are passed, so the app gets no
                                // result for the send, and codeSent is set as soon as the call
                                // returns.
                                smsManager.sendTextMessage(entry.getPhone(), null, smsMessage, null, null);
                                //Send butonuna basıldıktan sonra database set işlemi smsIcon a gelecektir
                                entry.setCodeSent(true);
                                database.getKisilerListDao().update(entry);
                                notifyDataSetChanged();
                            }
                            else
                            {
                                AppUtils.showNoSimDialog(context);
                            }

                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    AppUtils.showPermissionSnackbar(context, container);
                }
            }
        });

        // Highlighting goes by the entry's code, so the tint follows the entry when rows move or
        // are removed.
        int id = items.get(position).getCode();

        //recaylerview da satır arkaplanını set et
        if (highlightedIds.contains(id))
        {
            // Both branches set a background because a recycled holder keeps the one from its
            // previous row.
            holder.rootLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
        }
        else
        {
            holder.rootLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.white)));
        }
    }

    //viewholderi customleyip üst sınıfa gönder
    @Override
    public ContactMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.custom_kisiler_adapter_mf, parent, false);
        return new ContactMainViewHolder(itemView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    //Listeye satır ekleme
    public void addItem(PreferenceEntry entry)
    {
        // items is the caller's list, not a copy, so the caller sees this change.
        // notifyDataSetChanged rebinds every row, which also works out each SMS icon again.
        items.add(entry);
        notifyDataSetChanged();
    }

    public void removeItem(PreferenceEntry entry)
    {
        // Removes the first element equal to the entry and leaves the list unchanged if there is
        // none, but still redraws every row.
        items.remove(entry);
        notifyDataSetChanged();
    }

    //recaylerview da satır arkaplanını set et
    public void setHighlightedIds(List<Integer> ids)
    {
        // Keeps the given list itself, so later changes to it show on the next bind.
        highlightedIds = ids;
        notifyDataSetChanged();
    }

    public void setTooltipsEnabled(boolean enabled)
    {
        // Turning tooltips on resets only the checkbox flag, so the checkbox tooltip can show
        // again while the pencil and SMS tooltips stay spent for this adapter.
        tooltipsEnabled = enabled;

        if (tooltipsEnabled)
        {
            checkboxTooltipShown = false;
        }
        notifyDataSetChanged();
    }
}
