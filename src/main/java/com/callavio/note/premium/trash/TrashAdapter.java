/*
 * Binds trashed notes from a live Realm result to list rows and offers restore and delete from
 * each row's context menu. The base adapter is built with auto-update on, so changes committed to
 * the Realm refresh the list, and stable ids come from each note's created-time value. Each view
 * holder keeps the note it last bound. A menu click takes the holder's item id and runs a write
 * transaction on the shared Realm that looks up the note whose id field equals that value.
 */
package com.callavio.note.premium.trash;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;

import app.model.ChecklistItem;
import app.model.Note;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrashAdapter extends RealmRecyclerViewAdapter<Note, TrashAdapter.NoteViewHolder> {

    private final Context context;
    /**
     * The activity's Realm; the holders' transactions run on it, so it must stay open as long as
     * rows can be clicked.
     */
    private final Realm realm;
    public TrashAdapter(Context context, OrderedRealmCollection<Note> data, Realm realm) {
        // true turns on auto-update: the adapter listens for changes to data and refreshes itself.
        super(data, true);
        this.context = context;
        this.realm = realm;
        // Stable ids come from Note.getCreatedTimeValue(), so the view holder maps a row to its note
        // even after positions shift.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {

        // getItem gives null when the underlying results are no longer valid; the views then keep
        // what they last showed.
        holder.note = getItem(position);

        if (holder.note != null) {

            // A new formatter is made for each bind; Locale.US keeps the AM/PM marker and digits
            // fixed whatever the device language, while the time zone is the device default.
            SimpleDateFormat sdf =
                    new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);

            // The stored modified time is treated as seconds and multiplied into milliseconds,
            // e.g. 1,000,000,000 becomes 1,000,000,000,000; the 1000L keeps the product in long
            // arithmetic.
            Date date = new Date(holder.note.getModifiedTimeValue() * 1000L);

            String dateText = sdf.format(date);

            holder.titleView.setText(holder.note.getTitle());
            holder.dateView.setText(dateText);
            // Every trashed row uses the same card colour.
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.note_separator));

            // The body is built from checklist items only when isFavoriteFlag is false and
            // isLockedFlag is true; every other combination shows getBodyText.
            if (!holder.note.isFavoriteFlag() && holder.note.isLockedFlag()) {
                StringBuilder sb = new StringBuilder();
                RealmList<ChecklistItem> items = holder.note.getItemsList();
                for (int i = 0; i < holder.note.getItemsList().size(); i++) {

                    // Each item becomes a bullet line, with a newline between items but none after
                    // the last: items a and b give "• a", a newline, then "• b"; an empty list
                    // gives empty text.
                    sb.append("\u2022 ")
                            .append(items.get(i).getDisplayText());
                    if (i != holder.note.getItemsList().size() - 1)
                        sb.append("\n");
                }
                holder.bodyView.setText(sb.toString());
            } else {
                holder.bodyView.setText(holder.note.getBodyText());
            }
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_note, parent, false);
        return new NoteViewHolder(v);
    }

    @Override
    public long getItemId(int index) {
        // Two notes with equal created-time values would share an id, which stable ids require
        // never to happen.
        return getItem(index).getCreatedTimeValue();
    }


    /**
     * Holds one row's views and the note bound to it, and acts as the listener for both the row's
     * context menu and that menu's items.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        public Note note;
        public final TextView titleView;
        public final TextView bodyView;
        public final TextView dateView;
        public final CardView cardView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            bodyView = itemView.findViewById(R.id.tv_body);
            dateView = itemView.findViewById(R.id.tv_date);
            cardView = itemView.findViewById(R.id.cardView);

            // Registered on each row's view, so opening the context menu on any row builds the
            // restore and delete items below.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            // Item ids 0 and 1 are the values onMenuItemClick branches on, so both places must
            // change together.
            MenuItem restore = menu.add(Menu.NONE, 0, Menu.NONE,context
                    .getResources().getString(R.string.context_restore));
            MenuItem delete = menu.add(Menu.NONE, 1, Menu.NONE,context
                    .getResources().getString(R.string.context_delete));
            restore.setOnMenuItemClickListener(this);
            delete.setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // This is the holder's stable item id, the bound note's created-time value from
            // getItemId, and the lookups below compare it with the note's id field.
            long id = getItemId();

                if (item.getItemId() ==0) {
                    restoreNote(id);
                    return true;
                } else if (item.getItemId() ==1) {
                    deleteNote(id);
                    return true;
                }
            // Any other menu item is left unhandled.
            return false;
        }
        private void deleteNote(final long id) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(final Realm _realm) {
                    RealmQuery<Note> query = _realm.where(Note.class);
                    query.equalTo("id", id);
                    Note noteDelete =query.findFirst();
                    // When no note matches, for example one already deleted, the transaction
                    // changes nothing.
                    if (noteDelete != null) {
                        noteDelete.deleteFromRealm();
                        notifyDataSetChanged();
                    }
                }
            });
        }
        private void restoreNote(final long id) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(final Realm _realm) {
                    RealmQuery<Note> query = _realm.where(Note.class);
                    query.equalTo("id", id);
                    Note note = query.findFirst();
                    if (note != null) {
                        // updatePinned(false) edits the managed note inside the write, then
                        // copyToRealmOrUpdate writes that same object back before the rows are
                        // refreshed.
                        note.updatePinned(false);
                        _realm.copyToRealmOrUpdate(note);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
