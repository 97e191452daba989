/*
 * Robolectric tests for the add-contact dialog launched from the drawer activity: searching the
 * phone book, picking an entry, typing a code message and saving it. Opened from the main screen,
 * it saves to the auto-reply contact list and then offers to send the code by SMS; opened from the
 * true-message screen, it saves to that list and offers nothing. Helpers find the dialog by its
 * fragment tag and reach its views. type appends one character at a time so each keystroke is
 * checked on its own, and pick clicks a list row by contact name.
 */
package com.elrelia.loc.locfly.contacts;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;
import com.elrelia.loc.locfly.TestSupport;
import com.elrelia.loc.locfly.acvtivity.DrawerActivity;
import com.elrelia.loc.locfly.database.kisiler_list_DB;
import com.elrelia.loc.locfly.database.true_message_list_DB;
import com.elrelia.loc.locfly.model.Contact;
import com.elrelia.loc.locfly.model.ContactInfo;
import com.elrelia.loc.locfly.model.PreferenceEntry;
import com.elrelia.loc.locfly.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a contact from the phone book, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AddContactDialogTest {

    private DrawerActivity activity;
    private kisiler_list_DB db;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // Clears the last sent SMS, so any later check can only see a message from this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Committed before the activity is built, so the drawer reads false for the tooltip state.
        TestSupport.app().getSharedPreferences("com.contacttofile.smslocation", Context.MODE_PRIVATE).edit()
                .putBoolean("MainFragmentTooltipState", false).commit();
        db = Room.databaseBuilder(TestSupport.app(), kisiler_list_DB.class, "kisiler_list").allowMainThreadQueries().build();
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        idle();
    }

    @Test
    public void searchesPicksSavesToTheAutoReplyListAndSendsTheCode() throws Exception {
        // Bob's number carries a space; the saved and labelled phone is "5556789" without it.
        TestSupport.phoneBook("Bob", "555 6789", "Ann", "5551234");
        activity.findViewById(R.id.fab).performClick();
        idle();
        ((SearchView) view(R.id.search_ekle_dialog)).setQuery("bo", false);
        ListView list = (ListView) view(R.id.lv_ekle_dialog);
        // Filtering by "bo" finishes asynchronously, so the loop sleeps and idles for up to 500
        // rounds of 10 ms until one row is left.
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // The phone-book cursor the search used must be closed once the list is loaded.
        assertTrue(TestSupport.PhoneBook.cursors.get(0).isClosed());
        pick("Bob");
        assertEquals("Bob 5556789", ((TextView) view(R.id.tv_ekle_alinanKisi_dialog)).getText().toString());
        type("CODE1");
        view(R.id.ok_tv_ekle_dialog).performClick();
        idle();

        List<PreferenceEntry> rows = db.getKisilerListDao().getAll();
        assertEquals(1, rows.size());
        assertEquals("Bob", rows.get(0).getName());
        assertEquals("5556789", rows.get(0).getPhone());
        assertEquals("CODE1", rows.get(0).getMessage());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_custom_kisiler_adapter_mf_isim)).getText().toString());

        // The alert shown after saving sends the code; afterwards the row's codeSent flag is true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        SmsManager sms = SmsManager.getDefault();
        assertEquals("5556789", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("true_message_fragment?CODE1", AppUtils.decrypt(shadowOf(sms).getLastSentTextMessageParams().getText()));
        assertTrue(db.getKisilerListDao().getAll().get(0).getCodeSent());
    }

    @Test
    public void codeMessageIsAtMost15WithoutQuestionMarkOrSpaceAndNotEmpty() {
        TestSupport.phoneBook("Ann", "5551234");
        activity.findViewById(R.id.fab).performClick();
        idle();
        pick("Ann");
        // '?' is refused with a toast, and a space is dropped silently; appending "A?B C" in one
        // go is refused as a whole, leaving the text empty.
        type("?");
        assertEquals(activity.getString(R.string.you_Cant_use_this_character), ShadowToast.getTextOfLatestToast());
        type(" ");
        assertEquals("", input().getText().toString());
        input().getText().append("A?B C");
        assertEquals("", input().getText().toString());
        // With an empty message, saving shows a toast, keeps the dialog open and stores nothing.
        view(R.id.ok_tv_ekle_dialog).performClick();
        idle();
        assertEquals(activity.getString(R.string.please_define_a_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().getDialog().isShowing());
        assertEquals(0, db.getKisilerListDao().getAll().size());

        // The 16th character is refused with the maximum-length toast, leaving 15.
        type("ABCDEFGHIJKLMNOP");
        assertEquals("ABCDEFGHIJKLMNO", input().getText().toString());
        assertEquals(activity.getString(R.string.maximum_number_of_character), ShadowToast.getTextOfLatestToast());
        view(R.id.ok_tv_ekle_dialog).performClick();
        idle();
        assertEquals("ABCDEFGHIJKLMNO", db.getKisilerListDao().getAll().get(0).getMessage());
    }

    @Test
    public void aPasteOver15KeepsTheFirst15WithTheCursorAtTheEnd() {
        TestSupport.phoneBook("Ann", "5551234");
        activity.findViewById(R.id.fab).performClick();
        idle();
        pick("Ann");
        input().requestFocus();
        // A 20-character paste is cut to its first 15, with the cursor at 15, the end of the text.
        input().getText().append("ABCDEFGHIJKLMNOPQRST");
        assertEquals("ABCDEFGHIJKLMNO", input().getText().toString());
        assertEquals(15, input().getSelectionStart());
    }

    @Test
    public void aBackspaceIsNotRefusedAsAForbiddenCharacter() {
        TestSupport.phoneBook("Ann", "5551234");
        activity.findViewById(R.id.fab).performClick();
        idle();
        pick("Ann");
        type("AB");
        ShadowToast.reset();
        // Deleting a character must not count as typing a forbidden one, so no toast is shown.
        input().getText().delete(1, 2);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("A", input().getText().toString());
    }

    @Test
    public void refusesANameAlreadyOnTheAutoReplyList() {
        // Stored numbers differ from the phone book's, so refusing Ann and Bob shows that the
        // duplicate check is by name.
        db.getKisilerListDao().insert(new PreferenceEntry("Ann", "111", "A1", false, false));
        db.getKisilerListDao().insert(new PreferenceEntry("Bob", "222", "B1", false, false));
        TestSupport.phoneBook("Ann", "5551234", "Bob", "5556789", "Cid", "5550000");
        activity.findViewById(R.id.fab).performClick();
        idle();
        pick("Bob");
        assertEquals(activity.getString(R.string.contact_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, input().getVisibility());
        pick("Ann");
        assertEquals(View.GONE, input().getVisibility());
        pick("Cid");
        assertEquals(View.VISIBLE, input().getVisibility());
    }

    @Test
    public void opensFromTheTrueMessageListAndSavesThere() {
        true_message_list_DB messages = Room.databaseBuilder(TestSupport.app(), true_message_list_DB.class, "true_messsage_list")
                .allowMainThreadQueries().build();
        messages.getTrueMessageListDao().insert(new ContactInfo("Ann", "111", "A1"));
        // Ann is already on the true-message list, and only that list counts when the dialog is
        // opened from this screen.
        TestSupport.phoneBook("Ann", "5551234", "Bob", "555 6789");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_trueMessage, 0);
        idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.plus_item).getActionView().performClick();
        idle();
        pick("Ann");
        assertEquals(activity.getString(R.string.contact_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, input().getVisibility());
        pick("Bob");
        type("CODE2");
        view(R.id.ok_tv_ekle_dialog).performClick();
        idle();

        // The row goes only to the true-message list, and no alert offers to send a code.
        List<ContactInfo> rows = messages.getTrueMessageListDao().getAll();
        assertEquals(2, rows.size());
        assertEquals("Bob", rows.get(1).getName());
        assertEquals("5556789", rows.get(1).getPhone());
        assertEquals("CODE2", rows.get(1).getMessage());
        assertEquals(0, db.getKisilerListDao().getAll().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddContactDialog dialog() {
        // Returns null if the dialog is not showing, so every view helper then fails.
        return (AddContactDialog) activity.getSupportFragmentManager().findFragmentByTag("EkleDialogFragment");
    }

    private View view(int id) {
        return dialog().getView().findViewById(id);
    }

    private EditText input() {
        return (EditText) view(R.id.mesaj_ekle_et_dialog);
    }

    private void pick(String name) {
        ListView list = (ListView) view(R.id.lv_ekle_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Contact) list.getAdapter().getItem(i)).getName().equals(name)) {
                // getChildAt takes a visible-child index, hence the position minus the first
                // visible one.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in the phone book list");
    }

    private void type(String text) {
        EditText input = input();
        input.requestFocus();
        // One append per character, so each character passes the input checks separately.
        for (char c : text.toCharArray()) input.getText().append(c);
        idle();
    }
}
