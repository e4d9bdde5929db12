// Stand-in for Realm's io.realm.RealmRecyclerViewAdapter (realm-android-adapters): a RecyclerView adapter over a Realm collection.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final boolean autoUpdate;
    private final Runnable listener = this::notifyDataSetChanged;
    private OrderedRealmCollection<T> data;
    private boolean attached;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attached = true;
        listen(true);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attached = false;
        listen(false);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Nullable
    public T getItem(int index) {
        return data == null || index < 0 || index >= data.size() ? null : data.get(index);
    }

    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        if (attached) listen(false);
        this.data = data;
        if (attached) listen(true);
        notifyDataSetChanged();
    }

    // With autoUpdate, live results refresh the list after each commit.
    private void listen(boolean on) {
        // Only RealmResults are listened to, so a RealmList given as data never refreshes, unlike
        // Realm's adapter, which listens to both. Each commit redraws the whole list.
        if (autoUpdate && data instanceof RealmResults) {
            if (on) ((RealmResults<T>) data).query.store.listeners.add(listener);
            else ((RealmResults<T>) data).query.store.listeners.remove(listener);
        }
    }
}
