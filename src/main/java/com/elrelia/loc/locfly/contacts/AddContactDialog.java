/*
 * Shows a dialog where the user picks a phone contact and attaches a short message, then stores
 * the pair in one of two Room tables chosen by the "dialog_string" argument. onCreateView loads
 * the saved rows for that mode, fills a name-sorted, searchable list with the device's phone
 * contacts and wires the buttons. Clicking a contact checks its name against the saved rows; if it
 * is new, the list gives way to the chosen contact and a message field. OK inserts the row,
 * re-reads the table and reports rows to the target fragment through ContactSelectionListener,
 * which onAttach obtains. One shared Toast shows one warning at a time.
 */
package com.elrelia.loc.locfly.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.adapter.ContactListAdapter;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.model.Contact;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.PreferenceEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the SearchView listener itself, so typing in the search box drives the adapter's
 * filter.
 */
public class AddContactDialog extends DialogFragment implements SearchView.OnQueryTextListener
{

    private ListView contactList;
    private SearchView searchView;
    private ContactListAdapter contactAdapter;
    /**
     * Device phone contacts with duplicate name and number pairs removed, sorted by name before
     * the adapter is built on it.
     */
    private ArrayList<Contact> contactItems;
    private EditText messageInput;
    private static String message;
    private TextView okButton,cancelButton,selectedContactView;
    private ImageButton clearButton;
    /**
     * Static, so a selection outlives this dialog instance; the fields are reset to "" only after
     * a successful OK.
     */
    private static String selectedName,selectedNumber;
    public ContactSelectionListener targetListener;
    private kisiler_list_DB contactsDb;
    private true_message_list_DB messageDb;
    private List<ContactInfo> messageList;
    private List<PreferenceEntry> savedContacts;
    /**
     * Kept between clicks; if dialogType matches neither key, a click reuses the value left by the
     * previous one, which starts as false.
     */
    private boolean canAdd = false;
    private boolean hasSelection=false;
    private String dialogType;
    private boolean codeSent;
    /**
     * Inserted between [ and ] in the filter's regex, so a character such as ], ^ or \ added here
     * would change the character class rather than just be blocked.
     */
    private String forbiddenChars="? ";
    /**
     * The two accepted values of the "dialog_string" argument; each selects which table is read,
     * checked and written.
     */
    private String mainFragmentKey="mainfragmentstring";
    private String trueMessageFragmentKey = "truemessagefragmentstring";
    private TextInputLayout messageInputLayout;
    /**
     * Shared by every warning; each is cancelled before a new one is shown, so messages replace
     * each other instead of queueing.
     */
    Toast toast;

    void loadContacts()
    {
        ContentResolver resolver = getActivity().getContentResolver();
        // A null projection returns all columns, and the Phone URI yields one row per phone
        // number, so a contact with two numbers becomes two list entries.
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        assert phones != null;
        while (phones.moveToNext())
        {
            String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            StringBuilder cleanPhone = new StringBuilder();
            // Splitting on single spaces and joining removes every space, e.g. "555 123 4567"
            // becomes "5551234567"; dashes or brackets stay.
            String[] array = phone.split(" ");
            for (String s: array)
                cleanPhone.append(s);
            phone = cleanPhone.toString();

            // Seeds an empty list with the first row; the loop below then finds that same pair and
            // leaves hasContact false, so it is not added twice.
            if(contactItems.size()==0)
                contactItems.add(new Contact(name,phone));

            // add the contact only if no entry with the same name and number exists yet
            boolean hasContact = false;
            for(int i=0;i<contactItems.size();i++) {
                if (!contactItems.get(i).getName().trim().equals(name) || !contactItems.get(i).getPhone().trim().equals(phone)) {
                    hasContact = true;
                } else {
                    hasContact = false;
                    break;
                }
            }
            if (hasContact)
                contactItems.add(new Contact(name,phone));
        }
        // Closed after the loop so the cursor is released once every row is copied into
        // contactItems.
        phones.close();

    }

