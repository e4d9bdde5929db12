/*
 * Searches stored notes as the user types and lists the matches. onCreate opens the Realm, builds
 * the list with an empty adapter, binds the search field and logs a screen-view event. Each text
 * change runs filterNotes, which queries notes outside the trash and not encrypted whose body,
 * checklist items or title contain the text. It then hands the live results to the adapter, which
 * is attached to the list only between onResume and onStop.
 */
package com.callavio.note.premium.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;

import app.model.Note;
import app.common.locale.support.util.LocaleHelper;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

@SuppressWarnings("deprecation")
public class SearchNoteActivity extends AppCompatActivity {

    private FirebaseAnalytics mAnalytics;
    private Realm realm;
    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {

        final EditText searchField = findViewById(R.id.et_search_note);
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 0 of getCompoundDrawables is the left drawable. A touch whose screen x
                // lies within its width closes the screen and consumes the event, and any other
                // touch passes on to the field.
                Drawable drawableLeft = searchField.getCompoundDrawables()[0];
                if (event.getRawX() <= drawableLeft.getBounds().width()) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke runs a fresh query.
                filterNotes(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void initViews() {
        realm = Realm.getDefaultInstance();
        recyclerView = findViewById(R.id.listSearchNotes);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts with no data, so the list stays empty until the first query.
        adapter = new SearchResultAdapter(this,null);
    }

    private void initAnalytics() {
        mAnalytics = FirebaseAnalytics.getInstance(this);
        logEvent("view_search_activity", "ViewSearchActivity");
    }

    private void filterNotes(CharSequence s){
        // Empty text clears the results rather than matching every note.
        if(s.length() <= 0) adapter.setResults(null);
        else {
            // Wildcards on both sides make like match the text anywhere in a field; for example,
            // typing Milk gives *milk*.
            String query = "*" + s.toString().toLowerCase() + "*";

            RealmQuery<Note> realmQuery = realm.where(Note.class);
            realmQuery.like( "body",query, Case.INSENSITIVE);
            // The trash and isEncrypted conditions are repeated in each of the three groups joined
            // by or(), which cover the body, the checklist item bodies and the title.
            realmQuery.equalTo("trash", false);
            realmQuery.equalTo("isEncrypted", false);
            realmQuery.or();

            realmQuery.like("lists.itemBody",query, Case.INSENSITIVE);
            realmQuery.equalTo("trash", false);
            realmQuery.equalTo("isEncrypted", false);
            realmQuery.or();

            realmQuery.like("title",query, Case.INSENSITIVE);
            realmQuery.equalTo("trash", false);
            realmQuery.equalTo("isEncrypted", false);

            RealmResults<Note> results = realmQuery.findAll();
            adapter.setResults(results);
        }
    }


    private void logEvent(String itemId, String name) {
        Bundle bundle = new Bundle();
        // The screen-view call logs the event ViewSearchActivity with btn_id set to
        // view_search_activity.
        bundle.putString("btn_id", itemId);
        mAnalytics.logEvent(name, bundle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_note);
        initViews();
        bindListeners();
        initAnalytics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter before closing the Realm that its results come from.
        recyclerView.setAdapter(null);
        realm.close();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reattaches each time the screen returns, since onStop removes it.
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStop(){
        super.onStop();
        recyclerView.setAdapter(null);
    }
}
