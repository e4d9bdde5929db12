/*
 * Opens one note for viewing or editing, then writes it to Realm when the screen is destroyed.
 * onCreate reads the note id and mode from the intent, binds views, opens Realm and applies mode,
 * colour and font, then loads the stored note and starts undo tracking on the body; that order
 * matters because each step uses fields set by the one before. Background colours come in two
 * parallel arrays, one for the title bar and system bars and one for the body, linked by index. In
 * onDestroy saveNote writes only a non-empty, changed note, then the widget is refreshed and Realm
 * is closed.
 */
package com.callavio.note.premium.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;
import com.callavio.note.premium.color.picker.ColorPickerDialog;
import com.callavio.note.premium.color.picker.ColorPickerListeners;
import com.callavio.note.premium.main.FloatingWidgetNote;

import app.bubble.BubbleService;
import app.common.locale.support.util.LocaleHelper;
import app.crypto.EditTextUndoManager;
import app.crypto.WidgetUpdater;
import app.model.Note;

import io.realm.Realm;
import io.realm.RealmQuery;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "EditorActivity";

    /**
     * Stays null until initAnalytics runs, at the end of onCreate, so logEvent and onClick must
     * not run before that.
     */
    private FirebaseAnalytics analytics;
    private ColorPickerDialog colorPicker;
    private ImageView editModeIcon;
    private EditText titleEdit, bodyEdit;
    private EditTextUndoManager undoManager;
    private RelativeLayout emojiBar, titleLayout, bodyLayout;
    private Realm realm;
    private Note currentNote;
    /**
     * A value of -1 means a new note: loadNote skips the query and saveNote assigns the next free
     * id.
     */
    private long noteId = -1;
    /**
     * Parallel arrays from resources: backgroundColors[i] colours the title and system bars,
     * applyColors[i] colours the body; only the same index links them.
     */
    private int[] backgroundColors, applyColors;
    /**
     * Holds the body colour, an applyColors entry, once a background is applied or restored; this
     * is the value saved and sent to the widget.
     */
    private int currentColor;
    /**
     * The text as loaded, compared with the trimmed current text to decide whether saveNote
     * writes; empty strings for a new note.
     */
    private String originalTitle = "", originalBody = "";
    /**
     * editMode comes from the intent and defaults to true; contentChanged is set only by a colour
     * pick; synced keeps the stored flag so saving does not reset it.
     */
    private boolean editMode = true, contentChanged = false, synced = false;
    /**
     * The stored pinned, locked and favorite flags of an existing note, written back unchanged on save;
     * loadNote also keeps its stored IV in currentNote.
     */
    private boolean pinned = false, locked = false, favorite = false;
    private SharedPreferences autoLinkPrefs;
    private WidgetUpdater widgetUpdater;

    // region Helper: Background & Color

    private void showColorPicker() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        colorPicker.show(getFragmentManager(), "Color_Picker");
    }

    private void applyBackground(int color) {

        // Looks for the picked colour among the title colours and applies the body colour at the
        // same index; a colour in neither array changes nothing. For example, picking
        // backgroundColors[2] sets the title to it, the body to applyColors[2] and currentColor to
        // applyColors[2].
        for (int i = 0; i < backgroundColors.length; i++) {
            if (color == backgroundColors[i]) {
                tintSystemBars(color);
                titleLayout.setBackgroundColor(color);
                bodyLayout.setBackgroundColor(applyColors[i]);
                currentColor = applyColors[i];
            }
        }
    }

    private void tintSystemBars(int color) {
        // Status and navigation bar colours exist only from Lollipop on; the translucent flag is
        // cleared and the draw-bar-backgrounds flag added so the colours take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    private void setupColorPicker() {
        colorPicker = ColorPickerDialog.newInstance(R.string.title_color_picker,
                backgroundColors, 0, 4, 1);

        // A colour pick marks the note changed even if the text is not, so saveNote still writes
        // the new colour.
        colorPicker.setOnColorSelectedListener(new ColorPickerListeners.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                applyBackground(color);
                contentChanged = true;
            }
        });
    }

    /**
     * The reverse of applyBackground: the stored colour is a body colour, so its index picks the
     * title colour; a stored colour not in applyColors leaves the current background.
     */
    private void restoreBackground(int color) {
        for (int i = 0; i < applyColors.length; i++) {
            if (color == applyColors[i]) {
                tintSystemBars(backgroundColors[i]);
                titleLayout.setBackgroundColor(backgroundColors[i]);
                bodyLayout.setBackgroundColor(color);
                currentColor = color;
            }
        }
    }

    /**
     * The preference is matched against the title colours, defaulting to the first; if nothing
     * matches, currentColor keeps the raw preference value and the layouts keep their colours.
     */
    private void loadDefaultColor() {
        SharedPreferences colorPref = getSharedPreferences("PREFS_COLORS", Context.MODE_PRIVATE);
        int firstLaunchColor = backgroundColors[0];
        currentColor = colorPref.getInt("defaultColor", firstLaunchColor);
        applyBackground(currentColor);
    }

    // endregion

    // region Helper: Edit Mode

    private void stopFloatingWidget() {
        // Stops the FloatingWidgetNote service only when BubbleService.isRunning() reports true.
        if (BubbleService.isRunning()) {
            stopService(new Intent(getApplicationContext(), FloatingWidgetNote.class));
        }
    }

    /**
     * Edit mode hides the edit icon and shows the emoji bar; view mode with auto-link on sets the
     * link mask before any text is set, so the text loadNote sets later is linkified and its links
     * can be tapped.
     */
    private void applyViewMode() {
        if (editMode) {
            editModeIcon.setVisibility(View.GONE);
            titleEdit.setFocusableInTouchMode(true);
            bodyEdit.setFocusableInTouchMode(true);
            emojiBar.setVisibility(View.VISIBLE);
        } else if (autoLinkPrefs.getBoolean("isAutoLink", false)) {
            bodyEdit.setAutoLinkMask(Linkify.ALL);
            bodyEdit.setLinkTextColor(getResources().getColor(R.color.colorLink));
            bodyEdit.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Walks ids from the highest down and gives the first synced note a modified time one second
     * past now, then stops, so at most one note is touched. It relies on at least one note
     * existing, as max returns null on an empty table; saveNote calls it only after writing. For
     * example, at time 1000 that note gets 1001.
     */
    private void updateTimestamp() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int totalItems = realm.where(Note.class).max("id").intValue();
                for (int i = totalItems; i > 0; i--) {
                    RealmQuery<Note> query = realm.where(Note.class);
                    query.equalTo("id", i);
                    Note currentNote = query.findFirst();

                    if (currentNote != null && currentNote.isSyncedFlag()) {
                        currentNote.updateModifiedTime(System.currentTimeMillis() / 1000 + 1);
                        realm.copyToRealmOrUpdate(currentNote);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Does nothing when already in edit mode; otherwise makes both fields focusable, swaps the
     * edit icon for the emoji bar and turns auto-link off.
     */
    private void switchToEditMode() {
        if (!editMode) {
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);
            bodyEdit.setFocusable(true);
            bodyEdit.setFocusableInTouchMode(true);

            editModeIcon.setVisibility(View.GONE);
            emojiBar.setVisibility(View.VISIBLE);

            if (autoLinkPrefs.getBoolean("isAutoLink", false)) {
                // The mask only applies when text is set, so the text is set again to drop the
                // link spans made in view mode.
                bodyEdit.setAutoLinkMask(0);
                String text = bodyEdit.getText().toString();
                bodyEdit.setText(text);
            }
        }
    }

    // endregion

    // region Helper: Intent & Text

    private void readIntentExtras() {
        Log.d(TAG, "getBundle: called");
        Bundle extras = getIntent().getExtras();
        // Without extras the defaults stay: -1 for a new note and edit mode on.
        if (extras != null) {
            noteId = extras.getLong("position_id", -1);
            editMode = extras.getBoolean("is_edit_mode", true);
            Log.d(TAG, "getBundle: position " + noteId);
            Log.d(TAG, "getBundle: edit mode " + editMode);
        }
    }

    // endregion

    // region Helper: View Binding & Init

    private void bindViews() {
        // Must run after setContentView, and sets the arrays, layouts, Realm instance and
        // preferences that applyViewMode, loadDefaultColor, loadNote and saveNote all read.
        titleEdit = findViewById(R.id.etTitle);
        bodyEdit = findViewById(R.id.etBody);
        ImageView backgroundIcon = findViewById(R.id.imv_background_edit);
        editModeIcon = findViewById(R.id.imv_edit_mode);
        ImageView undoIcon = findViewById(R.id.imv_undo_edit);
        ImageView redoIcon = findViewById(R.id.imv_redo_edit);
        emojiBar = findViewById(R.id.rEmojiBar);
        titleLayout = findViewById(R.id.rEditTitle);
        bodyLayout = findViewById(R.id.rBodyLayout);
        backgroundColors = getResources().getIntArray(R.array.arr_background);
        applyColors = getResources().getIntArray(R.array.arr_color_apply);

        backgroundIcon.setOnClickListener(this);

        // Initialize data objects
        realm = Realm.getDefaultInstance();
        // One Note object is reused for every save; loadNote puts the stored thumbnail into it,
        // and saveNote fills the rest before copyToRealmOrUpdate.
        currentNote = new Note();
        widgetUpdater = new WidgetUpdater();
        autoLinkPrefs = getSharedPreferences("PREFS_AUTO_LINK", Context.MODE_PRIVATE);

        setupColorPicker();

        // Keep keyboard hidden when activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                bodyEdit.setCursorVisible(true);
            }
        });

        // Set click listeners
        titleEdit.setOnClickListener(this);
        editModeIcon.setOnClickListener(this);
        undoIcon.setOnClickListener(this);
        redoIcon.setOnClickListener(this);

        // Runs after the preferences and views are set; the default colour applied here is
        // replaced by the stored one when loadNote finds the note.
        applyViewMode();
        loadDefaultColor();
        applyFontSize();
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
        logEvent("view_editor_activity", "ViewEditorActivity");
    }

    private void loadNote() {
        // A stored note overwrites the originals, colour and flags; a missing id leaves the
        // new-note defaults, so saving creates it under that id.
        if (noteId >= 0) {
            RealmQuery<Note> query = realm.where(Note.class);
            query.equalTo("id", noteId);
            Note note = query.findFirst();

            if (note != null) {
                originalTitle = note.getTitle();
                originalBody = note.getBodyText();
                currentColor = note.getColorValue();
                // The flags are kept in fields so saving writes them back
                // unchanged.
                synced = note.isSyncedFlag();
                pinned = note.realmGet$pinned();
                locked = note.isLockedFlag();
                favorite = note.isFavoriteFlag();
                currentNote.updateThumbnail(note.getThumbnailData());

                titleEdit.setText(originalTitle);
                bodyEdit.setText(originalBody);

                restoreBackground(currentColor);
            }
        }
    }

    // endregion

    // region Helper: Save & Persist

    private void saveNote() {
        // Both texts are trimmed, so whitespace-only edits at the ends do not count as content.
        final String title = titleEdit.getText().toString().trim();
        final String body = bodyEdit.getText().toString().trim();
        final long date = System.currentTimeMillis() / 1000;
        Log.d(TAG, "saveNote: date " + date);

        // An empty body means nothing is saved, even when a title was typed.
        if (body.isEmpty()) {
            return;
        }

        // Nothing changed: no write, no updateTimestamp, no toast.
        if (originalTitle.equals(title) && originalBody.equals(body) && !contentChanged) {
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                long newId;
                if (noteId >= 0) {
                    newId = noteId;
                } else {
                    // The new id is one past the largest stored id, or 1 when the table is empty;
                    // for example, a largest id of 7 gives 8.
                    Number lastId = realm.where(Note.class).max("id");
                    newId = (lastId != null) ? lastId.intValue() + 1 : 1;
                    // A screen rebuilt after a rotation reads this id, so it saves to the same note.
                    getIntent().putExtra("position_id", newId);
                }

                // newId is passed to updateCreatedTime before copyToRealmOrUpdate stores the
                // object.
                currentNote.updateCreatedTime(newId);
                currentNote.updateTitle(title);
                currentNote.updateBody(body);
                currentNote.updateModifiedTime(date);
                currentNote.updateColor(currentColor);
                // Pinned, locked and favorite keep what loadNote read; a new note gets false.
                currentNote.updatePinned(pinned);
                currentNote.updateLocked(locked);
                currentNote.updateFavorite(favorite);
                currentNote.updateSynced(synced);

                // copyToRealmOrUpdate inserts the note or replaces the stored one with the same
                // primary key.
                realm.copyToRealmOrUpdate(currentNote);
            }
        });

        updateTimestamp();
        Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
    }

    private void updateWidget() {
        // Sends the widget the current trimmed text, noteId and body colour, even when saveNote
        // wrote nothing.
        String title = titleEdit.getText().toString().trim();
        String body = bodyEdit.getText().toString().trim();
        widgetUpdater.updateWidget(EditorActivity.this, noteId, title, body, currentColor, null);
    }

    // endregion

    // region Helper: Analytics

    private void logEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", id);
        analytics.logEvent(name, bundle);
    }

    // endregion

    // region Helper: Font

    private void applyFontSize() {
        // Uses the same 0 to 4 mapping as the checklist rows, with 2 (medium) as default; only the
        // body's size changes and other values leave the layout size.
        SharedPreferences fontPref = getSharedPreferences("PREFS_FONT", Context.MODE_PRIVATE);
        if (fontPref == null) {
            return;
        }
        int font = fontPref.getInt("defaultFont", 2);
        Log.d(TAG, "setFontTextSize: " + font);

        switch (font) {
            case 0:
                bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.text_size_editor_tiny));
                break;
            case 1:
                bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_size_editor_small));
                break;
            case 2:
                bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_size_editor_medium));
                break;
            case 3:
                bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_size_editor_large));
                break;
            case 4:
                bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.text_size_editor_huge));
                break;
        }
    }

    // endregion

    // Attach Base Context
    @Override
    protected void attachBaseContext(Context newBase) {
        // All resources are resolved through the context that LocaleHelper.wrapContext returns.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        Log.d(TAG, "attachBaseContext: starting");
    }

    // Activity Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: starting");
        // Runs before bindViews, because applyViewMode reads editMode.
        readIntentExtras();
        setContentView(R.layout.activity_editor);
        bindViews();
        loadNote();
        // Only the body is tracked; title edits cannot be undone. Made after loadNote, so the
        // loaded text is not an edit that undo would remove.
        undoManager = new EditTextUndoManager(bodyEdit);
        initAnalytics();
        stopFloatingWidget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etTitle:
                titleEdit.setCursorVisible(true);
                break;
            case R.id.imv_background_edit:
                showColorPicker();
                analytics.setUserProperty("change_background", "changeBackgroundInTextMode");
                break;
            case R.id.imv_edit_mode:
                switchToEditMode();
                break;
            case R.id.imv_undo_edit:
                // Undo and redo act only when the manager has a step; the user property is set on
                // every tap either way.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
                analytics.setUserProperty("undo", "UndoText");
                break;
            case R.id.imv_redo_edit:
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
                analytics.setUserProperty("redo", "RedoText");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The save and the widget update need the views and Realm, so they run before realm.close.
        saveNote();
        updateWidget();
        realm.close();
        Log.d(TAG, "onDestroy: realm closed");
    }
}
