package com.callavio.note.premium.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.Note;
import io.realm.Realm;
import io.realm.RealmConfiguration;

// Jobs 1 and 2: the app starts on its note database and shows the notes; an old file is migrated.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Note note(long id, String title, long date, boolean trash) {
        Note note = new Note();
        note.updateCreatedTime(id);
        note.updateTitle(title);
        note.updateBody("body of " + title);
        note.updateModifiedTime(date);
        note.updatePinned(trash);
        // Marked in the stored rows; the version 0 migration must reset it.
        note.updateSynced(true);
        return note;
    }

    private static void store(Realm realm, Note... notes) {
        realm.executeTransaction(r -> {
            for (Note note : notes) r.copyToRealmOrUpdate(note);
        });
        realm.close();
    }

    // Starts MainActivity from the launcher intent and reads the titles its list shows.
    private static List<String> shownTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.listNotes);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void mainShowsNotesNotInTrashNewestFirst() {
        store(Realm.getDefaultInstance(), note(1, "Oldest", 1000, false),
                note(2, "Trashed", 3000, true), note(3, "Newest", 2000, false));

        assertEquals(Arrays.asList("Newest", "Oldest"), shownTitles());
    }

    @Test
    public void schemaZeroFileIsMigratedOnStart() {
        RealmConfiguration version0 = new RealmConfiguration.Builder()
                .name("pentanotes.realm").schemaVersion(0).build();
        store(Realm.getInstance(version0), note(1, "First", 1000, false), note(2, "Second", 2000, false));

        assertEquals(Arrays.asList("Second", "First"), shownTitles());
        Realm realm = Realm.getDefaultInstance();
        List<Note> notes = realm.where(Note.class).findAll();
        assertEquals(2, notes.size());
        for (Note note : notes) assertFalse(note.isSyncedFlag());
        realm.close();
    }
}
