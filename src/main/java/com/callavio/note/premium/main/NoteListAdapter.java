/*
 * Binds a live Realm collection of notes to a list of cards, and gives each card tap and
 * context-menu actions that change the stored notes. Each card shows the title and a formatted
 * modified time. Its body is either the note's body text or, for checklist notes whose
 * isFavoriteFlag is clear, one bulleted line per item with done items struck through. A tap opens
 * the checklist or text editor; in widget mode it instead builds an app widget from the chosen
 * note and finishes the host activity. Menu actions edit notes inside transactions on the
 * adapter's Realm and then call notifyDataSetChanged. The holder methods share the adapter's
 * strikeRanges list, which getNoteText rebuilds for checklists before configureWidget reads it.
 */
package com.callavio.note.premium.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;

import app.crypto.CryptoHelper;
import app.model.ChecklistItem;
import app.model.Note;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmRecyclerViewAdapter;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoteListAdapter extends RealmRecyclerViewAdapter<Note, NoteListAdapter.NoteViewHolder> {
    /**
     * Holds the application context with the five-argument constructor and the caller's context
     * with the three-argument one; toasts, resources, preferences and system services all come
     * from here.
     */
    private final Context context;
    private final Realm realm;
    private final SharedPreferences prefs;
    /**
     * Set only by the three-argument constructor. It is used only by the encrypt and decrypt
     * actions, which are reachable only through the context menu.
     */
    private CryptoHelper cipher;
    /**
     * Set only by the three-argument constructor, like cipher, and used only by the menu handlers
     * through logEvent.
     */
    private FirebaseAnalytics analytics;
    /**
     * Only the five-argument constructor can set this to true. When true, no context menu is
     * registered and taps go to configureWidget instead of an editor.
     */
    private boolean widgetMode = false;
    /**
     * Used in three ways: as the PendingIntent request code, as the key suffix in prefs_note, and
     * as the id returned to the widget host.
     */
    private int widgetId;
    /**
     * Stays null with the three-argument constructor; configureWidget needs it for the
     * PendingIntent and to set the result and finish.
     */
    private Activity activity;
    public NoteListAdapter(Activity activity, OrderedRealmCollection<Note> data, Realm realm,
                           boolean widgetMode, int appWidgetId) {
        // Passing true makes the Realm adapter watch the collection and refresh the list on its
        // own when the stored notes change.
        super(data, true);
        context = activity.getApplicationContext();
        this.activity = activity;
        this.realm = realm;
        this.widgetMode = widgetMode;
        this.widgetId = appWidgetId;
        // The prefs_pin file holds one "pinId" + note id entry per pinned note. Both the menu
        // label and togglePin read these entries.
        prefs = context.getSharedPreferences("prefs_pin", Context.MODE_PRIVATE);

        // Stable ids come from getItemId below, so each note's created time must differ from every
        // other note's for RecyclerView to tell the rows apart.
        setHasStableIds(true);
    }

    public NoteListAdapter(Context context, OrderedRealmCollection<Note> data, Realm realm) {
        super(data, true);
        this.context = context;
        this.realm = realm;
        prefs = context.getSharedPreferences("prefs_pin", Context.MODE_PRIVATE);
        cipher = new CryptoHelper();

        this.analytics = FirebaseAnalytics.getInstance(context);
        setHasStableIds(true);
    }

    /**
     * A flat list of [start, end) offset pairs, so its size is always even. getNoteText replaces
     * it on each call for a checklist note, and configureWidget reads it right afterwards.
     */
    private List<Integer> strikeRanges;

    @Override
    public @NonNull
    NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_note, parent, false);
        return new NoteViewHolder(v, widgetMode);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        Note note = getItem(position);
        // Counts in steps of 2 through the local strike pairs in the loop below, while i1 counts
        // the pairs.
        long i = 0;

        // Set before the null check, because the holder's click and menu handlers all read this
        // field.
        holder.note = note;

        if (note != null) {
            // The modified time is stored in seconds, so it is scaled to milliseconds first; a
            // stored 12,346 becomes 12,346,000 ms.
            String noteDeadline = new SimpleDateFormat("MMM dd yyyy HH:mm",
                    Locale.US).format(new Date(note.getModifiedTimeValue()
                    * 1000L));
            holder.titleView.setText(note.getTitle());
            holder.dateView.setText(noteDeadline);
            holder.cardView.setCardBackgroundColor(note.getColorValue());

            // The synced flag marks the note that moveToTop raised, and shows the top marker card
            // on it.
            if (note.isSyncedFlag()) {
                holder.topCardView.setVisibility(View.VISIBLE);
            } else holder.topCardView.setVisibility(View.GONE);

            // A checklist with isFavoriteFlag set falls to the else branch and shows its body,
            // which holds the encrypted text, because storeEncryptedText blanks its items.
            if (!note.isFavoriteFlag() && note.isLockedFlag()) {
                StringBuilder text = new StringBuilder();
                // A local list, unlike the field, so binding rows never disturbs the ranges
                // configureWidget relies on.
                List<Integer> strikeRanges = new ArrayList<>();
                RealmList<ChecklistItem> checklistItems = note.getItemsList();

                // Builds the same text as getNoteText(true). Example: items "milk" (done) and
                // "eggs" (not done) give "• milk\n• eggs" with ranges [2, 6], which strikes only
                // "milk".
                for (int i1 = 0; i1 < checklistItems.size(); i1++) {
                    text.append("• ");

                    boolean isCompleted = checklistItems.get(i1).isDone();
                    String itemValue = checklistItems.get(i1).getDisplayText();

                    if (isCompleted) {
                        strikeRanges.add(text.length());
                        text.append(itemValue);
                        strikeRanges.add(text.length());
                    } else text.append(itemValue);

                    // No newline is added after the last item, so the text has no trailing blank
                    // line.
                    if (i1 != note.getItemsList().size() - 1) text.append("\n");
                }

                SpannableStringBuilder str = new SpannableStringBuilder(text.toString());

                // There is one span per pair; i reads offsets 0 and 1, then 2 and 3, and so on.
                for (int i1 = 0; i1 < strikeRanges.size() / 2; i1++) {
                    str.setSpan(new StrikethroughSpan(),
                            strikeRanges.get((int) i), strikeRanges.get((int) i + 1),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    i = i + 2;
                }

                holder.bodyView.setText(str, TextView.BufferType.SPANNABLE);
            } else holder.bodyView.setText(note.getBodyText());
        }
    }

    @Override
    public long getItemId(int index) {
        // The note's created time serves as the stable id. Holders read it back through
        // getItemId(), and the menu actions, pins, widgets and editor intents use it to find the
        // note.
        return getItem(index).getCreatedTimeValue();
    }

    /**
     * An inner class, so it shares the adapter's realm, prefs, cipher, strikeRanges and widget
     * fields.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        public final TextView titleView, bodyView, dateView;
        public final CardView cardView, topCardView;
        public Note note;

        public NoteViewHolder(@NonNull View v, boolean widgetMode) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            bodyView = v.findViewById(R.id.tv_body);
            dateView = v.findViewById(R.id.tv_date);
            cardView = v.findViewById(R.id.cardView);
            topCardView = v.findViewById(R.id.cardView_top_list);

            // In widget mode only a tap applies, so no menu is registered.
            if (!widgetMode) v.setOnCreateContextMenuListener(this);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLockedFlag chooses the checklist editor over the text editor, both here
                    // and in configureWidget and showPinNotification.
                    boolean isCheckListRow = note.isLockedFlag();

                    if (widgetMode) {
                        // Notes with isFavoriteFlag set are never opened or turned into widgets;
                        // only a toast is shown.
                        if (note.isFavoriteFlag()) Toast.makeText(context,
                                context.getResources().getString(R.string.toast_data_encrypted),
                                Toast.LENGTH_SHORT).show();
                        else configureWidget();
                    } else {
                        if (note.isFavoriteFlag()) Toast.makeText(context,
                                context.getResources().getString(R.string.toast_data_encrypted),
                                Toast.LENGTH_SHORT).show();
                        else openActivity(isCheckListRow ? CheckListActivity.class :
                                EditorActivity.class);
                    }
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Log.d("RecyclerViewAdapter", "onCreateContextMenu: called");

            // The item ids 0 and 2 to 7 are what onMenuItemClick switches on; no item uses id 1.
            MenuItem pushTop = menu.add(
                    0, 0, 0, context.getResources().getString(R.string.context_top));
            MenuItem copy = menu.add(
                    0, 2, 0, context.getResources().getString(R.string.context_copy));
            MenuItem clone = menu.add(
                    0, 3, 0, context.getResources().getString(R.string.context_clone));
            // The label follows the note's state: decrypt when isFavoriteFlag is set, otherwise
            // encrypt.
            MenuItem encrypt = menu.add(
                    0, 4, 0, note.isFavoriteFlag() ?
                            context.getResources().getString(R.string.context_decrypt) :
                            context.getResources().getString(R.string.context_encrypt));
            // Shows unpin when a prefs_pin entry already exists for this note's stable id, the
            // same key togglePin checks.
            MenuItem pin = menu.add(
                    0, 5, 0, prefs.contains("pinId" + getItemId()) ?
                            context.getResources().getString(R.string.context_unpin) :
                            context.getResources().getString(R.string.context_pin));
            MenuItem qrCode = menu.add(
                    0, 6, 0, context.getResources().getString(R.string.context_qrcode));
            MenuItem moveToTrash = menu.add(
                    0, 7, 0, context.getResources().getString(R.string.context_delete));

            pushTop.setOnMenuItemClickListener(this);
            copy.setOnMenuItemClickListener(this);
            clone.setOnMenuItemClickListener(this);
            encrypt.setOnMenuItemClickListener(this);
            pin.setOnMenuItemClickListener(this);
            qrCode.setOnMenuItemClickListener(this);
            moveToTrash.setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // This is the stable id, the note's created time, which togglePin and moveToTrash
            // receive.
            long id = getItemId();

            switch (item.getItemId()) {
                case 0:
                    moveToTop();
                    logEvent("move_notes_top", "PushNoteToTop");
                    break;
                case 2:
                    copyNote();
                    logEvent("copy_note", "CopyNote");
                    break;
                case 3:
                    cloneNote();
                    logEvent("clone_notes", "CloneNote");
                    break;
                case 4:
                    // The password dialog does the real work; this event is logged as soon as the
                    // dialog opens, whatever the user then does.
                    showPasswordDialog(note.isFavoriteFlag(),
                            note.isFavoriteFlag() ? context.getResources()
                                    .getString(R.string.context_decrypt) : context.getResources()
                                    .getString(R.string.context_encrypt));
                    logEvent("encrypt_note", "EncryptNote");
                    break;
                case 5:
                    togglePin(id);
                    logEvent("pin_notes_status_bar", "PinNoteStatusBar");
                    break;
                case 6:
                    logEvent("gen_qrcode", "GenerateQRCode");
                    showQrCode();
                    break;
                case 7:
                    moveToTrash(id);
                    logEvent("move_notes_trash", "MoveNoteToTrash");
                    break;
            }

            // Returning false leaves the click unconsumed, so it may also reach the hosting
            // activity's context-item handling.
            return false;
        }

        // functions

        private void configureWidget() {
            boolean isCheckListWidget = note.isLockedFlag();
            Intent newIntent = isCheckListWidget ?
                    new Intent(context, CheckListActivity.class) :
                    new Intent(context, EditorActivity.class);

            newIntent.putExtra("position_id", getItemId());
            newIntent.putExtra("is_edit_mode", false);

            // With widgetId as the request code and FLAG_CANCEL_CURRENT, any earlier intent for
            // this widget is replaced by one carrying this note's id.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, widgetId,
                    newIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            String noteTitle = note.getTitle();
            // For checklists, getNoteText(true) must run before the strikeRanges check below,
            // because it rebuilds the ranges for this note.
            String appWidgetText = note.isLockedFlag() ? getNoteText(true) : note.getBodyText();
            // The title bar color is looked up from the note color by getBackgroundColor, while
            // the body keeps the note color itself.
            int titleColor = getBackgroundColor(note.getColorValue());
            int bodyColor = note.getColorValue();
            boolean isChecklist = note.isLockedFlag();

            Log.d("RecyclerViewAdapter", "configureWidget: " + isChecklist);

            RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.note_app_widget);
            v.setTextViewText(R.id.tv_title_mwidget, noteTitle);
            v.setInt(R.id.layout_title_widget, "setBackgroundColor", titleColor);
            v.setInt(R.id.layout_body_widget, "setBackgroundColor", bodyColor);

            if (note.isLockedFlag() && strikeRanges != null) {
                SpannableStringBuilder str = new SpannableStringBuilder(appWidgetText);
                int idCount = 0;

                // The pairs are applied as in onBindViewHolder, onto the bulleted text that
                // getNoteText(true) produced just above.
                for (int i1 = 0; i1 < strikeRanges.size() / 2; i1++) {
                    str.setSpan(new StrikethroughSpan(),
                            strikeRanges.get(idCount), strikeRanges.get(idCount + 1),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    idCount = idCount + 2;
                }

                v.setTextViewText(R.id.tv_body_widget, str);
            } else v.setTextViewText(R.id.tv_body_widget, appWidgetText);

            v.setOnClickPendingIntent(R.id.note_layout_widget, pendingIntent);

            // Only plain text is saved, so the strikethrough spans exist only in the RemoteViews
            // pushed below.
            saveWidgetPrefs(noteTitle, appWidgetText, titleColor,
                    bodyColor, isChecklist);

            // Pushes the layout to the widget at once, before the host activity closes.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, v);

            // A RESULT_OK result that carries EXTRA_APPWIDGET_ID tells the widget host that
            // configuration succeeded; finishing then returns control to the host.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            activity.setResult(Activity.RESULT_OK, resultValue);
            activity.finish();
        }

        private void copyNote() {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // Copies the bulleted plain text without strikethroughs; as a side effect, the call
            // also rebuilds strikeRanges.
            ClipData clip = ClipData.newPlainText(null, getNoteText(true));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getResources().getString(R.string.toast_copied_note), Toast.LENGTH_SHORT).show();
        }

        private void cloneNote() {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // Notes with the synced flag are not cloned; only a warning toast is shown.
                    if (note.isSyncedFlag()) {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.toast_clone_warning),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The clone's created time, and so its stable id, is the largest "id" plus
                        // 1. For example, with a largest id of 9 the clone gets 10.
                        int i = realm.where(Note.class)
                                .max("id").intValue() + 1;

                        // copyFromRealm returns a detached copy, so changing its created time and
                        // item values leaves the source note untouched.
                        Note newNote = realm.copyFromRealm(note);
                        newNote.updateCreatedTime(i);
                        // Its checklist items get new ids, so the clone does not share the original's.
                        Number lastItem = realm.where(ChecklistItem.class).max("id");
                        int itemId = lastItem == null ? 1 : lastItem.intValue() + 1;
                        for (ChecklistItem item : newNote.getItemsList()) item.realmSet$position(itemId++);

                        realm.copyToRealmOrUpdate(newNote);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        private void decryptNote(String password) {
            try {
                // When isFavoriteFlag is set, getNoteText returns the body, which is the stored
                // ciphertext. The IV saved by storeEncryptedText comes back from getThumbnailData.
                String decryptedText = cipher.decrypt(getNoteText(false),
                        password, note.getThumbnailData());

                Log.d("RecyclerViewAdapter", "dataDecryption");
                // This runs only if decryption succeeded; on any exception the note stays as it
                // was and a toast reports the failure.
                setNoteText(decryptedText);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,
                        context.getResources().getString(R.string.toast_decrypt_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }

        private void encryptNote(String password) {
            try {
                Log.d("RecyclerViewAdapter", "dataEncryption");

                final byte[] iv = generateIv();
                // Uses text without bullets, so a checklist's items joined by newlines can be
                // split back into items by setNoteText.
                String encryptedNoteData = cipher.encrypt(getNoteText(false), password, iv);
                storeEncryptedText(encryptedNoteData, iv);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources()
                        .getString(R.string.toast_encrypt_failed), Toast.LENGTH_SHORT).show();
            }
        }

        private byte[] generateIv() {
            // A fresh 16-byte IV is drawn for each encryption and stored with the note.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            Log.d("RecyclerViewAdapter", "generateIV: " + Arrays.toString(iv));
            return iv;
        }

        private void showQrCode() {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            int width = point.x, height = point.y;
            // The QR side is three quarters of the shorter screen side; on a 1080 by 1920 screen
            // that is 1080 * 3 / 4 = 810 px.
            int valueQrCode = (width < height ? width : height) * 3 / 4;

            // Encodes the bulleted text, which also refreshes strikeRanges.
            androidmads.library.qrgenearator.QRGEncoder qrgEncoder = new androidmads.library.qrgenearator.QRGEncoder(getNoteText(true),
                    null, "TEXT_TYPE", valueQrCode);

            qrgEncoder.setColorBlack(Color.BLACK);
            qrgEncoder.setColorWhite(Color.WHITE);

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams") View v = layoutInflater.inflate(R.layout.qrcode_dialog, null);
            ((ImageView) v.findViewById(R.id.imv_share_QRCode)).setImageBitmap(qrgEncoder.getBitmap());

            builder.setView(v);

            Dialog dialog = builder.create();
            // Makes the dialog window background transparent and sets the DialogAnimation style
            // before the dialog is shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();
        }

        /**
         * Text of the note. Plain notes and encrypted ones return the body. Checklists return one
         * line per item, with no trailing newline. With withBullets, each line gets a bullet
         * and done items record strike ranges in strikeRanges.
         */
        private String getNoteText(boolean withBullets) {
            StringBuilder newText = new StringBuilder();

            // A checklist with isFavoriteFlag set returns its body, because its items were blanked
            // when it was encrypted.
            if (!note.isLockedFlag() || note.isFavoriteFlag()) newText.append(note.getBodyText());
            else {
                // Reset on every checklist call, so a call with withBullets false leaves the list
                // empty.
                strikeRanges = new ArrayList<>();

                String textItemValue;
                for (int i = 0; i < note.getItemsList().size(); i++) {
                    textItemValue = note.getItemsList().get(i).getDisplayText();

                    if (withBullets) {
                        newText.append("• ");

                        if (note.getItemsList().get(i).isDone()) {
                            strikeRanges.add(newText.length());
                            newText.append(textItemValue);
                            strikeRanges.add(newText.length());
                        } else newText.append(textItemValue);
                    } else newText.append(textItemValue);

                    if (i != note.getItemsList().size() - 1) newText.append("\n");
                }
            }

            return newText.toString();
        }

        /**
         * arr_color_apply and arr_background are read as parallel arrays. A note color matching
         * entry 2 of the first gives entry 2 of the second; no match gives entry 0.
         */
        private int getBackgroundColor(int colorValue) {
            int[] colorArray = context.getResources().getIntArray(R.array.arr_background);
            int[] noteColors = context.getResources().getIntArray(R.array.arr_color_apply);
            int backgroundColor = colorArray[0];

            for (int i = 0; i < noteColors.length; i++) {
                if (colorValue == noteColors[i]) {
                    backgroundColor = colorArray[i];
                    break;
                }
            }

            return backgroundColor;
        }

        private void moveToTop() {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    if (!note.isSyncedFlag()) {
                        // Starts from the largest "id" and walks down, so the first note found
                        // with the flag is the one cleared.
                        int positionId = realm.where(Note.class)
                                .max("id").intValue();

                        // Only ids above 0 are scanned, and the loop stops at the first flagged
                        // note, so the scan clears at most one flag.
                        while (positionId > 0) {
                            RealmQuery<Note> query = realm.where(Note.class);
                            query.equalTo("id", positionId);
                            Note markedNote = query.findFirst();

                            if (markedNote != null && markedNote.isSyncedFlag()) {
                                markedNote.updateSynced(false);
                                realm.copyToRealmOrUpdate(markedNote);
                                break;
                            }

                            positionId--;
                        }

                        // Stored in seconds and one second ahead: 12,345,678 ms gives 12,345 + 1 =
                        // 12,346.
                        long newModifiedTime = System.currentTimeMillis() / 1000L + 1;
                        note.updateModifiedTime(newModifiedTime);
                        note.updateSynced(true);
                    } else {
                        // When the note already has the flag, the action clears it and still bumps
                        // the modified time.
                        long newModifiedTime = System.currentTimeMillis() / 1000L + 1;
                        note.updateModifiedTime(newModifiedTime);
                        note.updateSynced(false);
                    }

                    notifyDataSetChanged();
                }
            });
        }

        private void moveToTrash(long positionId) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // Looks up the note whose "id" equals the stable id passed in; if there is no
                    // match, nothing is changed or refreshed.
                    RealmQuery<Note> query = realm.where(Note.class);
                    query.equalTo("id", positionId);
                    Note newNote = query.findFirst();

                    if (newNote != null) {
                        // The action sets the flag through updatePinned(true); the note itself
                        // stays in Realm.
                        newNote.updatePinned(true);
                        realm.copyToRealmOrUpdate(newNote);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        private void logEvent(String id, String name) {
            Bundle bundle = new Bundle();
            bundle.putString("btn_id", id);
            // Every menu event is logged under its name, with the action's id in a btn_id
            // parameter.
            analytics.logEvent(name, bundle);
        }

        private void openActivity(Class<?> activityClass) {
            Intent intent = new Intent(context, activityClass);

            // The editor receives the stable id as position_id, with is_edit_mode false, as the
            // widget and notification intents do.
            intent.putExtra("position_id", getItemId());
            intent.putExtra("is_edit_mode", false);

            context.startActivity(intent);
        }

        private void saveWidgetPrefs(String title, String body, int titleColor,
                                     int bodyColor, boolean isChecklist) {

            // All keys are suffixed with widgetId, so each widget's entries stay separate in
            // prefs_note.
            SharedPreferences widgetPref = context.getSharedPreferences(
                    "prefs_note", Context.MODE_PRIVATE);
            SharedPreferences.Editor widgetEdit = widgetPref.edit();

            widgetEdit.putString(
                    "title_widget" + widgetId, title);
            widgetEdit.putString(
                    "body_widget" + widgetId, body);
            widgetEdit.putInt(
                    "title_color_widget" + widgetId, titleColor);
            widgetEdit.putInt(
                    "background_color_widget" + widgetId, bodyColor);

            widgetEdit.putLong("position_id" + widgetId, getItemId());
            // This maps note to widget; a second widget made for the same note overwrites the
            // entry.
            widgetEdit.putInt("widget_id" + getItemId(), widgetId);
            widgetEdit.putBoolean("is_list_widget" + widgetId, isChecklist);

            // apply writes in the background, so no result or error returns here.
            widgetEdit.apply();
        }

        private void showPasswordDialog(boolean decrypt, String action) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, R.style.DialogTheme));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The margins are in raw pixels, 60 on each side, not density-scaled.
            lp.setMargins(60, 0, 60, 0);

            EditText editText = new EditText(context);

            layout.addView(editText, lp);
            builder.setView(layout);
            builder.setTitle(context.getResources().getString(R.string.dialog_input_password));
            builder.setNegativeButton(context.getResources()
                            .getString(R.string.dialog_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String password = editText.getText().toString();

                    // The positive button closes the dialog anyway, so an empty password means
                    // reopening it from the menu.
                    if (password.isEmpty()) {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.toast_password_required),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Empty text, or an empty checklist with no items, is refused before any
                    // cipher work.
                    if (getNoteText(false).isEmpty()) {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_empty_note),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (decrypt) decryptNote(password);
                    else encryptNote(password);
                }
            });
            builder.show();

        }

        private void setNoteText(String data) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    if (note.isLockedFlag()) {
                        Log.d("RecyclerViewAdapter", "execute: entered");
                        // The limit of -1 keeps trailing empty strings: "a\n" splits into ["a",
                        // ""], so a blank last item still gets its line.
                        String[] arr = data.split("\n", -1);

                        // Line i goes to item i; the loop is bounded by the item count, not by the
                        // number of lines.
                        for (int i = 0; i < note.getItemsList().size(); i++) {
                            note.getItemsList().get(i).updateText(arr[i]);
                        }
                    } else note.updateBody(data);

                    // Clearing the flag and the IV returns the note to plain text, so taps open it
                    // again.
                    note.updateFavorite(false);
                    note.updateThumbnail(null);

                    realm.copyToRealmOrUpdate(note);
                    notifyDataSetChanged();
                }
            });
        }

        private void storeEncryptedText(String encryptData, byte[] iv) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // The encrypted text now lives only in the body. Item text and done marks are
                    // wiped, so decrypting restores the text with every item unchecked.
                    if (note.isLockedFlag()) {
                        for (int i = 0; i < note.getItemsList().size(); i++) {
                            Log.d("RecyclerViewAdapter", "execute: clear " + i);

                            note.getItemsList().get(i).updateText("");
                            note.getItemsList().get(i).updateChecked(false);
                        }
                    }

                    // The IV is kept on the note because decryptNote needs the same bytes.
                    note.updateThumbnail(iv);
                    note.updateBody(encryptData);
                    note.updateFavorite(true);

                    realm.copyToRealmOrUpdate(note);
                    notifyDataSetChanged();
                }
            });
        }

        private void togglePin(long positionIds) {
            SharedPreferences.Editor editor = prefs.edit();

            // The key both records and tests the pin, and its presence decides whether this call
            // pins or unpins.
            if (prefs.contains("pinId" + positionIds)) {
                editor.remove("pinId" + positionIds);
                editor.apply();
                cancelPinNotification(positionIds);
            } else {
                editor.putLong("pinId" + positionIds, positionIds);
                editor.apply();
                showPinNotification(positionIds);
            }
        }

        private void showPinNotification(long positionId) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            // The notification is ongoing, so the user cannot swipe it away; it stays until
            // cancelPinNotification removes it.
            mBuilder.setOngoing(true);
            mBuilder.setSmallIcon(R.drawable.ic_note_notification);
            mBuilder.setContentTitle(note.getTitle());
            // Uses text without bullets: a checklist's items joined by newlines, or the body
            // otherwise.
            mBuilder.setContentText(getNoteText(false));

            // The parent stack is built from the chosen editor, so Back from the opened editor
            // leads to its declared parent activity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent intent;

            if (note.isLockedFlag()) {
                intent = new Intent(context, CheckListActivity.class);
                stackBuilder.addParentStack(CheckListActivity.class);
            } else {
                intent = new Intent(context, EditorActivity.class);
                stackBuilder.addParentStack(EditorActivity.class);
            }

            intent.putExtra("position_id", positionId);
            intent.putExtra("is_edit_mode", false);

            stackBuilder.addNextIntent(intent);

            // The note id, cast to int, is the request code, giving each pinned note its own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            mBuilder.setContentIntent(stackBuilder.getPendingIntent((int) positionId, PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O on, a notification needs a channel; the package name serves as its
            // id, and it is created again on each pin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(context.getPackageName());

                NotificationChannel mChannel = new NotificationChannel(
                        context.getPackageName(), context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);

                if (notificationManager != null)
                    notificationManager.createNotificationChannel(mChannel);
            }

            // The id goes through Integer.parseInt, so a note id outside the int range throws
            // NumberFormatException here.
            notificationManager.notify(
                    Integer.parseInt(String.valueOf(positionId)), mBuilder.build());
        }

        private void cancelPinNotification(long positionId) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses the same id derivation as notify in showPinNotification, so the pin's
            // notification is the one removed.
            notificationManager.cancel(Integer.parseInt(String.valueOf(positionId)));
        }
    }
}
