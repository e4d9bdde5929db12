/*
 * Drives the note widget through Robolectric. A configure activity is started for a widget id and
 * a note is picked from its list; the test then checks the prefs links, the drawn remote views and
 * the activity result. The provider's onUpdate redraws from those prefs, the editor pushes an
 * edited body to the widget and prefs as it closes, and onDeleted drops the note's link to the
 * widget. The second test writes the prefs by hand for two widgets, so only the provider is
 * exercised. Both tests share the "prefs_note" file and the application's widget manager through
 * the fields below.
 */
package com.callavio.note.premium.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;
import com.callavio.note.premium.main.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.model.Note;
import io.realm.Realm;

// The configure screen binds a note to a widget; the provider redraws widgets from
// prefs; the editor refreshes the widget of its note; deleting a widget unlinks its note.
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The prefs file the widget code reads and writes; the tests read and write its keys directly,
     * each suffixed with a widget or note id.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("prefs_note", 0);
    /**
     * Shadow of the application's AppWidgetManager: it hands out widget ids and returns the last
     * view pushed for each.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Reads a TextView's text out of a widget view that getViewFor inflated.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the view's background is a plain ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int background(View widget, int id) {
        return ((ColorDrawable) widget.findViewById(id).getBackground()).getColor();
    }

    // The first widget bound to the first note: both ids are the same, and each direction keeps its own key.
    @Test
    public void noteWithTheWidgetsIdStaysLinked() {
        // Both arrays are indexed alike: a note coloured colors[3] is expected to draw its title
        // bar in titleColors[3].
        int[] colors = app.getResources().getIntArray(R.array.arr_color_apply);
        int[] titleColors = app.getResources().getIntArray(R.array.arr_background);
        int widgetId = widgets.createWidget(NoteAppWidget.class, R.layout.note_app_widget);
        // Three notes get ids widgetId to widgetId+2, and only widgetId+1 is stored with true for
        // the boolean. The configure list below shows 2 of the 3, with widgetId+2 first.
        for (long id = widgetId; id <= widgetId + 2; id++) {
            MainScreenTest.store(Realm.getDefaultInstance(), id, "title" + id, "body" + id, id, id == widgetId + 1, false);
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (Note note : r.where(Note.class).findAll()) note.updateColor(colors[3]);
        });
        realm.close();
        Intent start = new Intent(app, NoteConfigureWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        NoteConfigureWidget configure = Robolectric.buildActivity(NoteConfigureWidget.class, start).setup().get();
        RecyclerView rv = MainScreenTest.laid(configure.findViewById(R.id.listNotesWidget));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(widgetId + 2, rv.getAdapter().getItemId(0));
        // Position 1 is note widgetId, so the widget id and the note id coincide.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(widgetId, prefs.getLong("position_id" + widgetId, 0));
        assertEquals(widgetId, prefs.getInt("widget_id" + widgetId, 0));
        View widget = widgets.getViewFor(widgetId);
        assertEquals("title" + widgetId, text(widget, R.id.tv_title_mwidget));
        assertEquals(titleColors[3], background(widget, R.id.layout_title_widget));
        assertEquals(colors[3], background(widget, R.id.layout_body_widget));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(configure.isFinishing());

        // onUpdate draws from prefs, so this body must have been saved under the widget's keys by
        // the click above.
        new NoteAppWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {widgetId});
        assertEquals("body" + widgetId, text(widgets.getViewFor(widgetId), R.id.tv_body_widget));

        // The cast makes the extra a long, the type the note ids are stored as in prefs.
        Intent edit = new Intent(app, EditorActivity.class).putExtra("position_id", (long) widgetId)
                .putExtra("is_edit_mode", true);
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, edit).setup();
        // Robolectric gives the editor's context a widget manager of its own; on a device it is the one service.
        ShadowAppWidgetManager editorWidgets = shadowOf(AppWidgetManager.getInstance(editor.get()));
        // Binding the id gives the editor's manager a widget to hold the view it pushes, which
        // getViewFor reads below.
        editorWidgets.addBoundWidget(widgetId, new AppWidgetProviderInfo());
        ((EditText) editor.get().findViewById(R.id.etBody)).setText("new body");
        // The widget and prefs are only checked after the full pause, stop and destroy run, when
        // the editor has closed.
        editor.pause().stop().destroy();
        assertEquals("new body", text(editorWidgets.getViewFor(widgetId), R.id.tv_body_widget));
        assertEquals("new body", prefs.getString("body_widget" + widgetId, null));

        // Note widgetId is linked to this widget, so its widget_id key is removed.
        new NoteAppWidget().onDeleted(app, new int[] {widgetId});
        assertFalse(prefs.contains("widget_id" + widgetId));

        // Started without EXTRA_APPWIDGET_ID, the configure screen cancels and finishes at once.
        NoteConfigureWidget none = Robolectric.buildActivity(NoteConfigureWidget.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void providerOpensChecklistAndDeleteUnlinksOnlyItsNote() {
        int[] ids = widgets.createWidgets(NoteAppWidget.class, R.layout.note_app_widget, 2);
        SharedPreferences.Editor edit = prefs.edit();
        // Links widget ids[i] to note 20+i in both directions, with its own title, body and ARGB
        // body colour; ids[1] gets 0xFF000011.
        for (int i = 0; i < 2; i++) {
            edit.putString("title_widget" + ids[i], "title" + i).putString("body_widget" + ids[i], "body" + i)
                    .putInt("background_color_widget" + ids[i], 0xFF000010 + i)
                    .putLong("position_id" + ids[i], 20 + i).putInt("widget_id" + (20 + i), ids[i]);
        }
        // commit writes synchronously, so onUpdate sees every key; ids[1] is marked as the
        // checklist widget.
        edit.putBoolean("is_list_widget" + ids[1], true).commit();

        new NoteAppWidget().onUpdate(app, AppWidgetManager.getInstance(app), ids);
        View widget = widgets.getViewFor(ids[1]);
        assertEquals("title1", text(widget, R.id.tv_title_mwidget));
        assertEquals(0xFF000011, background(widget, R.id.layout_body_widget));
        // FLAG_NO_CREATE returns only a PendingIntent the provider already made with request code
        // ids[1] and an intent matching CheckListActivity, extras ignored; otherwise it returns
        // null.
        PendingIntent open = PendingIntent.getActivity(app, ids[1], new Intent(app, CheckListActivity.class),
                PendingIntent.FLAG_NO_CREATE);
        assertEquals(21L, shadowOf(open).getSavedIntent().getLongExtra("position_id", 0));

        // Only note 20's key goes; note 21 stays linked to widget ids[1].
        new NoteAppWidget().onDeleted(app, new int[] {ids[0]});
        assertFalse(prefs.contains("widget_id20"));
        assertTrue(prefs.contains("widget_id21"));
    }
}
