package com.callavio.note.premium.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.model.ChecklistItem;
import app.model.Note;
import io.realm.Realm;
import io.realm.RealmList;

// Job 11: live search over title, body and checklist items, trashed and encrypted notes left out; a tap opens the note.
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static Note note(long id, String title, String body, boolean trash, boolean encrypted) {
        Note n = new Note();
        n.updateCreatedTime(id);
        n.updateTitle(title);
        n.updateBody(body);
        n.updateModifiedTime(id);
        n.updatePinned(trash);
        n.updateFavorite(encrypted);
        return n;
    }

    private static Set<Long> shown(RecyclerView rv) {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) ids.add(rv.getAdapter().getItemId(i));
        return ids;
    }

    private static void tapFirst(RecyclerView rv) {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void filtersAndOpens() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.copyToRealmOrUpdate(note(1, "Groceries", "buy MILK", false, false));
            r.copyToRealmOrUpdate(note(2, "milk run", "", false, false));
            r.copyToRealmOrUpdate(note(4, "old", "milk", true, false));
            r.copyToRealmOrUpdate(note(5, "milk secret", "milk", false, true));
            r.copyToRealmOrUpdate(note(6, "Other", "tea", false, false));
            Note list = note(3, "List", "", false, false);
            ChecklistItem item = r.createObject(ChecklistItem.class, 1);
            item.updateText("oat Milk");
            RealmList<ChecklistItem> items = new RealmList<>();
            items.add(item);
            list.updateChecklistItems(items);
            list.updateLocked(true);
            r.copyToRealmOrUpdate(list);
        });
        realm.close();
        SearchNoteActivity search = Robolectric.buildActivity(SearchNoteActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search_note);
        RecyclerView rv = search.findViewById(R.id.listSearchNotes);

        field.setText("mIlK");
        assertEquals(Set.of(1L, 2L, 3L), shown(rv));
        field.setText("");
        assertEquals(0, rv.getAdapter().getItemCount());

        field.setText("OAT");
        assertEquals(Set.of(3L), shown(rv));
        tapFirst(rv);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(CheckListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3L, open.getLongExtra("position_id", -1));

        field.setText("grocer");
        tapFirst(rv);
        open = shadowOf(search).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("position_id", -1));
    }
}
