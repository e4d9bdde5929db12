// Stand-in for Realm's io.realm.RealmList: a list field of a model (stored as its items' primary keys).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
