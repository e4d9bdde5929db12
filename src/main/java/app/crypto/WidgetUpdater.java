/*
 * Pushes a note's title, body and colours to the home-screen widget bound to that note, and saves
 * them in the prefs_note SharedPreferences under keys ending in the widget id. updateWidget finds
 * the widget id and builds a RemoteViews for it. getBackgroundColor chooses the title bar colour,
 * and the body ranges listed in span_marks are struck through.
 */
package app.crypto;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.widget.RemoteViews;

import com.callavio.note.premium.R;

import java.util.List;

public class WidgetUpdater {

    private int getBackgroundColor(Context context, int color){
        // The two arrays are read as parallel: the position of color in arr_color_apply picks the
        // colour at the same position in arr_background. If color is not listed, the first
        // background colour is used, so arr_background needs that first entry and one entry for
        // each option.
        int all_background_colors[] = context.getResources().getIntArray(R.array.arr_background);
        int color_options[] = context.getResources().getIntArray(R.array.arr_color_apply);
        int bg_color_apply = all_background_colors[0];
        for (int i = 0 ; i < color_options.length; i++){
            if (color == color_options[i]){
                bg_color_apply = all_background_colors[i];
                break;
            }
        }
        return bg_color_apply;
    }
    public void updateWidget(Context context, long noteTime, String noteTitle, String noteBody, int background_color, List<Integer> span_marks) {
        SharedPreferences prefs_note = context.getSharedPreferences("prefs_note"
                , Context.MODE_PRIVATE);
        if (prefs_note != null) {
            // 0 is the default when no widget id was stored for this note, and then nothing is
            // updated.
            int widgetID = prefs_note.getInt("widget_id" + noteTime, 0);
            if (widgetID != 0) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.note_app_widget);
                remoteViews.setTextViewText(R.id.tv_title_mwidget, noteTitle);
                int bg_color_apply = getBackgroundColor(context, background_color);
                remoteViews.setInt(R.id.layout_title_widget, "setBackgroundColor", bg_color_apply);
                remoteViews.setInt(R.id.layout_body_widget, "setBackgroundColor", background_color);

                if (span_marks != null){
                    SpannableStringBuilder strBuilder = new SpannableStringBuilder(noteBody);
                    int i = 0 , j = 0;
                    // span_marks holds start and end offsets in pairs, so [0, 4, 10, 15] strikes
                    // 0..4 and 10..15; a last value without a partner is dropped by the halving.
                    while (i < span_marks.size()/2){
                        strBuilder.setSpan(new StrikethroughSpan(), span_marks.get(j), span_marks.get(j+1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        j += 2;i++;
                    }
                    remoteViews.setTextViewText(R.id.tv_body_widget, strBuilder);
                }else{
                    remoteViews.setTextViewText(R.id.tv_body_widget, noteBody);
                }


                AppWidgetManager.getInstance(context).updateAppWidget(widgetID, remoteViews);
                SharedPreferences.Editor preferencesEditor = prefs_note.edit();
                // The saved body is the plain string, so the strikethrough spans are not kept in
                // the preferences.
                preferencesEditor.putString("title_widget" + widgetID, noteTitle);
                preferencesEditor.putString("body_widget" + widgetID, noteBody);
                preferencesEditor.putInt("title_color_widget" + widgetID, bg_color_apply);
                preferencesEditor.putInt("background_color_widget" + widgetID, background_color);
                preferencesEditor.apply();
            }
        }
    }

}
