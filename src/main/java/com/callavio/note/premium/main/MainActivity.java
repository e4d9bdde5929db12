/*
 * Shows the live list of notes and opens every other screen: the drawer menu, the create dialog,
 * search, QR scanning and the floating bubble. onCreate builds the views, drawer and analytics,
 * then stops any running bubble. The Realm opened in setupViews feeds a query of non-trashed
 * notes, newest first, to one NoteListAdapter. That adapter is attached in onResume and detached
 * in onStop and onDestroy, and the Realm is closed on destroy. One click listener and one grid
 * item listener route actions by view id and grid position, and most actions log a Firebase
 * Analytics event.
 */
package com.callavio.note.premium.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;
import com.callavio.note.premium.backup.BackupSignIn;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;
import com.callavio.note.premium.qrcode.QRCodeActivity;
import com.callavio.note.premium.search.SearchNoteActivity;
import com.callavio.note.premium.settings.BugReportActivity;
import com.callavio.note.premium.settings.SettingsActivity;
import com.callavio.note.premium.trash.TrashActivity;

import app.bubble.OverlayPermission;
import app.bubble.BubbleService;
import app.common.locale.support.util.LocaleHelper;
import app.model.Note;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Opened in setupViews and closed in onDestroy; the adapter's results can be read only while
     * it is open.
     */
    private Realm realm;
    private DrawerLayout drawerLayout;
    /**
     * Language preference store: read when settings returns and wiped entirely by
     * clearLanguagePrefs.
     */
    private SharedPreferences prefs;
    /**
     * The create dialog from the latest openDialog call; onItemClick dismisses it, and it is set
     * before the grid can receive a click.
     */
    private AlertDialog dialog;
    /**
     * Set in initAnalytics; logEvent and onItemClick dereference it, so it must be assigned before
     * either runs.
     */
    private FirebaseAnalytics analytics;
    /**
     * Built once in setupViews and reattached on each onResume.
     */
    private NoteListAdapter notesAdapter;
    private RecyclerView notesList;

    /**
     * Requests overlay permission, starts the bubble service and finishes this activity, so the
     * bubble takes the place of the main screen.
     */
    private void startFloatingBubble() {
        OverlayPermission.requestOverlayPermission(MainActivity.this);
        Intent intent = new Intent(getApplicationContext(), FloatingWidgetNote.class);
        startService(intent);
        finish();
    }

    /**
     * Sends a stop only when BubbleService reports that it is running; onCreate calls this, so
     * reopening the main screen ends the bubble.
     */
    private void stopFloatingBubble() {
        if (BubbleService.isRunning()) {
            Intent intent = new Intent(getApplicationContext(), FloatingWidgetNote.class);
            stopService(intent);
        }
    }

    /**
     * clear removes every key in this store, including isChangedLanguage, so the restart in
     * onActivityResult happens once per language change.
     */
    private void clearLanguagePrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        Log.d("MainActivity", "clearPrefsLanguage: cleared prefs languages successfully");
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Below API 23 the navigation bar is tinted grey and the status bar made translucent;
        // newer versions leave the window unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorGrey));
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The flag is ORed into the current attributes so the other window flags stay set.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(layoutParams);
        }
    }

    private void setupViews() {
        // prefs is assigned here because onActivityResult and clearLanguagePrefs read it later.
        prefs = getSharedPreferences("PREFS_LANGUAGE", MODE_PRIVATE);

        ImageView addNote = findViewById(R.id.imv_add_note);
        ImageView home = findViewById(R.id.imv_home);
        ImageView qrCode = findViewById(R.id.imv_scan_qrcode);
        CardView search = findViewById(R.id.cardview_search_note);
        FloatingActionButton createNote = findViewById(R.id.fab);
        NestedScrollView nestedByDateList = findViewById(R.id.nestedListView);
        notesList = findViewById(R.id.listNotes);

        notesList.setHasFixedSize(false);
        notesList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        notesList.setLayoutManager(new LinearLayoutManager(this));

        addNote.setOnClickListener(this);
        home.setOnClickListener(this);
        qrCode.setOnClickListener(this);
        search.setOnClickListener(this);
        createNote.setOnClickListener(this);

        // The Realm has to be open before the query is built. findAll returns live results that
        // update as notes change for as long as this instance stays open.
        realm = Realm.getDefaultInstance();
        RealmQuery<Note> query = realm.where(Note.class);
        // The sort applies to the final results, so setting it before the trash filter still gives
        // non-trashed notes, newest first.
        query.sort("date", Sort.DESCENDING);
        query.equalTo("trash", false);
        notesAdapter = new NoteListAdapter(MainActivity.this, query.findAll(), realm);

        // Hides the create button on a downward scroll and shows it on an upward one. Example:
        // scrollY 120 after 80 hides a visible button. Equal values change nothing.
        nestedByDateList.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    // The visibility checks skip redundant hide or show calls on every scroll
                    // step.
                    if (createNote.getVisibility() == View.VISIBLE)
                        createNote.hide();
                } else if (scrollY < oldScrollY) {
                    if (createNote.getVisibility() != View.VISIBLE)
                        createNote.show();
                }
            }
        });
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
        // Logged only after getInstance, since logEvent dereferences analytics.
        logEvent("view_main_activity", "ViewMainActivity");
    }

    private void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.custom_grid_dialog, null);
        builder.setView(layout);
        GridView menuGrid = layout.findViewById(R.id.grid_menu);
        // The titles come from a string array that needs at least two entries, one for each icon
        // the adapter shows.
        menuGrid.setAdapter(new DialogMenuAdapter(getApplicationContext(), getResources().getStringArray(R.array.title_dialog)));
        menuGrid.setOnItemClickListener(this);
        dialog = builder.create();
        // A transparent window background lets the custom layout's own shape show through; the
        // animation style applies when the dialog enters and exits.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    private void openQRCode() {
        Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = new Intent(getApplicationContext(), SearchNoteActivity.class);
        startActivity(intent);
    }

    /**
     * Logs an event named btnName with id as its btn_id parameter; for example, the floating
     * button logs HitBubbleNote with btn_id hit_bubble_note.
     */
    private void logEvent(String id, String btnName) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", id);
        analytics.logEvent(btnName, bundle);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity reads any resources, so all resource lookups
        // go through LocaleHelper's context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        Log.d("MainActivity", "attachBaseContext: starting");
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        String actionId;
        String actionName;

        // Each handled item opens its screen and sets the event names. Unknown ids return early
        // and log nothing.
        switch (item.getItemId()) {
            case R.id.nav_comunity:
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_blog)));
                startActivity(openBrowser);
                actionId = "community_menu";
                actionName = "CommunitySettingNav";
                break;

            case R.id.nav_trash:
                Intent openTrash = new Intent(getApplicationContext(), TrashActivity.class);
                startActivity(openTrash);
                actionId = "trash_menu";
                actionName = "TrashSettingNav";
                break;

            case R.id.nav_feedback:
                Intent openFeedbackScreen = new Intent(getApplicationContext(), BugReportActivity.class);
                startActivity(openFeedbackScreen);
                actionId = "feedback_menu";
                actionName = "FeedbackSettingNav";
                break;

            case R.id.nav_settings:
                Intent setting = new Intent(getApplicationContext(), SettingsActivity.class);
                // Request code 1000 makes onActivityResult check for a language change when
                // settings closes.
                startActivityForResult(setting, 1000);
                actionId = "setting_menu";
                actionName = "MainSettingNav";
                break;

            case R.id.nav_backup:
                Intent openBackupScreen = new Intent(getApplicationContext(), BackupSignIn.class);
                startActivity(openBackupScreen);
                actionId = "backup_menu";
                actionName = "BackupSettingNav";
                break;

            // Returning true still marks the item as selected, even though nothing was opened.
            default:
                return true;
        }

        logEvent(actionId, actionName);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings result is handled; resultCode is ignored, and the stored flag alone
        // decides.
        if (requestCode == 1000) {
            if (prefs.getBoolean("isChangedLanguage", false)) {
                // Prefs are cleared before the restart so that the new instance does not restart
                // again. finish then startActivity rebuilds the screen through attachBaseContext.
                clearLanguagePrefs();
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "onBackPressed: finished");
        // Back closes an open drawer first and leaves the activity only when the drawer is shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes each click by view id; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imv_add_note) {
            openDialog();
            logEvent("create_note_popup", "CreateNotePopUp");
        } else if (v.getId() == R.id.imv_home) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.cardview_search_note) {
            openSearch();
        } else if (v.getId() == R.id.fab) {
            logEvent("hit_bubble_note", "HitBubbleNote");
            // startFloatingBubble finishes this activity, so the event is logged before it is
            // called.
            startFloatingBubble();
        } else if (v.getId() == R.id.imv_scan_qrcode) {
            logEvent("scan_qrcode", "HitScanQRCode");
            openQRCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "onCreate: starting");
        setContentView(R.layout.activity_main);
        // setupViews opens the Realm and builds the adapter that onResume attaches, so it must run
        // here.
        setupViews();
        setupDrawer();
        initAnalytics();
        // Coming back to the main screen stops any bubble that startFloatingBubble left running.
        stopFloatingBubble();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list drops the adapter before the Realm closes, so no row is bound from a closed
        // instance.
        notesList.setAdapter(null);
        realm.close();
        Log.d("MainActivity", "onDestroy: realm closed");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow DialogMenuAdapter's icon order: 0 is a text note and 1 a checklist; any
        // other position does nothing.
        switch (position) {
            case 0:
                Intent createNote = new Intent(getApplicationContext(), EditorActivity.class);
                startActivity(createNote);
                dialog.dismiss();
                analytics.setUserProperty("create_text", "CreateText");
                break;

            case 1:
                Intent createCheck = new Intent(getApplicationContext(), CheckListActivity.class);
                startActivity(createCheck);
                dialog.dismiss();
                analytics.setUserProperty("create_checklist", "CreateCheckList");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the detach in onStop; the same adapter and its live results are reused each
        // time.
        notesList.setAdapter(notesAdapter);
        Log.d("MainActivity", "setListNotes: setup list notes successfully");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainActivity", "onStop: starting");
        // Detached while the screen is hidden; onResume attaches it again.
        notesList.setAdapter(null);
    }
}
