// Stand-in for Realm's io.realm.RealmSchema: the stored classes of a file, by stored class name.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmSchema {

    private final Map<String, List<Map<String, Object>>> rows;

    RealmSchema(Map<String, List<Map<String, Object>>> rows) {
        this.rows = rows;
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(rows.computeIfAbsent(className, name -> new ArrayList<>()));
    }
}
