// Stand-in for Realm's io.realm.RealmObjectSchema: one stored class, whose rows a migration changes.
package io.realm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    private final List<Map<String, Object>> rows;

    RealmObjectSchema(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /**
     * Gives every stored row the new field: false for a required boolean, otherwise no value (the
     * model's default when read).
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        boolean required = fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED);
        Object value = required && (fieldType == Boolean.class || fieldType == boolean.class) ? Boolean.FALSE : null;
        for (Map<String, Object> row : rows) row.put(fieldName, value);
        return this;
    }
}
