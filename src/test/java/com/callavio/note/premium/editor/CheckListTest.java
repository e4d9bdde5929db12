/*
 * Exercises the checklist screen end to end: adding items through its dialog, toggling, editing
 * and deleting them, opening links, saving on exit and refreshing a bound widget. open builds
 * CheckListActivity and stores the controller in screen, which every other helper reads, so open
 * must run first. add clicks the add icon and fills the dialog through NoteMenuTest.type. list
 * returns the ListView after a forced layout, and itemMenu opens one row's popup menu and fires an
 * entry. notes queries every stored note from the default Realm.
 */
package com.callavio.note.premium.editor;

import static org.junit.Assert.*;
import static com.callavio.note.premium.main.NoteMenuTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.callavio.note.premium.R;
import com.callavio.note.premium.main.*;
import com.callavio.note.premium.widget.NoteAppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import app.model.Note;
import io.realm.*;

// The checklist editor and its WidgetUpdater.
@RunWith(RobolectricTestRunner.class)
public class CheckListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CheckListActivity> screen;

    private void open(long id) {
        Intent intent = new Intent(app, CheckListActivity.class);
        // A negative id opens an empty new checklist; otherwise the extra names the stored note to
        // load.
        if (id >= 0) intent.putExtra("position_id", id);
        screen = Robolectric.buildActivity(CheckListActivity.class, intent).setup();
    }

    private void add(String... texts) {
        for (String text : texts) {
            screen.get().findViewById(R.id.imv_add_checklist).performClick();
            type(text, AlertDialog.BUTTON_POSITIVE);
        }
    }

    private ListView list() {
        // Without measuring and laying out, the ListView creates no child rows and getChildAt
        // returns null.
        return MainScreenTest.laid(screen.get().findViewById(R.id.listCheck));
    }

    private void itemMenu(int position, int id) {
        list().getChildAt(position).findViewById(R.id.imv_setting_item_checklist).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        // Menu actions may post work to the main looper; idling runs it before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RealmResults<Note> notes() {
        return Realm.getDefaultInstance().where(Note.class).findAll();
    }

    @Test
    public void addDialogAddsItemsAndLeavingSaves() {
        open(-1);
        screen.pause().stop().destroy();
        // A checklist closed with no items is not stored.
        assertEquals(0, notes().size());

        open(-1);
        add("milk");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.get().findViewById(R.id.imv_add_checklist).performClick();
        // The neutral button adds the item yet keeps the dialog open with a cleared field for the
        // next entry.
        AlertDialog dialog = type("eggs", AlertDialog.BUTTON_NEUTRAL);
        assertTrue(dialog.isShowing());
        assertEquals("", NoteMenuTest.field(dialog.getWindow().getDecorView()).getText().toString());
        // A blank entry adds nothing: the count below stays at two, milk and eggs.
        type("  ", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, list().getAdapter().getCount());
        // A rotation saves and shows the same checklist again.
        screen.recreate();
        assertEquals(2, list().getAdapter().getCount());
        screen.pause().stop().destroy();
        assertEquals(1, notes().size());
        Note saved = notes().get(0);
        // Stored checklists carry the locked flag, the same flag MainScreenTest.store sets when
        // item texts are given.
        assertTrue(saved.isLockedFlag());
        assertEquals("eggs", saved.getItemsList().get(1).getDisplayText());
    }

    @Test
    public void tapTogglesDoneAndItemMenuEditsAndDeletes() {
        open(-1);
        add("bread", "butter", "jam");
        ListView list = list();
        // Position 0 holds bread; a tap marks it done, which shows as the strike-through paint
        // flag.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_item_checklist);
        assertTrue((first.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        itemMenu(1, R.id.edit_item_checklist);
        type("honey", AlertDialog.BUTTON_POSITIVE);
        // After the edit, row 2 still holds jam, so deleting it leaves bread and honey.
        itemMenu(2, R.id.delete_item_checklist);
        screen.pause().stop().destroy();
        Note saved = notes().get(0);
        assertEquals(2, saved.getItemsList().size());
        assertTrue(saved.getItemsList().get(0).isDone());
        assertEquals("honey", saved.getItemsList().get(1).getDisplayText());

        // Tapping a done item clears it.
        open(saved.getCreatedTimeValue());
        list().performItemClick(list().getChildAt(0), 0, 0);
        screen.pause().stop().destroy();
        assertFalse(notes().get(0).getItemsList().get(0).isDone());
    }

    @Test
    public void openLinkStartsMailDialOrBrowser() {
        app.getSharedPreferences("PREFS_AUTO_LINK", 0).edit().putBoolean("isAutoLink", true).commit();
        open(-1);
        add("me@example.com", "5551234", "example.com");
        // One pair of expected action and data string per item, in the order added: the email item
        // should give a bare mailto: data string.
        String[] expected = {Intent.ACTION_SENDTO, "mailto:", Intent.ACTION_DIAL, "tel:5551234",
                Intent.ACTION_VIEW, "http://example.com"};
        for (int i = 0; i < 3; i++) {
            itemMenu(i, R.id.open_auto_link_item_checklist);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[2 * i], intent.getAction());
            assertEquals(expected[2 * i + 1], intent.getDataString());
        }
        // With no dialer installed the tap only tells so.
        shadowOf(app).checkActivities(true);
        itemMenu(1, R.id.open_auto_link_item_checklist);
        assertEquals(app.getString(R.string.toast_invalid_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boundWidgetShowsStruckItems() {
        open(-1);
        add("a", "b");
        screen.pause().stop().destroy();
        long id = notes().get(0).getCreatedTimeValue();
        open(id);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(screen.get()));
        int widgetId = widgets.createWidget(NoteAppWidget.class, R.layout.note_app_widget);
        // Binds the widget to the note under the key widget_id followed by the note's id, in
        // prefs_note.
        app.getSharedPreferences("prefs_note", 0).edit().putInt("widget_id" + id, widgetId).commit();
        // Tapping row 1 marks item b done before the save.
        list().performItemClick(list().getChildAt(1), 1, 0);
        screen.pause().stop().destroy();
        CharSequence body = ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tv_body_widget)).getText();
        assertEquals("\u2022 a\n\u2022 b", body.toString());
        StrikethroughSpan[] struck = ((Spanned) body).getSpans(0, body.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals(6, ((Spanned) body).getSpanStart(struck[0]));
    }
}
