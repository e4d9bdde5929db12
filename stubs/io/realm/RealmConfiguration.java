// Stand-in for Realm's io.realm.RealmConfiguration: the database file (in the app's files dir), its schema version and migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final String path;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(String path, long schemaVersion, RealmMigration migration) {
        this.path = path;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {
        private String name;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            // Without name(), Realm uses default.realm, but here the null name makes the File
            // constructor throw NullPointerException.
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), name).getPath(),
                    schemaVersion, migration);
        }
    }
}
