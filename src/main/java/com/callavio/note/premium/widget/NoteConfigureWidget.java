/*
 * Serves as the configuration screen for a new note widget: it reads the widget id from the
 * launching intent, lists the notes not in the trash newest first, and hands both to
 * NoteListAdapter. The activity result is set to canceled first, and nothing in this class sets
 * another result. The default Realm is opened in setupRecyclerView and closed in onDestroy after
 * the adapter is detached.
 */
package com.callavio.note.premium.widget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;
import com.callavio.note.premium.main.NoteListAdapter;

import app.model.Note;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Note app widget configuration
 */
public class NoteConfigureWidget extends AppCompatActivity {


    private RecyclerView recyclerView;
    private Realm realm;
    private FirebaseAnalytics analytics;
    /**
     * Starts at 0, the same value as AppWidgetManager.INVALID_APPWIDGET_ID, so an intent with no
     * extras is treated as invalid.
     */
    private int widgetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The canceled result is set before anything can finish the activity, so an early exit
        // reports cancellation to the widget host, which then does not keep the new widget.
        Log.d("NoteConfigureWidget", "onCreate: started");
        //result stays canceled unless a note is picked
        setResult(RESULT_CANCELED);

        //config dialogue window
        setupWindow();

        setContentView(R.layout.activity_configure_widget);

        //get widget id from intent
        readWidgetId();
        // finish() inside readWidgetId does not stop onCreate, so setup still runs; the activity
        // then goes straight to onDestroy, which needs realm and recyclerView already set.
        this.setupRecyclerView();

        this.setupAnalytics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("NoteConfigureWidget", "onDestroy: started");
        recyclerView.setAdapter(null);
        // This runs even when readWidgetId finished early, because onCreate still opened the
        // Realm.
        realm.close();
    }

    private void setupWindow() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The window fills the screen and an outside tap cannot dismiss it.
        setFinishOnTouchOutside(false);
    }

    private void readWidgetId() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            this.widgetId = mExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Missing extras or a missing id both leave the invalid value, so the activity finishes.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        Log.d("NoteConfigureWidget", "getWidgetId: "+ widgetId);
    }


    private void setupRecyclerView() {
        //init the realm db
        this.realm = Realm.getDefaultInstance();

        this.recyclerView = findViewById(R.id.listNotesWidget);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(this));
    }

    private void setupAnalytics() {

        this.analytics = FirebaseAnalytics.getInstance(this);

        logEvent("view_widget_activity", "ViewNoteWidgetActivity");

    }

    private void logEvent(String id,String name) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", id);
        // The event name is the given name, with id carried under btn_id.
        analytics.logEvent(name,bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("NoteConfigureWidget", "onResume: started");
        // Notes are reloaded on each resume, and a new adapter replaces the previous one.
        loadNotes();
    }

    private void loadNotes() {
        RealmQuery<Note> query = this.realm.where(Note.class);
        //newest first, only notes not in the trash
        query.sort("date", Sort.DESCENDING);
        query.equalTo("trash", false);

        RealmResults<Note> result = query.findAll();

        // The true flag and the widget id read in onCreate go straight to NoteListAdapter; this
        // class does not use them again.
        NoteListAdapter adapter = new NoteListAdapter(this,result,this.realm,true, this.widgetId);
        recyclerView.setAdapter(adapter);



    }
}
