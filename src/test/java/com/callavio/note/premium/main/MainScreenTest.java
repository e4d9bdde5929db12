/*
 * Tests the main note list screen and provides helpers that the other tests import. store writes a
 * Note inside one Realm transaction, creating any checklist items with ids one above the current
 * maximum, and closes the Realm it is handed. The short store overload opens the default Realm
 * itself and derives the title and modified time from the id. laid forces a fixed 1080 by 1920
 * measure and layout so list rows exist for lookup, and next reads the class of the latest started
 * activity. The tests click through the create dialog, drawer, rows and scroll view and check the
 * resulting intents, toasts and button visibility.
 */
package com.callavio.note.premium.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.backup.*;
import com.callavio.note.premium.editor.*;
import com.callavio.note.premium.settings.*;
import com.callavio.note.premium.trash.*;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

import app.model.ChecklistItem;
import app.model.Note;
import io.realm.*;

// The main screen's create dialog, drawer, note taps and floating button.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores a note as the editors build it, a checklist when it has item texts, and closes realm. */
    public static void store(Realm realm, long id, String title, String body, long modified, boolean trash,
                             boolean encrypted, String... items) {
        realm.executeTransaction(r -> {
            Note note = new Note();
            note.updateCreatedTime(id);
            note.updateTitle(title);
            note.updateBody(body);
            note.updateModifiedTime(modified);
            // The trash argument sets the pinned value and encrypted sets the favorite value.
            note.updatePinned(trash);
            note.updateFavorite(encrypted);
            // Locked is true exactly when item texts are given.
            note.updateLocked(items.length > 0);
            RealmList<ChecklistItem> list = new RealmList<>();
            for (String text : items) {
                // Items created earlier in this transaction are visible to the query, so two items
                // on an empty table get ids 1 and 2.
                Number last = r.where(ChecklistItem.class).max("id");
                ChecklistItem item = r.createObject(ChecklistItem.class, last == null ? 1 : last.intValue() + 1);
                item.updateText(text);
                list.add(item);
            }
            note.updateChecklistItems(list);
            // copyToRealmOrUpdate replaces a stored note with the same primary key, which lets
            // tests rewrite an existing note.
            r.copyToRealmOrUpdate(note);
        });
        // The Realm passed in is closed here, so callers must not use that instance afterwards.
        realm.close();
    }

    public static void store(long id, String body, boolean checklist, boolean encrypted) {
        // For example store(5, ...) gives title "title 5", modified time 1005, trash false, and a
        // single item "item" when checklist is true.
        store(Realm.getDefaultInstance(), id, "title " + id, body, 1000 + id, false, encrypted,
                checklist ? new String[] {"item"} : new String[0]);
    }

    public static <T extends View> T laid(T list) {
        // Each size is combined with EXACTLY to form a measure spec, so the view takes exactly
        // 1080 by 1920 pixels.
        list.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static RecyclerView list(MainActivity activity) {
        return laid(activity.findViewById(R.id.listNotes));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // null means no activity was started since the last read, as checked after tapping an
        // encrypted note.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void createDialogOpensEachEditor() {
        MainActivity activity = start();
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.imv_add_note).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView grid = dialog.findViewById(R.id.grid_menu);
            assertEquals(2, grid.getAdapter().getCount());
            // Index 0 of the two entries is expected to open the text editor and index 1 the
            // checklist editor.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals((i == 0 ? EditorActivity.class : CheckListActivity.class).getName(), next());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = start();
        Menu items = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        items.performIdentifierAction(R.id.nav_comunity, 0);
        Intent blog = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        assertEquals(activity.getString(R.string.url_blog), blog.getDataString());
        int[] ids = {R.id.nav_trash, R.id.nav_feedback, R.id.nav_backup};
        Class<?>[] screens = {TrashActivity.class, BugReportActivity.class, BackupSignIn.class};
        for (int i = 0; i < 3; i++) {
            items.performIdentifierAction(ids[i], 0);
            assertEquals(screens[i].getName(), next());
        }
        items.performIdentifierAction(R.id.nav_settings, 0);
        // Settings is started for a result, so it is read from the activity's result queue rather
        // than the application's list.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void tapOpensNoteByKind() {
        store(1, "plain", false, false);
        store(2, "", true, false);
        store(3, "cipher", false, true);
        MainActivity activity = start();
        RecyclerView list = list(activity);
        // Newest first: 3 (encrypted), 2 (checklist), 1 (text).
        for (int row = 2; row >= 1; row--) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals((row == 2 ? EditorActivity.class : CheckListActivity.class).getName(),
                    open.getComponent().getClassName());
            assertEquals(3L - row, open.getLongExtra("position_id", -1));
            assertFalse(open.getBooleanExtra("is_edit_mode", true));
        }
        // Row 0 is the encrypted note 3: tapping it starts nothing and only shows a toast.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(next());
        assertEquals(activity.getString(R.string.toast_data_encrypted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollHidesAndShowsFloatingButton() {
        // Thirty notes give the scroll view content to scroll through.
        for (int i = 1; i <= 30; i++) store(i, "body " + i, false, false);
        MainActivity activity = start();
        View scroll = activity.findViewById(R.id.nestedListView), fab = activity.findViewById(R.id.fab);
        scroll.scrollTo(0, 400);
        // Runs the main looper's timed work for two seconds so any hide or show transition of the
        // button has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
