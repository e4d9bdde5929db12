/*
 * Shows Realm notes in a RecyclerView and, on a tap, switches the caller's screen from the list to
 * an editor or a checklist for that note. The layouts, buttons, editor and checklist list passed
 * to the constructor belong to the caller; the view holders only toggle their visibility and fill
 * them in. Binding sets title, modified date and card colour, plus a body that is either the body
 * text or a bullet list built from the note's items, with done items struck through. Passing true
 * to super lets the adapter refresh itself when the Realm collection changes.
 */
package app.bubble;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListAdapter;

import app.model.ChecklistItem;
import app.model.Note;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NoteAdapter extends RealmRecyclerViewAdapter<Note, NoteAdapter.NoteViewHolder> {

    private Context context;
    private ImageView backButton;
    private ImageView newNoteButton;
    private EditText noteEditor;
    private LinearLayout listLayout, editLayout, checklistLayout, headerLayout;
    private CheckListAdapter checklistAdapter;
    private ListView checklistView;
    /**
     * Refilled from the tapped note's items each time a checklist is opened.
     */
    private RealmList<ChecklistItem> checklistItems;

    public NoteAdapter(Context context, OrderedRealmCollection<Note> data,
                       ImageView backButton, EditText noteEditor,
                       LinearLayout listLayout, LinearLayout editLayout, LinearLayout checklistLayout,
                       RealmList<ChecklistItem> checklistItems, CheckListAdapter checklistAdapter, ListView checklistView,
                       LinearLayout headerLayout, ImageView newNoteButton) {
        super(data, true);
        this.context = context;
        this.backButton = backButton;
        this.newNoteButton = newNoteButton;
        this.noteEditor = noteEditor;
        this.listLayout = listLayout;
        this.editLayout = editLayout;
        this.checklistLayout = checklistLayout;
        this.checklistItems = checklistItems;
        this.checklistAdapter = checklistAdapter;
        this.checklistView = checklistView;
        this.headerLayout = headerLayout;
        // Stable ids come from Note.getCreatedTimeValue() in getItemId, so each note's id must be unique.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {

        Note note = getItem(position);
        // Assigned before the null check, so a null item leaves holder.note null and the row's
        // views keep whatever they showed before.
        holder.note = note;

        if (note != null) {
            // The pattern is 12-hour with an AM/PM marker, and Locale.US keeps that marker in
            // English. Modified time is in seconds; multiplying by 1000L turns it into
            // milliseconds using long arithmetic.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
            String date = sdf.format(new Date(note.getModifiedTimeValue() * 1000L));

            holder.titleView.setText(note.getTitle());
            holder.dateView.setText(date);
            holder.cardView.setCardBackgroundColor(note.getColorValue());
            String bullet = "\u2022 ";
            // The top card is shown only for notes with the synced flag set, and GONE otherwise so
            // it takes no space.
            if (note.isSyncedFlag())
                holder.topCardView.setVisibility(View.VISIBLE);
            else
                holder.topCardView.setVisibility(View.GONE);

            // Encrypted notes always show getBodyText(), even when they are checklists.
            if (!note.isFavoriteFlag() && note.isLockedFlag()) {
                int beginning = 0;
                StringBuilder bulletLine = new StringBuilder();
                ArrayList<Integer> listEndPoints = new ArrayList<Integer>();
                RealmList<ChecklistItem> items = note.getItemsList();
                // Each item adds a bullet and its text, with a newline between items but none
                // after the last. For a done item, the offsets of its text, without the bullet,
                // are stored as a start and end pair. Example: items milk (done) and eggs give "•
                // milk\n• eggs" and the pair 2, 6.
                for (int i = 0; i < note.getItemsList().size(); i++) {
                    bulletLine.append(bullet);
                    boolean checked = items.get(i).isDone();
                    String itemtext = items.get(i).getDisplayText();
                    if (checked) {
                        beginning = bulletLine.length();
                        bulletLine.append(itemtext);
                        listEndPoints.add(beginning);
                        listEndPoints.add(bulletLine.length());
                    } else {
                        bulletLine.append(itemtext);
                    }

                    if (i != note.getItemsList().size() - 1) {
                        bulletLine.append("\n");
                    }

                }

                SpannableStringBuilder text = new SpannableStringBuilder(bulletLine.toString());
                // Reads the offsets two at a time, so each span covers listEndPoints[loop] to
                // [loop + 1]. With no done items nothing is struck through, and an empty items
                // list gives an empty body.
                for (int counter = 0, loop = 0; counter < listEndPoints.size() / 2; counter++, loop += 2) {
                    text.setSpan(new StrikethroughSpan(), listEndPoints.get(loop), listEndPoints.get(loop + 1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // BufferType.SPANNABLE keeps the strikethrough spans on the displayed text.
                holder.bodyView.setText(text, TextView.BufferType.SPANNABLE);

            } else {
                holder.bodyView.setText(note.getBodyText());
            }

        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        /*inflate your layout and pass it to view holder*/
        View view = inflater.inflate(R.layout.custom_row_note, parent, false);
        return new NoteViewHolder(view);
    }


    @Override
    public long getItemId(int position) {
        // Returns the created time as the stable id, so RecyclerView can match rows across Realm
        // updates.
        return getItem(position).getCreatedTimeValue();
    }

    class NoteViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind because the click listener is created only once per holder and must
         * act on the note the row shows now.
         */
        public Note note;
        public final TextView titleView, bodyView, dateView;
        public final CardView cardView, topCardView;

        public NoteViewHolder(final View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_title);
            bodyView = view.findViewById(R.id.tv_body);
            dateView = view.findViewById(R.id.tv_date);
            cardView = view.findViewById(R.id.cardView);
            topCardView = view.findViewById(R.id.cardView_top_list);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isLockedFlag chooses the checklist screen here, the same flag that selects
                    // the bullet-list body in onBindViewHolder.
                    boolean isACheckList = note.isLockedFlag();

                    // Notes with the favourite flag set only get a toast at the top of the screen;
                    // nothing opens.
                    if (note.isFavoriteFlag()) {
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.toast_data_encrypted), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else {
                        // Nothing in this adapter brings the list back, so the caller has to hide
                        // the edit or checklist layout and show the list again.
                        listLayout.setVisibility(View.GONE);
                        newNoteButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);

                        if (isACheckList) {//is a check list
                            checklistLayout.setVisibility(View.VISIBLE);
                            checklistLayout.setBackgroundColor(note.getColorValue());
                            headerLayout.setBackgroundColor(note.getColorValue());
                            // Clearing before copying keeps items of a previously opened note from
                            // remaining; setting the adapter again and notifying makes the
                            // ListView redraw from the new contents.
                            checklistItems.clear();
                            checklistItems.addAll(note.getItemsList());
                            checklistView.setAdapter(checklistAdapter);
                            checklistAdapter.notifyDataSetChanged();
                        } else {
                            editLayout.setVisibility(View.VISIBLE);
                            // The editor gets the body text and the note colour; the checklist
                            // layout is left as it was.
                            noteEditor.setText(note.getBodyText());
                            noteEditor.setBackgroundColor(note.getColorValue());
                        }
                    }

                }
            });
        }
    }

}
