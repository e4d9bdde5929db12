/*
 * Edits one checklist note stored in Realm. onCreate reads the note id from the intent, builds the
 * views and the item list the adapter shares, loads the stored note when the id is non-negative,
 * and stops the floating note service if the bubble is running. New items come from a dialog and
 * taps toggle an item's checked state, each inside a Realm transaction that sets dataChanged; a
 * colour pick sets colorChanged. onDestroy writes the note only if something changed, sends a
 * bulleted text with strike offsets to the widget updater, and only then closes Realm.
 */
package com.callavio.note.premium.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;
import com.callavio.note.premium.color.picker.ColorPickerDialog;
import com.callavio.note.premium.color.picker.ColorPickerListeners;
import com.callavio.note.premium.main.FloatingWidgetNote;

import app.common.locale.support.util.LocaleHelper;
import app.crypto.WidgetUpdater;
import app.model.ChecklistItem;
import app.model.Note;
import app.bubble.BubbleService;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

public class CheckListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout itemsLayout;
    private RelativeLayout titleLayout;

    private FirebaseAnalytics analytics;
    private EditText titleField;
    private CheckListAdapter adapter;

    /**
     * -1 means a new checklist; a non-negative value is the id of the stored note to edit.
     */
    private long positionId = -1L;
    /**
     * Parallel arrays: index i pairs a title and system-bar colour in backgroundColors with a body
     * colour in applyColors; currentColor holds the body colour, and that is what gets saved.
     */
    private int[] backgroundColors, applyColors;
    private int currentColor;

    /**
     * Unmanaged list shared with the adapter: loadChecklist fills it from the stored note, addItem
     * appends newly created Realm items, and saveChecklist hands it to the note.
     */
    private RealmList<ChecklistItem> items;
    private ColorPickerDialog colorPicker;
    private boolean colorChanged = false;
    private boolean dataChanged = false;
    private String title = "";
    private WidgetUpdater widgetUpdater;
    /**
     * Filled by buildItemsText as start/end pairs, one pair per completed item.
     */
    private List<Integer> spanOffsets;

    /**
     * Copied from the loaded note and written back unchanged on save.
     */
    private boolean synced=false;



    private Realm realm;
    /**
     * Fresh Note that saveChecklist fills on each save; it gets the existing or next free note id
     * through updateCreatedTime.
     */
    private Note checkList;

    /**
     * Does nothing for blank or whitespace-only text; otherwise creates a new unchecked item,
     * appends it to the list and marks the checklist changed.
     */
    private void addItem(EditText editTitle) {
        String text = editTitle.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm r) {
                // The maximum is taken over every ChecklistItem in the Realm, not only this list,
                // so ids stay unique across all checklists; for example a maximum of 7 gives 8,
                // and an empty table gives 1.
                Number retId = r.where(ChecklistItem.class).max("id");
                Log.d(TAG, "execute: maxid: " + retId);
                int nextId;
                if (retId == null) {
                    nextId = 1;
                } else {
                    nextId = retId.intValue() + 1;
                }
                Log.d(TAG, "execute: nextid: " + nextId);
                ChecklistItem item = r.createObject(ChecklistItem.class, nextId);
                item.updateText(text);
                item.updateChecked(false);
                // Appending inside the transaction keeps the adapter's list in step with the
                // object just created.
                items.add(item);
                adapter.notifyDataSetChanged();
                dataChanged = true;
                Log.d(TAG, "execute: added item successfully");
            }
        });
    }


    /**
     * Hides the soft keyboard of the focused view, if there is one, before the colour dialog
     * opens.
     */
    private void showBackgroundPicker() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        colorPicker.show(getFragmentManager(), "Color_Picker");
    }

    /**
     * Takes a title colour and looks it up in backgroundColors; on a match at index i the bars and
     * title use it while the body and currentColor take applyColors[i]. If the colour is absent,
     * nothing changes; if it appears more than once, the last match wins.
     */
    private void applyBackground(int resultColor) {
            for (int i = 0; i < backgroundColors.length; i++) {
                if (resultColor == backgroundColors[i]) {
                    setStatusColor(resultColor);
                    titleLayout.setBackgroundColor(resultColor);
                    itemsLayout.setBackgroundColor(applyColors[i]);
                    currentColor = applyColors[i];
                }
            }
    }

    private void setStatusColor(int color) {
        // Status and navigation bar colours can only be set from API 21 on; older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);

        }
    }

    private String TAG = "CheckListActivity";


    private void stopFloatingWidget() {
        // The stop request names FloatingWidgetNote, but only when BubbleService reports that it
        // is running.
        if (BubbleService.isRunning()) {
            Intent intent = new Intent(getApplicationContext(), FloatingWidgetNote.class);
            stopService(intent);
        }
    }

    // Bumps the modified time of the newest note whose flag is set.
    private void updateTimestamp() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Called only after saveChecklist has written a note, so the table is not empty
                // here. Ids are walked downward from the maximum, one query per id, and the loop
                // stops at the first note whose flag is set.
                int maxId = realm.where(Note.class).max("id").intValue();
                for (int i = maxId; i > 0; i--) {
                    RealmQuery<Note> query = realm.where(Note.class);
                    query.equalTo("id", i);

                    Note itemNote = query.findFirst();
                    if (itemNote != null) {
                        if (itemNote.isSyncedFlag()){
                            // Seconds plus one; for example 1700000000123 ms becomes 1700000001.
                            itemNote.updateModifiedTime((System.currentTimeMillis() / 1000) + 1);
                            realm.copyToRealmOrUpdate(itemNote);
                            break;
                        }
                    }
                }
            }
        });

    }

    private void showAddItemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
        final EditText editTitle = new EditText(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(60, 0, 60, 0);
        layout.addView(editTitle, params);

        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.dialog_checklist_title));
        builder.setNegativeButton(getResources().getString(R.string.dialog_checklist_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The empty listener only creates the button; its real handler is attached after show().
        builder.setNeutralButton(getResources().getString(R.string.dialog_checklist_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The positive button adds the item, and the dialog then closes by the default behaviour.
        builder.setPositiveButton(getResources().getString(R.string.dialog_checklist_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addItem(editTitle);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The neutral button adds the item and keeps the dialog open for the next one.
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // A listener set directly on the button replaces the dialog's own click handling, so the
        // dialog does not dismiss. The button is only fetched after show(), once the dialog's
        // buttons exist.
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem(editTitle);
                // Clears the field so the next item can be typed at once.
                editTitle.getText().clear();
            }
        });
    }

    // Builds a bulleted list and records the start and end offsets of completed items.
    private String buildItemsText(){
        StringBuilder text=new StringBuilder();
        spanOffsets=new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            text.append("\u2022 ");
            boolean itemDone=items.get(i).isDone();
            String description=items.get(i).getDisplayText();
            if (itemDone){
                // Offsets include each "• " prefix and newline; for open "Milk" then done "Eggs",
                // the text is "• Milk\n• Eggs" and the offsets are 9 and 13.
                spanOffsets.add(text.length());
                text.append(description);
                spanOffsets.add(text.length());
            }else{
                text.append(description);
            }
            // No newline follows the last item.
            if (i != items.size() - 1) {
                text.append("\n");
            }
        }
        return text.toString();
    }

    private void readIntentExtras() {
        Log.d(TAG, "getBundle: called");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is missing, the id stays -1 and the screen treats the checklist as new.
            positionId = extras.getLong("position_id", -1L);
            Log.d(TAG, "getBundle: position: " + positionId);
        }
    }

    private void loadChecklist() {
        // A negative id leaves the list empty and keeps the default colour from initViews.
        if (positionId >= 0) {
            if (!items.isEmpty()) {
                // Clears the list first so reloading cannot duplicate items.
                items.clear();
            }
            RealmQuery<Note> query = realm.where(Note.class);
            query.equalTo("id", positionId);
            Note checklists = query.findFirst();
            if (checklists != null) {
                currentColor = checklists.getColorValue();
                title = checklists.getTitle();
                synced = checklists.isSyncedFlag();
                items.addAll(checklists.getItemsList());
                adapter.notifyDataSetChanged();
                titleField.setText(title);
                // The stored colour is a body colour, so the reverse lookup in applyColorSet is
                // used rather than applyBackground.
                applyColorSet(currentColor);
            }
        }
    }

    private void setupColorPicker() {
        colorPicker = ColorPickerDialog.newInstance(R.string.title_color_picker, backgroundColors, 0, 4, 1);
        // Setting colorChanged makes a colour pick alone enough to trigger a save.
        colorPicker.setOnColorSelectedListener(new ColorPickerListeners.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int resultColor) {
                applyBackground(resultColor);
                colorChanged = true;
            }
        });
    }

    private void initViews() {
        titleField = findViewById(R.id.etTitleList);
        ListView listView = findViewById(R.id.listCheck);
        TextView tvEmpty = findViewById(R.id.tvEmpty);
        listView.setEmptyView(tvEmpty);
        ImageView imvBackground = findViewById(R.id.imv_background_checklist);
        ImageView imvAdd = findViewById(R.id.imv_add_checklist);
        imvBackground.setOnClickListener(this);
        imvAdd.setOnClickListener(this);
        titleLayout = findViewById(R.id.rCheckListTitle);
        itemsLayout = findViewById(R.id.lCheckListItems);
        // Both arrays must be read before setupColorPicker and loadDefaultColor, which index them.
        backgroundColors = getResources().getIntArray(R.array.arr_background);
        applyColors = getResources().getIntArray(R.array.arr_color_apply);

        setupColorPicker();
        // Realm and the list are created before the adapter that needs both; loadChecklist runs
        // after this method, so a stored colour replaces the default.
        realm = Realm.getDefaultInstance();
        checkList = new Note();
        items = new RealmList<>();
        widgetUpdater = new WidgetUpdater();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        titleField.setFocusableInTouchMode(true);
        titleField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleField.setCursorVisible(true);
            }
        });
        adapter = new CheckListAdapter(this, items, realm, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadDefaultColor();
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
        logEvent("view_checklist_activity", "ViewCheckListActivity");
    }

    private void saveChecklist() {

        final String newTitle = titleField.getText().toString();
        final long modifiedTime = System.currentTimeMillis() / 1000L;
        // An empty checklist is never written, even when its title or colour changed.
        if (items.isEmpty()) {
            return;
        }
        if (!dataChanged) {
            // Item edits made through the adapter also count as changes.
            dataChanged = adapter.hasChanges();
        }
        // When nothing differs from the loaded state, no write happens and no timestamp is bumped.
        if (!title.equals(newTitle) || dataChanged || colorChanged) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    if (positionId >= 0) {
                        checkList.updateCreatedTime(positionId);
                    } else {
                        Number retId = realm.where(Note.class).max("id");
                        int nextId = (retId == null) ? 1 : retId.intValue() + 1;
                        checkList.updateCreatedTime(nextId);
                        // A screen rebuilt after a rotation reads this id and loads the saved items.
                        getIntent().putExtra("position_id", (long) nextId);
                    }
                    checkList.updateTitle(newTitle);
                    checkList.updateModifiedTime(modifiedTime);
                    // Every save resets pinned and favourite to false and locked to true, whatever
                    // the note held before.
                    checkList.updatePinned(false);
                    checkList.updateColor(currentColor);
                    checkList.updateChecklistItems(items);
                    checkList.updateLocked(true);
                    checkList.updateFavorite(false);
                    checkList.updateSynced(synced);
                    // Inserts the note, or overwrites the stored note with the same primary key.
                    realm.copyToRealmOrUpdate(checkList);
                }
            });
            // Runs in its own transaction after the save has committed.
            updateTimestamp();
            Log.d(TAG, "execute: added check list successfully");
        }
    }

    private void logEvent(String event, String viewName) {
        // The analytics event is named by viewName, and the event string travels as the "btn_id"
        // parameter.
        Bundle param = new Bundle();
        param.putString("btn_id", event);
        analytics.logEvent(viewName, param);
    }

    /**
     * Reverse of applyBackground: matches a body colour in applyColors and takes the title and bar
     * colour from backgroundColors at the same index.
     */
    private void applyColorSet(int resultColor) {
            for (int i = 0; i < applyColors.length; i++) {
                if (resultColor == applyColors[i]) {
                    setStatusColor(backgroundColors[i]);
                    titleLayout.setBackgroundColor(backgroundColors[i]);
                    itemsLayout.setBackgroundColor(resultColor);
                    currentColor = resultColor;
                }
            }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity uses any resources.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        Log.d(TAG, "attachBaseContext: starting");
    }

    private void loadDefaultColor() {
        final String PREFS_COLORS = "PREFS_COLORS";
        SharedPreferences settings = getSharedPreferences(PREFS_COLORS, Context.MODE_PRIVATE);
        // Without a stored preference, the first title colour is used. The value goes through
        // applyBackground, so it must be an entry of backgroundColors; otherwise currentColor
        // keeps the raw value and the layouts keep their colour.
        currentColor = settings.getInt("defaultColor", backgroundColors[0]);
        applyBackground(currentColor);
    }

    private void updateWidget() {
        String titleText = titleField.getText().toString().trim();
        // Java evaluates arguments left to right, so buildItemsText refills spanOffsets before the
        // field is read as the last argument.
        widgetUpdater.updateWidget(this, positionId, titleText, buildItemsText(), currentColor,
                spanOffsets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_background_checklist:
                showBackgroundPicker();
                analytics.setUserProperty("change_background", "changeBackgroundInCheckListMode");
                break;
            case R.id.imv_add_checklist:
                showAddItemDialog();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: started");
        readIntentExtras();
        setContentView(R.layout.activity_check_list);
        initViews();
        loadChecklist();
        initAnalytics();
        stopFloatingWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving and building the widget text both read Realm-backed items, so Realm is closed
        // only after them.
        saveChecklist();
        dataChanged = false;
        updateWidget();
        realm.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        TextView tvItem = view.findViewById(R.id.tv_item_checklist);
        if (tvItem.getPaint().isStrikeThruText()) {
            tvItem.setPaintFlags(tvItem.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    items.get(position).updateChecked(false);
                    dataChanged = true;
                }
            });
        } else {
            tvItem.setPaintFlags(tvItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    items.get(position).updateChecked(true);
                    dataChanged = true;
                }
            });
        }
    }
}
