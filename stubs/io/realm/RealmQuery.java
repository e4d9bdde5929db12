// Stand-in for Realm's io.realm.RealmQuery: conditions tested on the managed objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmObject> {

    final Realm.Store store;
    private final Class<E> cls;
    // An object matches when it meets every condition of one group; or() starts the next group.
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm.Store store, Class<E> cls) {
        this.store = store;
        this.cls = cls;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        // Realm treats a null value as an isNull test, but this stub throws NullPointerException
        // once the condition is tested.
        return add(fieldName, v -> value.equals(v));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // A null value fails the same way here, when it is unboxed.
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() == value);
    }

    /** Realm's wildcards: * any run of characters, ? any one character. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*') regex.append(".*");
            else if (c == '?') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        int flags = Pattern.DOTALL
                | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        Pattern pattern = Pattern.compile(regex.toString(), flags);
        return add(fieldName, v -> v instanceof String && pattern.matcher((String) v).matches());
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number max(String fieldName) {
        Number max = null;
        for (E row : rows()) {
            // A null field value throws NullPointerException here, where Realm leaves nulls out of
            // the maximum.
            Number value = (Number) values(row, fieldName).get(0);
            if (max == null || value.doubleValue() > max.doubleValue()) max = value;
        }
        return max;
    }

    /** The matching objects, sorted. */
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : store.table(cls).values()) {
            for (List<Predicate<Object>> group : groups) {
                if (group.stream().allMatch(condition -> condition.test(object))) {
                    rows.add(cls.cast(object));
                    break;
                }
            }
        }
        if (sortField != null) rows.sort(sortOrder == Sort.DESCENDING ? (a, b) -> compare(b, a) : this::compare);
        return rows;
    }

    // A path such as "lists.itemBody" matches when any item's value matches.
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        groups.get(groups.size() - 1).add(object -> values(object, fieldName).stream().anyMatch(test));
        return this;
    }

    private static List<Object> values(Object object, String path) {
        int dot = path.indexOf('.');
        Object value = Realm.get(Realm.Model.of(object.getClass()).fields
                .get(dot < 0 ? path : path.substring(0, dot)), object);
        if (dot < 0) return Collections.singletonList(value);
        List<Object> values = new ArrayList<>();
        for (Object item : (List<?>) value) values.addAll(values(item, path.substring(dot + 1)));
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(E a, E b) {
        return ((Comparable) values(a, sortField).get(0)).compareTo(values(b, sortField).get(0));
    }
}
