/*
 * Runs a floating bubble that shows the user's notes over other apps. getConfig builds a bubble
 * whose expanded view holds a note list, a text-note pane and a checklist pane. NoteAdapter
 * switches to a pane when a note is tapped, the back button restores the list, and the new-note
 * button opens the editor. One Realm instance, held for the service's lifetime, backs both the
 * list query and the checklist adapter. onDestroy closes that instance once the base service has
 * shut down.
 */
package com.callavio.note.premium.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListAdapter;
import com.callavio.note.premium.editor.EditorActivity;

import app.bubble.BubbleConfig;
import app.bubble.BubbleService;
import app.bubble.NoteAdapter;
import app.model.ChecklistItem;
import app.model.Note;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

public class FloatingWidgetNote extends BubbleService {

    // Opened with the service, before getConfig runs, and closed in onDestroy.
    private final Realm realm = Realm.getDefaultInstance();

    /**
     * Returns the bubble's icons, size, colours and expanded view in one BubbleConfig. Every
     * widget comes from a single inflated layout, so the listeners capture its child views as
     * final locals.
     */
    @Override
    protected BubbleConfig getConfig() {
        // The application context is used for drawables, adapters and the editor intent, since a
        // service has no activity of its own.
        Context context = getApplicationContext();

        BubbleConfig.BubbleConfigBuilder builder = new BubbleConfig.BubbleConfigBuilder();
        builder.setIcon(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        builder.setCloseIcon(ContextCompat.getDrawable(context, R.drawable.close_bubble));
        builder.setWidth(64);
        // A null root means the root layout parameters from the XML are not applied at inflation;
        // the view is handed to the builder further down.
        View view = getInflater().inflate(R.layout.floating_widget_note, null);
        final LinearLayout listLayout = view.findViewById(R.id.layout_list_bubble);
        final LinearLayout editLayout = view.findViewById(R.id.layout_edit_bubble);
        final LinearLayout checklistLayout = view.findViewById(R.id.layout_checklist_bubble);
        final LinearLayout headerLayout = view.findViewById(R.id.layout_header_bubble);
        final ImageView backButton = view.findViewById(R.id.imv_back_bubble);
        final ImageView newNoteButton = view.findViewById(R.id.imv_new_note_bubble);
        // The note list, newest first without the trash. NoteAdapter fills items for the checklist
        // that a tap opens, and the checklist adapter shows them read-only.
        RealmList<ChecklistItem> items = new RealmList<>();
        ((RecyclerView) view.findViewById(R.id.list_notes_bubble)).setAdapter(new NoteAdapter(context,
                realm.where(Note.class).equalTo("trash", false).sort("date", Sort.DESCENDING).findAll(),
                backButton, view.findViewById(R.id.et_note_bubble), listLayout, editLayout, checklistLayout,
                items, new CheckListAdapter(context, items, realm, true),
                view.findViewById(R.id.list_checklist_bubble), headerLayout, newNoteButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes NoteAdapter's tap: the note and its header colour go, the list comes back.
                editLayout.setVisibility(View.GONE);
                checklistLayout.setVisibility(View.GONE);
                headerLayout.setBackground(null);
                backButton.setVisibility(View.GONE);
                newNoteButton.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
        newNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras, so the editor opens a new note. It stops the bubble as it opens.
                startActivity(new Intent(context, EditorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        builder.setView(view);
        builder.setHeight(72);
        builder.setPadding(4);
        builder.setAlpha(0.5F);
        builder.setMargin(25);
        builder.setClosable(true);
        // parseColor reads #RRGGBB hex, and both colours are fixed literals, so parsing cannot
        // throw here.
        builder.setBackgroundColor(Color.parseColor("#fffde7"));
        builder.setIconColor(Color.parseColor("#ffc400"));
        builder.setGravity(Gravity.END);
        return builder.build();
    }

    @Override
    public void onDestroy() {
        // The Realm is closed after the base class shuts down, so it stays open while that
        // teardown runs.
        super.onDestroy();
        realm.close();
    }
}
