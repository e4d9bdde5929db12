// Stand-in for Realm (io.realm.Realm): an in-memory store of the managed objects, written whole to one file per configuration at each commit.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    // Open stores by file path. A store is dropped when its last instance closes, so the next
    // instance reads the file again.
    private static final Map<String, Store> stores = new HashMap<>();

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        // Realm.init also sets a default configuration, but this stub does not, so
        // getDefaultInstance throws NullPointerException until setDefaultConfiguration has been
        // called.
        Realm.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Store store = stores.get(configuration.path);
        if (store == null) {
            store = new Store(configuration);
            stores.put(configuration.path, store);
        }
        store.openCount++;
        return new Realm(store);
    }

    public void close() {
        if (--store.openCount == 0) stores.remove(store.configuration.path);
    }

    public String getPath() {
        return store.configuration.path;
    }

    public void executeTransaction(Transaction transaction) {
        // Unlike Realm, this opens no write transaction and cancels none. If execute throws, its
        // changes to managed objects stay in memory and reach the file only at a later commit.
        transaction.execute(this);
        store.commit();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(store, cls);
    }

    public <E extends RealmObject> E createObject(Class<E> cls, Object primaryKeyValue) {
        E object = cls.cast(store.newObject(cls));
        Model model = Model.of(cls);
        set(model.primaryKey, object, primaryKeyValue);
        // A primary key that is already present replaces the existing object here, where Realm
        // throws RealmPrimaryKeyConstraintException.
        store.table(cls).put(model.key(object), object);
        return object;
    }

    /**
     * A managed object is returned as it is. An unmanaged one is copied into the managed object
     * with its primary key (made when there is none), list items too, and that one is returned.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object.store == store) return object;
        Model model = Model.of(object.getClass());
        Map<Object, RealmObject> table = store.table(object.getClass());
        RealmObject managed = table.get(model.key(object));
        if (managed == null) {
            managed = store.newObject(object.getClass());
            table.put(model.key(object), managed);
        }
        for (Field field : model.fields.values()) {
            Object value = get(field, object);
            if (field.getType() == RealmList.class) {
                RealmList<RealmObject> items = new RealmList<>();
                if (value != null) {
                    for (Object item : (List<?>) value) items.add(copyToRealmOrUpdate((RealmObject) item));
                }
                value = items;
            }
            set(field, managed, value);
        }
        return (E) managed;
    }

    /** A detached copy of a managed object, its list items copied too. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Realm throws IllegalArgumentException for an unmanaged object, but this stub copies any
        // object it is given.
        Model model = Model.of(object.getClass());
        E copy = (E) newInstance(object.getClass());
        for (Field field : model.fields.values()) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<RealmObject> items = new RealmList<>();
                for (Object item : (List<?>) value) items.add(copyFromRealm((RealmObject) item));
                value = items;
            }
            set(field, copy, value);
        }
        return copy;
    }

    /**
     * The objects of one configuration. The file holds the schema version (a long) and then a
     * serialized map of class names to rows; a row maps stored field names to values, a list
     * field to the primary keys of its items.
     */
    static final class Store {
        final RealmConfiguration configuration;
        // Rows read from the file, by class name, until that class is first used.
        final Map<String, List<Map<String, Object>>> rows;
        // Managed objects by class name and primary key.
        final Map<String, Map<Object, RealmObject>> tables = new HashMap<>();
        // Run after each commit (auto-updating adapters).
        final List<Runnable> listeners = new ArrayList<>();
        // Counts commits, so that live results know when to read again.
        long version;
        int openCount;

        @SuppressWarnings("unchecked")
        Store(RealmConfiguration configuration) {
            this.configuration = configuration;
            File file = new File(configuration.path);
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    long fileVersion = in.readLong();
                    rows = (Map<String, List<Map<String, Object>>>) in.readObject();
                    // Realm throws when the file's schema version is above the configured one.
                    // Here such a file is read without a migration and is then written back with
                    // the lower configured version.
                    if (fileVersion < configuration.schemaVersion) {
                        configuration.migration.migrate(new DynamicRealm(rows), fileVersion,
                                configuration.schemaVersion);
                    }
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            } else {
                rows = new HashMap<>();
            }
            write();
        }

        void commit() {
            write();
            version++;
            for (Runnable listener : listeners) listener.run();
        }

        private void write() {
            Map<String, List<Map<String, Object>>> all = new HashMap<>(rows);
            for (Map.Entry<String, Map<Object, RealmObject>> table : tables.entrySet()) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (RealmObject object : table.getValue().values()) {
                    Map<String, Object> row = new HashMap<>();
                    for (Map.Entry<String, Field> field : Model.of(object.getClass()).fields.entrySet()) {
                        Object value = get(field.getValue(), object);
                        if (value instanceof RealmList) {
                            ArrayList<Object> keys = new ArrayList<>();
                            for (Object item : (List<?>) value) keys.add(Model.of(item.getClass()).key(item));
                            value = keys;
                        }
                        row.put(field.getKey(), value);
                    }
                    list.add(row);
                }
                all.put(table.getKey(), list);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.path))) {
                out.writeLong(configuration.schemaVersion);
                out.writeObject(all);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /** The managed objects of a class, made from its stored rows on first use. */
        Map<Object, RealmObject> table(Class<?> cls) {
            Model model = Model.of(cls);
            Map<Object, RealmObject> table = tables.get(model.name);
            if (table != null) return table;
            table = new LinkedHashMap<>();
            tables.put(model.name, table);
            List<Map<String, Object>> stored = rows.remove(model.name);
            if (stored == null) return table;
            for (Map<String, Object> row : stored) {
                RealmObject object = newObject(cls);
                for (Map.Entry<String, Field> field : model.fields.entrySet()) {
                    Object value = row.get(field.getKey());
                    if (value instanceof List) {
                        Map<Object, RealmObject> items = table(elementType(field.getValue()));
                        RealmList<RealmObject> list = new RealmList<>();
                        for (Object key : (List<?>) value) {
                            if (items.containsKey(key)) list.add(items.get(key));
                        }
                        value = list;
                    }
                    // A missing value leaves the field's default.
                    if (value != null) set(field.getValue(), object, value);
                }
                table.put(model.key(object), object);
            }
            return table;
        }

        /** A new managed object with empty lists. */
        RealmObject newObject(Class<?> cls) {
            RealmObject object = newInstance(cls);
            object.store = this;
            for (Field field : Model.of(cls).fields.values()) {
                if (field.getType() == RealmList.class) set(field, object, new RealmList<>());
            }
            return object;
        }
    }

    /** A model class: its stored name, its stored fields by stored name, its primary key. */
    static final class Model {
        private static final Map<Class<?>, Model> models = new HashMap<>();

        final String name;
        final Map<String, Field> fields = new LinkedHashMap<>();
        Field primaryKey;

        private Model(Class<?> cls) {
            RealmClass realmClass = cls.getAnnotation(RealmClass.class);
            name = realmClass != null && !realmClass.name().isEmpty() ? realmClass.name() : cls.getSimpleName();
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                RealmField realmField = field.getAnnotation(RealmField.class);
                fields.put(realmField != null ? realmField.name() : field.getName(), field);
                if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field;
            }
        }

        static Model of(Class<?> cls) {
            return models.computeIfAbsent(cls, Model::new);
        }

        Object key(Object object) {
            return get(primaryKey, object);
        }
    }

    static Class<?> elementType(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static RealmObject newInstance(Class<?> cls) {
        try {
            return (RealmObject) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
