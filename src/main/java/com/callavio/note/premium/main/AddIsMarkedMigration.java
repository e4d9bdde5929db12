/*
 * Adds a required boolean isMarked field to NoteItem when an existing local Realm file is upgraded
 * from schema version 0.
 */
package com.callavio.note.premium.main;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

class AddIsMarkedMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        Log.d("Migration", "oldversion: " + oldVersion);
        // Only files still at version 0 get the field, so a file already at a later version is
        // left unchanged.
        if (oldVersion == 0) {
            schema.get("NoteItem")
                    .addField("isMarked", Boolean.class, FieldAttribute.REQUIRED);
        }
    }
}
