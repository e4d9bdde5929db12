package com.callavio.note.premium.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.model.Note;
import io.realm.Realm;

// Job 18: the configure screen binds a note to a widget; the provider redraws widgets from prefs; deleting unlinks.
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs_note", 0);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int background(View widget, int id) {
        return ((ColorDrawable) widget.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void configureBindsNote() {
        int[] colors = app.getResources().getIntArray(R.array.arr_color_apply);
        int[] titleColors = app.getResources().getIntArray(R.array.arr_background);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (int id = 5; id <= 7; id++) {
                Note n = new Note();
                n.updateCreatedTime(id);
                n.updateTitle("title" + id);
                n.updateBody("body" + id);
                n.updateModifiedTime(id);
                n.updateColor(colors[3]);
                n.updatePinned(id == 6);
                r.copyToRealmOrUpdate(n);
            }
        });
        realm.close();
        int widgetId = widgets.createWidget(NoteAppWidget.class, R.layout.note_app_widget);
        Intent start = new Intent(app, NoteConfigureWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        NoteConfigureWidget configure = Robolectric.buildActivity(NoteConfigureWidget.class, start).setup().get();
        RecyclerView rv = configure.findViewById(R.id.listNotesWidget);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(7, rv.getAdapter().getItemId(0));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(5L, prefs.getLong("position_id" + widgetId, 0));
        assertEquals(widgetId, prefs.getInt("position_id5", 0));
        View widget = widgets.getViewFor(widgetId);
        assertEquals("title5", text(widget, R.id.tv_title_mwidget));
        assertEquals("body5", text(widget, R.id.tv_body_widget));
        assertEquals(titleColors[3], background(widget, R.id.layout_title_widget));
        assertEquals(colors[3], background(widget, R.id.layout_body_widget));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(configure.isFinishing());

        NoteConfigureWidget none = Robolectric.buildActivity(NoteConfigureWidget.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void providerRedrawsAndDeleteUnlinks() {
        int[] ids = widgets.createWidgets(NoteAppWidget.class, R.layout.note_app_widget, 2);
        SharedPreferences.Editor edit = prefs.edit();
        for (int i = 0; i < 2; i++) {
            edit.putString("title_widget" + ids[i], "title" + i).putString("body_widget" + ids[i], "body" + i)
                    .putInt("background_color_widget" + ids[i], 0xFF000010 + i)
                    .putLong("position_id" + ids[i], 20 + i).putInt("position_id" + (20 + i), ids[i]);
        }
        edit.putBoolean("is_list_widget" + ids[1], true).commit();

        new NoteAppWidget().onUpdate(app, AppWidgetManager.getInstance(app), ids);
        for (int i = 0; i < 2; i++) {
            View widget = widgets.getViewFor(ids[i]);
            assertEquals("title" + i, text(widget, R.id.tv_title_mwidget));
            assertEquals("body" + i, text(widget, R.id.tv_body_widget));
            assertEquals(0xFF000010 + i, background(widget, R.id.layout_body_widget));
        }
        PendingIntent open = PendingIntent.getActivity(app, ids[1], new Intent(app, CheckListActivity.class),
                PendingIntent.FLAG_NO_CREATE);
        assertEquals(21L, shadowOf(open).getSavedIntent().getLongExtra("position_id", 0));

        new NoteAppWidget().onDeleted(app, new int[] {ids[0]});
        assertFalse(prefs.contains("position_id20"));
        assertTrue(prefs.contains("position_id21"));
    }
}
