/*
 * Seeds the Realm note store through MainScreenTest.store, launches MainActivity and reads back
 * the titles its note list renders. shownTitles builds the activity, forces a measure and layout
 * pass so the RecyclerView creates its rows, then collects each row's tv_title text in child
 * order. The second test first writes "pentanotes.realm" at schema version 0. After launch, the
 * test expects the app's default database to hold those same two rows in migrated form.
 */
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

// The app starts on its note database and shows the notes; an old file is migrated.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // Starts MainActivity from the launcher intent and reads the titles its list shows.
    private static List<String> shownTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.listNotes);
        // Exact width and at-most height give the list a concrete size; without measure and layout
        // the RecyclerView has no children and the result would be empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Rows that would fall below 1920 pixels are never created, so only the first screenful of
        // titles is returned.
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
        // Dates are 1000, 3000 and 2000; the 3000 note would sort first but is in the trash, so
        // the expected order is Newest (2000) then Oldest (1000).
        MainScreenTest.store(Realm.getDefaultInstance(), 1, "Oldest", "", 1000, false, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 2, "Trashed", "", 3000, true, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 3, "Newest", "", 2000, false, false);

        assertEquals(Arrays.asList("Newest", "Oldest"), shownTitles());
    }

    @Test
    public void schemaZeroFileIsMigratedOnStart() {
        // Same file name as the app's store but pinned to schema version 0, so the rows are
        // written in the old layout.
        RealmConfiguration version0 = new RealmConfiguration.Builder()
                .name("pentanotes.realm").schemaVersion(0).build();
        MainScreenTest.store(Realm.getInstance(version0), 1, "First", "", 1000, false, false);
        MainScreenTest.store(Realm.getInstance(version0), 2, "Second", "", 2000, false, false);
        // Marked in the stored rows; the version 0 migration must reset it.
        Realm old = Realm.getInstance(version0);
        old.executeTransaction(r -> {
            for (Note note : r.where(Note.class).findAll()) note.updateSynced(true);
        });
        // Releases this handle before MainActivity opens the file under its own configuration.
        old.close();

        // Second has date 2000 and First 1000, so newest-first order puts Second on top.
        assertEquals(Arrays.asList("Second", "First"), shownTitles());
        Realm realm = Realm.getDefaultInstance();
        List<Note> notes = realm.where(Note.class).findAll();
        assertEquals(2, notes.size());
        for (Note note : notes) assertFalse(note.isSyncedFlag());
        realm.close();
    }
}