    void setupSearchView()
    {
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search_person));
    }

    void setupItemClickListener()
    {
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Contact clickedItem = (Contact) parent.getItemAtPosition(position);

                // The mode picks the table whose names block a repeat pick: saved preference rows
                // or saved message rows.
                if(dialogType.equals(mainFragmentKey)){
                    if (savedContacts!=null && savedContacts.size()>0) {
                        for (int i = 0; i < savedContacts.size(); i++) {
                            // Duplicates are found by name alone, so canAdd ends true only when no
                            // saved name equals the clicked name. A match on the last entry still
                            // takes the first branch, so the empty branch never changes the
                            // outcome.
                            if (savedContacts.get(i).getName().equals(clickedItem.getName())) {
                                canAdd = false;
                                if (toast!=null)
                                    toast.cancel();

                                toast = Toast.makeText(getActivity(),R.string.contact_already_added,Toast.LENGTH_LONG);
                                toast.show();
                                hasSelection = false;
                                break;
                            }else if(savedContacts.get(savedContacts.size()-1).getName().equals(clickedItem.getName())){
                            }else{
                                canAdd = true;
                            }
                        }
                    } else {
                        // With no saved rows any contact can be picked.
                        canAdd = true;
                        hasSelection = false;
                    }
                }else if(dialogType.equals(trueMessageFragmentKey)){
                    // The same name-only check as above, run against the message rows.
                    if (messageList!=null && messageList.size()>0) {
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i).getName().equals(clickedItem.getName())) {
                                canAdd = false;
                                if (toast!=null)
                                    toast.cancel();

                                toast = Toast.makeText(getActivity(), getActivity().getString(R.string.contact_already_added),Toast.LENGTH_LONG);
                                toast.show();
                                hasSelection = false;
                                break;
                            }else if(messageList.get(messageList.size()-1).getName().equals(clickedItem.getName())){
                            }else{
                                canAdd = true;
                            }
                        }
                    } else {
                        canAdd = true;
                        hasSelection = false;
                    }
                }

                // Switches the dialog from search mode to entry mode: the list and search box
                // hide, and the chosen contact, the clear button and the message field appear.
                if(canAdd) {
                    selectedName = clickedItem.getName();
                    selectedNumber = clickedItem.getPhone();

                    contactList.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                    selectedContactView.setVisibility(View.VISIBLE);
                    messageInputLayout.setVisibility(View.VISIBLE);
                    messageInput.setVisibility(View.VISIBLE);
                    // Shown as name and number separated by one space, e.g. "Ann 5551234567".
                    selectedContactView.setText(String.valueOf(selectedName + " " + selectedNumber));
                    hasSelection = true;
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is made.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            // A target of another type throws, and the catch leaves targetListener at its previous
            // value; a null target gives a null listener.
            targetListener = (ContactSelectionListener) getTargetFragment();
        }catch(ClassCastException ex){
            ex.getMessage();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled; filtering already happens as the text
        // changes.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke, so the list tracks the query without a submit.
        contactAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ekle_dialog, container, false);

        searchView = v.findViewById(R.id.search_ekle_dialog);
        contactList = v.findViewById(R.id.lv_ekle_dialog);
        messageInput = v.findViewById(R.id.mesaj_ekle_et_dialog);
        okButton = v.findViewById(R.id.ok_tv_ekle_dialog);
        cancelButton = v.findViewById(R.id.cancel_btn_ekle_dialog);
        selectedContactView = v.findViewById(R.id.tv_ekle_alinanKisi_dialog);
        clearButton = v.findViewById(R.id.buton_delete_txt_dialog);

        messageInput.setFilters(new InputFilter[]{forbiddenCharFilter});
        messageInput.addTextChangedListener(maxLengthWatcher);

        // The caller must set this argument to one of the two keys; with any other value nothing
        // is loaded or saved.
        dialogType = getArguments().getString("dialog_string");

        messageInputLayout = v.findViewById(R.id.txtInput_layout);

        contactItems = new ArrayList<>();

        if(dialogType.equals(mainFragmentKey)) {
            savedContacts = new ArrayList<>();
            // allowMainThreadQueries lets getAll and insert run synchronously on the UI thread as
            // this code does; fallbackToDestructiveMigration rebuilds the tables when the schema
            // version changes without a migration.
            contactsDb = android.arch.persistence.room.Room.databaseBuilder(getActivity(), kisiler_list_DB.class, "kisiler_list")
                    .allowMainThreadQueries().fallbackToDestructiveMigration().build();
            savedContacts = contactsDb.getKisilerListDao().getAll();
        }else if(dialogType.equals(trueMessageFragmentKey)){
            messageList = new ArrayList<>();
            messageDb = android.arch.persistence.room.Room.databaseBuilder(getActivity(),true_message_list_DB.class,"true_messsage_list")
                    .allowMainThreadQueries().fallbackToDestructiveMigration().build();
            messageList = messageDb.getTrueMessageListDao().getAll();
        }

        loadContacts();

        // String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase
        // letters come first.
        Collections.sort(contactItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Contact c1= (Contact) o1;
                Contact c2= (Contact) o2;
                return c1.getName().compareTo(c2.getName());
            }
        });

        contactAdapter = new ContactListAdapter(getActivity(),contactItems);
        contactList.setAdapter(contactAdapter);

        setupSearchView();
        setupItemClickListener();

        getDialog().setTitle(R.string.add_new_contact);
        // Back and outside touches no longer close the dialog, leaving the cancel and OK buttons
        // as the only ways out.
        setCancelable(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the static message field, read fresh on every tap.
                message = messageInput.getText().toString();
                if(message.isEmpty()){
                    if (toast!=null)
                        toast.cancel();
                    toast = Toast.makeText(getActivity(), R.string.please_define_a_message, Toast.LENGTH_LONG);
                    toast.show();
                }else if (!(message.equals("")) && !(selectedName.equals("")) && !(selectedNumber.equals(""))) {
                    if(dialogType.equals(mainFragmentKey)) {
                        PreferenceEntry cameOverPref = new PreferenceEntry(selectedName, selectedNumber, message, false, codeSent);
                        contactsDb.getKisilerListDao().insert(cameOverPref);
                        List<PreferenceEntry> cameOverList = contactsDb.getKisilerListDao().getAll();
                        for (int i = 0; i < cameOverList.size(); i++) {
                            // The list is re-read after the insert so the listener receives the
                            // stored row. Rows before the first one matching the new name and phone
                            // are passed with false. When the last row is that match, the earlier
                            // rows are not passed at all, and only the match is passed with true.
                            if (cameOverPref.getName().equals(cameOverList.get(i).getName()) && cameOverPref.getPhone().equals(cameOverList.get(i).getPhone())) {
                                targetListener.onContactUpdated(true, cameOverList.get(i), null, true);
                                break;
                            } else if (cameOverList.get(cameOverList.size() - 1).getName().equals(cameOverPref.getName()) && cameOverList.get(cameOverList.size() - 1).getPhone().equals(cameOverPref.getPhone())) {

                            } else {
                                targetListener.onContactUpdated(false, cameOverList.get(i), null, true);
                            }
                        }
                    }else if(dialogType.equals(trueMessageFragmentKey)){
                        // In message mode the listener gets the ContactInfo in the third slot, a
                        // null PreferenceEntry and false as the last flag, the reverse of the mode
                        // above.
                        ContactInfo cameOverContactInfo = new ContactInfo(selectedName,selectedNumber,message);
                        messageDb.getTrueMessageListDao().insert(cameOverContactInfo);
                        List<ContactInfo> cameOverMessageList = messageDb.getTrueMessageListDao().getAll();

                        for(int i=0;i<cameOverMessageList.size();i++) {
                            if (cameOverContactInfo.getName().equals(cameOverMessageList.get(i).getName()) && cameOverContactInfo.getPhone().equals(cameOverMessageList.get(i).getPhone())) {
                                targetListener.onContactUpdated(true, null, cameOverMessageList.get(i), false);
                                break;
                            } else if (cameOverMessageList.get(cameOverMessageList.size() - 1).getName().equals(cameOverContactInfo.getName()) && cameOverMessageList.get(cameOverMessageList.size() - 1).getPhone().equals(cameOverContactInfo.getPhone())) {

                            } else {
                                targetListener.onContactUpdated(false, null, cameOverMessageList.get(i), false);
                            }
                        }
                    }
                    // Dismissed before the selection is cleared, so the listener calls above have
                    // already seen the row.
                    getDialog().dismiss();
                    selectedName="";
                    selectedNumber="";

                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to search mode and empties the message; selectedName and selectedNumber
                // keep the previous pick until another contact is clicked.
                selectedContactView.setText("");
                selectedContactView.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.VISIBLE);
                messageInput.setVisibility(View.GONE);
                messageInput.setText("");
                messageInput.clearFocus();
                if (toast!=null)
                    toast.cancel();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the database opened for the current mode is non-null, so each close is guarded.
        if (contactsDb != null)
            contactsDb.close();
        if (messageDb != null)
            messageDb.close();
    }

    TextWatcher maxLengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit counts characters after trimming; since the filter blocks spaces, this is
            // usually the full length.
            int max_length= 15;

            // Only edits made while the field has focus are cut, so text set from code while it is
            // unfocused is left whole.
            if (messageInput.isFocused() && messageInput.getText().toString().trim().length() > max_length) {

                // Keeps the first 15 characters, e.g. a pasted 20-character text drops its last 5.
                // The setText call runs this watcher again, but at 15 characters it passes. The
                // cursor is then moved to the end.
                messageInput.setText(s.toString().substring(0,max_length));
                messageInput.setSelection(messageInput.getText().length());

                if (toast!=null)
                    toast.cancel();

                toast = Toast.makeText(getActivity(), R.string.maximum_number_of_character, Toast.LENGTH_LONG);
                toast.show();
            }

        }
    };

    /**
     * Runs on each edit before it reaches the field; the (?s) flag lets . match line breaks, so a
     * chunk that contains a newline is still scanned in full.
     */
    private InputFilter forbiddenCharFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            if(source!=null)
            {
                // An inserted chunk holding "?" or a space is rejected whole, typed or pasted.
                // Returning "" drops the input and null keeps it.
                if(source.length() > 0 && source.toString().matches("(?s).*[" + forbiddenChars + "].*"))
                {
                    if (toast!=null)
                        toast.cancel();
                    toast = Toast.makeText(getActivity(), R.string.you_Cant_use_this_character, Toast.LENGTH_LONG);
                    toast.show();
                    return "";
                }
            }
            return null;
        }
    };



    /**
     * Implemented by the target fragment. The first flag is true only for the stored row that
     * matches the new name and phone. The last flag is true in preference mode, with a
     * PreferenceEntry and a null ContactInfo, and false in message mode, where those two swap.
     */
    public interface ContactSelectionListener{
        void onContactUpdated(boolean canAdd,PreferenceEntry pref, ContactInfo info,boolean isComing);
    }
}
