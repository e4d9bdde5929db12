package com.callavio.note.premium.backup;

/**
 * A backup in cloud storage, known by its object name, EX: pentanotes.realm_1511331936
 */
public class BackupItem {

    private final String name;

    public BackupItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
