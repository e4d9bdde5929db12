// Stand-in for Realm's io.realm.RealmResults: live query results, read again after each commit.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final RealmQuery<E> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (version != query.store.version) {
            rows = query.rows();
            version = query.store.version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Unlike Realm, this deletes outside a write transaction too, with no check.
     */
    public boolean deleteAllFromRealm() {
        List<E> rows = rows();
        for (E row : rows) row.deleteFromRealm();
        return !rows.isEmpty();
    }
}
