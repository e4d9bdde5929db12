/*
 * Initialises Realm when the process starts and makes the named database the default for every
 * later Realm.getDefaultInstance call, at schema version 1 and with AddIsMarkedMigration.
 */
package com.callavio.note.premium.main;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm.init must run before the configuration is built or any instance is opened.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("pentanotes.realm")
                .schemaVersion(1)
                .migration(new AddIsMarkedMigration())
                .build();
        Realm.setDefaultConfiguration(config);
    }
}
