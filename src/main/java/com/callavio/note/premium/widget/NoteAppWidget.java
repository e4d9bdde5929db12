/*
 * Renders each home-screen note widget from values saved per widget id in the prefs_note
 * preferences and makes a tap open the note. onUpdate calls updateWidget for every id the system
 * passes; updateWidget reads the stored title, body, colours, note position and list flag, then
 * pushes a RemoteViews layout with a click intent. onDeleted clears the widget_id entry keyed by
 * each removed widget's stored position.
 */
package com.callavio.note.premium.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;

public class NoteAppWidget extends AppWidgetProvider {




    /**
     * Static, so it can be called without a provider instance. Every key carries the widget id as
     * a suffix, so widget 7 reads title_widget7, body_widget7 and so on; missing values fall back
     * to null text, colour 0 and position 0.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int widgetId) {
        //read the widget's note data
        SharedPreferences prefs = context
                .getSharedPreferences("prefs_note", Context.MODE_PRIVATE);
        String title = prefs.getString("title_widget"+widgetId, null);
        String body = prefs.getString("body_widget"+widgetId, null);
        int title_color = prefs.getInt("title_color_widget"+widgetId, 0);
        int background_color = prefs.getInt("background_color_widget"+widgetId, 0);

        long position_id = prefs.getLong("position_id"+widgetId, 0);
        boolean is_list_note = prefs.getBoolean("is_list_widget"+widgetId, false);
        Intent intent;
        // The stored list flag picks the checklist editor over the plain editor.
        if (is_list_note){
            intent = new Intent(context, CheckListActivity.class);
        }else{
            intent = new Intent(context, EditorActivity.class);
        }

        //pass data
        intent.putExtra("position_id", position_id);
        // is_edit_mode is always false here. The pending intent built next uses widgetId as its
        // request code, so each widget gets its own, and FLAG_CANCEL_CURRENT drops any earlier one
        // so the newest extras are used.
        intent.putExtra("is_edit_mode", false);

        // Create the pending intent that opens the note
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.note_app_widget);
        views.setTextViewText(R.id.tv_title_mwidget, title);
        views.setTextViewText(R.id.tv_body_widget, body);

        // setInt calls setBackgroundColor by name on the target view; a stored or default 0 is a
        // fully transparent colour.
        views.setInt(R.id.layout_title_widget, "setBackgroundColor", title_color);
        views.setInt(R.id.layout_body_widget, "setBackgroundColor", background_color);

        // The whole widget layout is the tap target.
        views.setOnClickPendingIntent(R.id.note_layout_widget, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        SharedPreferences prefs = context
                .getSharedPreferences("prefs_note", Context.MODE_PRIVATE);
        for (final int appWidgetId : appWidgetIds) {
            // The widget's stored note position names the key to clear; with no stored position
            // the default 0 is used and widget_id0 is removed.
            long pos_id = prefs.getLong("position_id" + appWidgetId, 0);
            SharedPreferences.Editor prefs2 = prefs.edit();
            prefs2.remove("widget_id" + pos_id);
            prefs2.apply();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int widgetId : appWidgetIds) {
            Log.d("NoteAppWidget", "onUpdate: "+widgetId);
            // Each id is refreshed on its own, from its own suffixed preference keys.
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

}
