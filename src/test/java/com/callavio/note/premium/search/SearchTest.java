/*
 * The tests seed notes, type into the search field and read the matches back through the adapter.
 * shown compares adapter item ids as a set, so the check ignores result order. tapFirst lays the
 * list out through MainScreenTest.laid so position 0 has a view holder. The Intent that the tap
 * starts shows which editor opens and for which note id.
 */
package com.callavio.note.premium.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;
import com.callavio.note.premium.main.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import io.realm.Realm;

// Live search over title, body and checklist items, trashed and encrypted notes left out; a tap opens the note.
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static Set<Long> shown(RecyclerView rv) {
        Set<Long> ids = new HashSet<>();
        // getItemId is expected to return the note id, so the set holds note ids.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) ids.add(rv.getAdapter().getItemId(i));
        return ids;
    }

    private static void tapFirst(RecyclerView rv) {
        MainScreenTest.laid(rv).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void filtersAndOpens() {
        // Note 1 matches only by body, 2 by title, 3 by its checklist item; 4 is trashed, 5
        // encrypted and 6 has no match.
        MainScreenTest.store(Realm.getDefaultInstance(), 1, "Groceries", "buy MILK", 1, false, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 2, "milk run", "", 2, false, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 3, "List", "", 3, false, false, "oat Milk");
        MainScreenTest.store(Realm.getDefaultInstance(), 4, "old", "milk", 4, true, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 5, "milk secret", "milk", 5, false, true);
        MainScreenTest.store(Realm.getDefaultInstance(), 6, "Other", "tea", 6, false, false);
        SearchNoteActivity search = Robolectric.buildActivity(SearchNoteActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search_note);
        RecyclerView rv = search.findViewById(R.id.listSearchNotes);

        // Mixed case still finds notes 1, 2 and 3, so matching ignores case in title, body and
        // checklist text.
        field.setText("mIlK");
        assertEquals(Set.of(1L, 2L, 3L), shown(rv));
        // An empty query clears the results instead of listing every note.
        field.setText("");
        assertEquals(0, rv.getAdapter().getItemCount());

        field.setText("OAT");
        assertEquals(Set.of(3L), shown(rv));
        // Only note 3 contains "oat", and it is a checklist, so the tap must open the checklist
        // editor.
        tapFirst(rv);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(CheckListActivity.class.getName(), open.getComponent().getClassName());
        // The note id travels as a long extra; -1 shows up if it is missing.
        assertEquals(3L, open.getLongExtra("position_id", -1));

        // "grocer" is part of note 1's title; a note with body text opens EditorActivity.
        field.setText("grocer");
        tapFirst(rv);
        open = shadowOf(search).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("position_id", -1));
    }
}
