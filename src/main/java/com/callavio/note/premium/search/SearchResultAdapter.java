/*
 * Shows search results as note cards backed by a live Realm collection. Each bound row gets its
 * modified date, title, card color and body. Notes with the locked flag set and the favorite flag
 * unset show their checklist items as bullets. A tap on a note with the favorite flag shows a
 * toast; otherwise it opens the checklist or text editor, passing the note's created time, which
 * also serves as the adapter's stable item id.
 */
package com.callavio.note.premium.search;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.CheckListActivity;
import com.callavio.note.premium.editor.EditorActivity;

import app.model.Note;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends RealmRecyclerViewAdapter<Note, SearchResultAdapter.NoteViewHolder> {

    private Context context;

    public SearchResultAdapter(Context mContext, OrderedRealmCollection<Note> collection) {
        // true turns on automatic updates, so changes to the Realm results refresh the list.
        super(collection, true);
        context = mContext;

        // Stable ids come from getItemId below, which uses each note's created time value.
        setHasStableIds(true);
    }

    public void setResults(OrderedRealmCollection<Note> realmResults){
        // Passing null empties the list, which SearchNoteActivity does for empty search text.
        updateData(realmResults);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_note, parent, false);
        return new NoteViewHolder(v);
    }

    @Override
    public long getItemId(int index) {
        return getItem(index).getCreatedTimeValue();
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {
        Note note = getItem(position);
        holder.note = note;

        // The holder's note is set before this check, so a null item leaves a null note in the
        // holder and its views unchanged.
        if(note == null) return;

        // Modified time is stored in seconds while Date takes milliseconds, hence the factor
        // 1000L; for example, 90 becomes 90000. Locale.US keeps month names in English whatever
        // the device language.
        String dateStr = new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.US)
                .format(new Date(note.getModifiedTimeValue() * 1000L));
        holder.dateView.setText(dateStr);

        holder.titleView.setText(note.getTitle());
        holder.cardView.setCardBackgroundColor(note.getColorValue());

        // These notes show their items as bullets, with done items struck through.
        // strikeRanges holds start and end offsets in pairs.
        if(!(note.isFavoriteFlag()) && note.isLockedFlag()){

            StringBuilder sb = new StringBuilder();
            boolean isChecked = false;
            List<Integer> strikeRanges = new ArrayList<>();
            // For example, items milk (done) and eggs (not done) build the text • milk, a newline,
            // then • eggs, with strikeRanges [2, 6]. That pair covers milk, since the bullet and
            // its space take offsets 0 and 1.
            for (int i = 0; i < note.getItemsList().size(); i++) {
                sb.append("\u2022 ");
                isChecked = note.getItemsList().get(i).isDone();
                String restOfTodo = note.getItemsList().get(i).getDisplayText();
                if (isChecked) {
                    strikeRanges.add(sb.length());
                    sb.append(restOfTodo);
                    strikeRanges.add(sb.length());
                } else {
                    sb.append(restOfTodo);
                }
                // A newline goes only between items, so the last item has none.
                if (i != note.getItemsList().size() - 1) sb.append("\n");
            }
            SpannableStringBuilder spannableBody = new SpannableStringBuilder(sb.toString());
            int j = 0;
            // Each pair of offsets in strikeRanges becomes one strike span.
            for (int i = 0; i < strikeRanges.size() / 2; i++) {
                spannableBody.setSpan(
                        new StrikethroughSpan(),
                        strikeRanges.get(j),
                        strikeRanges.get(j + 1),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                j += 2;
            }
            holder.bodyView.setText(spannableBody, TextView.BufferType.SPANNABLE);
        } else holder.bodyView.setText(note.getBodyText());

    }

    class NoteViewHolder extends RecyclerView.ViewHolder {
        public Note note;
        public TextView bodyView;
        public TextView titleView;
        public TextView dateView;
        public CardView cardView;

        public NoteViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            bodyView = v.findViewById(R.id.tv_body);
            dateView = v.findViewById(R.id.tv_date);
            cardView = v.findViewById(R.id.cardView);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flags are checked in the same order as in onBindViewHolder, so the favorite
                    // flag wins over the locked flag, and such notes open nothing.
                    if(note.isFavoriteFlag()) {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_data_encrypted), Toast.LENGTH_SHORT).show();
                    }
                    else if (note.isLockedFlag()) {
                        openEditor(CheckListActivity.class);
                    } else {
                        openEditor(EditorActivity.class);
                    }
                }
            });

        }

        private void openEditor(Class<?> cls) {
            Intent intent = new Intent(context, cls);
            // The note's stable id (its created time), which the editors read as a long.
            intent.putExtra("position_id", getItemId());
            // Every open from search passes false for is_edit_mode.
            intent.putExtra("is_edit_mode", false);
            context.startActivity(intent);
        }
    }

}
