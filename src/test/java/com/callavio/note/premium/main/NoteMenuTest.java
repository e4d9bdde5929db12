/*
 * Exercises each long-press menu action on note list rows: move to top, copy, clone, encrypt and
 * decrypt, pin notification and trash. start seeds notes 1 and 2 before each test, so row 0 is
 * note 2 and row 1 is note 1, then opens MainActivity and keeps a Realm for note lookups. menu
 * builds a context menu for a row and performs the item with the given numeric id; the tests use 0
 * to move to top, 2 to copy, 3 to clone, 4 to encrypt or decrypt, 5 to pin and 7 to trash. type
 * and field are static helpers the other tests import to fill and confirm the latest dialog.
 */
package com.callavio.note.premium.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import app.crypto.CryptoHelper;
import app.model.*;
import io.realm.*;

// The note list's long-press menu, with CryptoHelper and the pin notification.
@RunWith(RobolectricTestRunner.class)
public class NoteMenuTest {
    private MainActivity activity;
    private Realm realm;

    @Before
    public void start() {
        MainScreenTest.store(1, "first body", false, false);
        MainScreenTest.store(2, "second body", false, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        realm = Realm.getDefaultInstance();
    }

    private View row(int p) {
        return MainScreenTest.list(activity).findViewHolderForAdapterPosition(p).itemView;
    }

    private void menu(int p, int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The row fills the menu itself, as it would on a real long press.
        row(p).createContextMenu(menu);
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void password(String text) {
        type(text, AlertDialog.BUTTON_POSITIVE);
    }

    public static AlertDialog type(String text, int button) {
        // Assumes the latest dialog is an AlertDialog; only its first EditText is filled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static EditText field(View v) {
        EditText found = v instanceof EditText ? (EditText) v : null;
        // Depth-first: the search stops at the first EditText found and returns null when the tree
        // has none.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = field(((ViewGroup) v).getChildAt(i));
        return found;
    }

    private Note note(long id) {
        return realm.where(Note.class).equalTo("id", id).findFirst();
    }

    private String title(int p) {
        return ((TextView) row(p).findViewById(R.id.tv_title)).getText().toString();
    }

    private int marker(int p) {
        return row(p).findViewById(R.id.cardView_top_list).getVisibility();
    }

    @Test
    public void moveToTopMarksOneNoteFirst() throws Exception {
        // Moving row 1, note 1, to the top makes it row 0 with its top marker shown.
        menu(1, 0);
        assertEquals("title 1", title(0));
        assertEquals(View.VISIBLE, marker(0));
        // Another note on top takes the marker from the first (dates are in seconds).
        Thread.sleep(1100);
        menu(1, 0);
        assertEquals("title 2", title(0));
        // Only one note shows the marker: note 1, now in row 1, has lost it.
        assertEquals(View.GONE, marker(1));
        menu(0, 0);
        // Moving the note that is already on top clears its marker.
        assertEquals(View.GONE, marker(0));
    }

    @Test
    public void copyAndClone() {
        menu(0, 2);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("second body", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(0, 3);
        // The clone is a new note with id 3 that copies note 2's body.
        assertEquals(3, realm.where(Note.class).findAll().size());
        assertEquals("second body", note(3).getBodyText());
        // A note on top is not cloned.
        menu(1, 0);
        menu(0, 3);
        assertEquals(activity.getString(R.string.toast_clone_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(3, realm.where(Note.class).findAll().size());

        // A cloned checklist gets items of its own: editing the clone's leaves the original's.
        MainScreenTest.store(Realm.getDefaultInstance(), 2, "title 2", "", 1003, false, false, "milk");
        menu(1, 3);
        realm.executeTransaction(r -> note(4).getItemsList().get(0).updateText("eggs"));
        assertEquals("milk", note(2).getItemsList().get(0).getDisplayText());
    }

    @Test
    public void encryptAndDecryptWithPassword() {
        menu(0, 4);
        password("pw");
        // Encryption sets the favorite flag and replaces the body; the same menu item decrypts
        // once the flag is set.
        assertTrue(note(2).isFavoriteFlag());
        assertNotEquals("second body", note(2).getBodyText());
        menu(0, 4);
        password("pw");
        assertFalse(note(2).isFavoriteFlag());
        assertEquals("second body", note(2).getBodyText());

        // As a checklist: its items are blanked while encrypted and come back on decryption, an empty last one too.
        MainScreenTest.store(Realm.getDefaultInstance(), 2, "title 2", "", 1002, false, false, "item 1", "");
        menu(0, 4);
        password("pw");
        assertTrue(note(2).isFavoriteFlag());
        assertEquals("", note(2).getItemsList().get(0).getDisplayText());
        menu(0, 4);
        password("pw");
        assertFalse(note(2).isFavoriteFlag());
        assertEquals("item 1", note(2).getItemsList().get(0).getDisplayText());
        assertEquals("", note(2).getItemsList().get(1).getDisplayText());
    }

    @Test
    public void passwordErrorsShowToasts() throws Exception {
        // The IV passed to encrypt is stored through updateThumbnail next to the cipher text, and
        // the favorite flag marks note 1 as encrypted.
        byte[] iv = new byte[16];
        String cipher = new CryptoHelper().encrypt("hidden", "pw", iv);
        realm.executeTransaction(r -> {
            note(1).updateBody(cipher);
            note(1).updateThumbnail(iv);
            note(1).updateFavorite(true);
            // Note 2 gets an empty body, so encrypting it is expected to be refused.
            note(2).updateBody("");
        });
        menu(1, 4);
        password("wrong");
        assertEquals(activity.getString(R.string.toast_decrypt_failed), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the stored cipher text as it was.
        assertEquals(cipher, note(1).getBodyText());
        // This wrong password passes the padding check, and is refused all the same.
        menu(1, 4);
        password("pw530");
        assertEquals(cipher, note(1).getBodyText());
        assertTrue(note(1).isFavoriteFlag());
        menu(1, 4);
        password("");
        // An empty password only gives the password-required toast.
        assertEquals(activity.getString(R.string.toast_password_required), ShadowToast.getTextOfLatestToast());
        menu(0, 4);
        password("pw");
        assertEquals(activity.getString(R.string.toast_empty_note), ShadowToast.getTextOfLatestToast());
        // Encrypting the empty note 2 is refused, so its flag stays off.
        assertFalse(note(2).isFavoriteFlag());
    }

    @Test
    public void pinPostsNotificationThatOpensTheNote() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        MainScreenTest.store(3, "", true, false);
        // Rows: 3 (checklist), 2, 1; two text notes must keep their own intents.
        for (int row = 2; row >= 0; row--) menu(row, 5);
        for (long id = 1; id <= 3; id++) {
            Notification notification = shadowOf(manager).getNotification((int) id);
            assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            assertEquals("title " + id, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            if (id == 1) assertEquals("first body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The content intent may hold several intents; the last one is expected to be the
            // screen that opens the note.
            Intent[] saved = shadowOf(notification.contentIntent).getSavedIntents();
            Intent open = saved[saved.length - 1];
            assertEquals((id < 3 ? EditorActivity.class : CheckListActivity.class).getName(),
                    open.getComponent().getClassName());
            assertEquals(id, open.getLongExtra("position_id", -1));
        }
        // Pinning note 1 again removes its notification.
        menu(2, 5);
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void moveToTrashHidesNote() {
        menu(0, 7);
        // Trashing row 0, note 2, leaves only note 1 in the list.
        assertEquals(1, MainScreenTest.list(activity).getAdapter().getItemCount());
        assertEquals("title 1", title(0));
        // The trashed note is found through its trash field and has created time 2.
        assertEquals(2, realm.where(Note.class).equalTo("trash", true).findFirst().getCreatedTimeValue());
    }
}
