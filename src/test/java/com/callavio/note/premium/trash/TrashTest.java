/*
 * Tests for the trash screen and its effect on the main list. save stores a note titled "t" plus
 * id with body "b" plus id. list drains the main looper, so Realm changes reach the adapter, then
 * lays out the trash list. pick builds a row's context menu and runs the item with the given id,
 * failing if no item handled it. Because restore and delete change the shared Realm store, a later
 * MainActivity shows the restored note.
 */
package com.callavio.note.premium.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.main.MainActivity;
import com.callavio.note.premium.main.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Note;
import io.realm.Realm;

// The trash lists trashed notes newest first; restore, delete for good, delete all.
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    private static void save(long id, long date, boolean trash) {
        MainScreenTest.store(Realm.getDefaultInstance(), id, "t" + id, "b" + id, date, trash, false);
    }

    private static RecyclerView list(TrashActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets list changes from the last action land before the layout pass.
        return MainScreenTest.laid(a.findViewById(R.id.listTrashNotes));
    }

    // Builds the row's context menu as the framework does and picks the item with this id.
    private static void pick(RecyclerView rv, int row, int itemId) throws Exception {
        // The menu builder is created by class name through reflection and cast to the public
        // ContextMenu interface.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(rv.getContext());
        rv.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
        // performIdentifierAction returns false when no item has this id, so a wrong id fails
        // here.
        assertTrue(menu.performIdentifierAction(itemId, 0));
    }

    @Test
    public void listsRestoresAndDeletes() throws Exception {
        save(1, 100, true);
        save(2, 300, true);
        save(3, 200, true);
        save(4, 400, false);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        RecyclerView rv = list(trash);
        // Trashed dates are 100, 300 and 200, so newest first gives ids 2, 3, 1; note 4 is not in
        // the trash.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getAdapter().getItemId(0));
        assertEquals(3, rv.getAdapter().getItemId(1));
        assertEquals(1, rv.getAdapter().getItemId(2));
        TextView title = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals("t2", title.getText().toString());

        pick(rv, 0, 0); // restore note 2
        // The list is re-read after the restore, so row 0 is now note 3 (date 200).
        pick(list(trash), 0, 1); // delete note 3 for good
        rv = list(trash);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemId(0));
        Realm realm = Realm.getDefaultInstance();
        // Delete for good removes the Realm row instead of just flagging it.
        assertNull(realm.where(Note.class).equalTo("id", 3L).findFirst());
        realm.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView notes = main.findViewById(R.id.listNotes);
        // Main shows note 4 (date 400) ahead of the restored note 2 (date 300).
        assertEquals(2, notes.getAdapter().getItemCount());
        assertEquals(4, notes.getAdapter().getItemId(0));
        assertEquals(2, notes.getAdapter().getItemId(1));
    }

    @Test
    public void deleteAllEmptiesTrashAndWarnsWhenEmpty() {
        save(1, 100, true);
        save(2, 200, true);
        save(4, 400, false);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = trash.findViewById(R.id.toolbar);

        // Delete all runs with no confirmation step and empties the trash at once.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_delete_all_note, 0));
        assertEquals(trash.getString(R.string.toast_remove_all_note_trash), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(trash).getAdapter().getItemCount());
        Realm realm = Realm.getDefaultInstance();
        // Only the untrashed note 4 is left in the store.
        assertEquals(1, realm.where(Note.class).findAll().size());
        realm.close();

        // With the trash already empty, the same action shows a different toast.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_delete_all_note, 0));
        assertEquals(trash.getString(R.string.toast_no_notes_trash), ShadowToast.getTextOfLatestToast());
    }
}
