// Stand-in for Realm's io.realm.OrderedRealmCollection: the ordered collections (results, lists) that adapters take.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
