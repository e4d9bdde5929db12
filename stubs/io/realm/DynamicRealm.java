// Stand-in for Realm's io.realm.DynamicRealm: the stored rows of a file, as a migration sees them.
package io.realm;

import java.util.List;
import java.util.Map;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(Map<String, List<Map<String, Object>>> rows) {
        schema = new RealmSchema(rows);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
