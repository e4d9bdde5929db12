// Stand-in for Realm's io.realm.internal.RealmObjectProxy: the interface of the proxies that Realm's annotation processor generates (this stand-in makes none).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
