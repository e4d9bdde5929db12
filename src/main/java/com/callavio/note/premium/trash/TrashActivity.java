/*
 * Shows the notes whose trash field is true, newest first, and lets the user empty that list from
 * the action bar. onCreate builds the toolbar, opens the default Realm while it prepares the list,
 * and logs an analytics event. onResume then queries the trashed notes and installs a fresh
 * TrashAdapter over the live results, so the Realm must already be open by then. The delete-all
 * menu action runs a write transaction on the same Realm, and onDestroy detaches the adapter
 * before closing that Realm.
 */
package com.callavio.note.premium.trash;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;

import app.common.locale.support.util.LocaleHelper;
import app.model.Note;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class TrashActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Replaced on every onResume; deleteAllNotes reads it, which works because menu actions come
     * after onResume has set it.
     */
    private TrashAdapter adapter;
    /**
     * Opened in setupRecyclerView and closed in onDestroy; the query in onResume and the
     * delete-all transaction both go through this one instance.
     */
    private Realm realm;
    private FirebaseAnalytics analytics;


    private final String TAG = "TrashActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper becomes the base, so resources loaded later, such
        // as the title and toast texts, come from it.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        Log.d(TAG, "attachBaseContext: starting");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: called");
        setContentView(R.layout.activity_trash);

        // Order matters: setupRecyclerView opens the Realm that the query in onResume relies on,
        // and it runs here in onCreate, before onResume.
        this.setupToolbar();
        this.setupRecyclerView();
        this.setupAnalytics();



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu_trash,menu);
        // Returning true makes the inflated trash menu, with its delete-all item, appear.
        return true;
    }




    private void setupAnalytics() {

        this.analytics = FirebaseAnalytics.getInstance(this);


        // Logs an event named ViewTrashActivity, with btn_id set to view_trash_activity, each time
        // the activity is created.
        logEvent("view_trash_activity", "ViewTrashActivity");

    }

    private void setupRecyclerView() {
        //init the realm db
        this.realm = Realm.getDefaultInstance();

        this.recyclerView = findViewById(R.id.listTrashNotes);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(this));
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.label_trash));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigate_back_light);

        // Only below Android M: greys the navigation bar and ORs the translucent-status flag into
        // the existing window flags, so the other flags stay set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setNavigationBarColor(getResources()
                    .getColor(R.color.colorGrey));
            Window window = getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();

            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attrs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter first lets the Realm adapter drop the change listener it holds on
        // the results before the Realm those results belong to is closed.
        recyclerView.setAdapter(null);
        realm.close();
        Log.d(TAG, "onDestroy: realm closed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item id is reported as handled by returning true, including ids that match neither
        // branch.
        if(item.getItemId() == R.id.menu_delete_all_note){
            deleteAllNotes();
        }
        else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void deleteAllNotes() {
        // executeTransaction commits when execute returns and cancels the write if it throws, so
        // the deletion is all or nothing.
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                RealmQuery<Note> query =_realm.where(Note.class);
                query.sort("date", Sort.DESCENDING);
                // Only the trash filter limits what is deleted; the sort does not change which
                // notes match.
                query.equalTo("trash", true);
                RealmResults<Note> result = query.findAll();
                // With zero matches nothing is deleted and the no-notes toast is shown instead of
                // the removal toast.
                if(result.size()>0){
                    // The adapter was built over auto-updating results of the same filter, so once
                    // this write commits, its list becomes empty.
                    result.deleteAllFromRealm();
                    adapter.notifyDataSetChanged();
                    Log.d(TAG, "execute: Deleted all notes in trash from realm");
                    Toast.makeText(TrashActivity.this,getResources()
                                    .getString(R.string.toast_remove_all_note_trash),
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(TrashActivity.this,getResources()
                                    .getString(R.string.toast_no_notes_trash),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void logEvent(String id,String name) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", id);
        // Sends an analytics event with the given name, carrying id under the key btn_id.
        analytics.logEvent(name,bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: called");
        // The list is rebuilt on every resume, including on first start right after onCreate.
        listTrashNotes();
    }

    private void listTrashNotes() {

        Log.d(TAG, "listTrashNotes: called");
        //query the note object from realm
        RealmQuery<Note> query = realm.where(Note.class);

        //newest first, only notes in the trash
        query.sort("date", Sort.DESCENDING);
        query.equalTo("trash", true);

        RealmResults<Note> result = query.findAll();

        // A new adapter is built each time, and setAdapter replaces the one set on the previous
        // resume.
        adapter = new TrashAdapter(this, result, this.realm);
        recyclerView.setAdapter(adapter);
        Log.d(TAG, "setListNotes: setup list notes successfully");

    }

}
