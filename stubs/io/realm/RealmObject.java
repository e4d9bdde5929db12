// Stand-in for Realm's io.realm.RealmObject: the base of the stored models; a managed object knows its store.
package io.realm;

public abstract class RealmObject {

    // The store that manages this object; null for an unmanaged object.
    transient Realm.Store store;

    public final void deleteFromRealm() {
        store.table(getClass()).remove(Realm.Model.of(getClass()).key(this));
    }
}
