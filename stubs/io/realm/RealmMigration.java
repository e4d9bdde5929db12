// Stand-in for Realm's io.realm.RealmMigration: run on the stored rows of a file with an older schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
