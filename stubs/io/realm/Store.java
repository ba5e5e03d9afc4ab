/*
 * Stand-in (see Realm): the rows of one realm file, shared by every open instance of that file.
 *
 * File format: java.io serialisation of the schema version (a long), then a LinkedHashMap of class
 * name to its column names (ArrayList<String>), then a LinkedHashMap of class name to its rows
 * (ArrayList of HashMap<String, Object>, column name to a plain value: String, Date, boxed
 * numbers and booleans, byte[]).
 *
 * Managed objects are the model instances kept here: a query hands them out, changes made to them
 * and the rows added or deleted are written to the file by commitTransaction. One thread at a time
 * writes; a cancelled transaction reloads the file. A table's columns must match the model's fields, or the file
 * needs a migration; a table that the file lacks is added.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Store {

    final File file;
    int instances;
    /** The thread in a write transaction, or null; other writers wait for it to end. */
    private Thread writer;
    long version;
    LinkedHashMap<String, ArrayList<String>> columns;
    LinkedHashMap<String, ArrayList<HashMap<String, Object>>> rows;
    /** The managed objects of each table that has been used since the file was read. */
    private final Map<String, List<RealmObject>> objects = new HashMap<>();

    Store(File file) {
        this.file = file;
    }

    void open(RealmConfiguration configuration) {
        long target = configuration.getSchemaVersion();
        if (!file.exists()) {
            version = target;
            columns = new LinkedHashMap<>();
            rows = new LinkedHashMap<>();
            save();
            return;
        }
        load();
        if (version > target) {
            throw new IllegalArgumentException("The file's schema version " + version
                    + " is above the configured version " + target + ": " + file);
        }
        if (version < target) {
            if (configuration.getMigration() == null) {
                throw new IllegalStateException("Migration is required from schema version " + version
                        + " to " + target + ": " + file);
            }
            configuration.getMigration().migrate(new DynamicRealm(this), version, target);
            version = target;
            save();
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void load() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            version = in.readLong();
            columns = (LinkedHashMap<String, ArrayList<String>>) in.readObject();
            rows = (LinkedHashMap<String, ArrayList<HashMap<String, Object>>>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException("Not a readable realm file: " + file, e);
        }
        objects.clear();
    }

    synchronized void save() {
        for (Map.Entry<String, List<RealmObject>> table : objects.entrySet()) {
            ArrayList<HashMap<String, Object>> tableRows = new ArrayList<>();
            for (RealmObject object : table.getValue()) {
                HashMap<String, Object> row = new HashMap<>();
                for (Field field : fields(object.getClass())) {
                    row.put(field.getName(), read(field, object));
                }
                tableRows.add(row);
            }
            rows.put(table.getKey(), tableRows);
        }
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(version);
            out.writeObject(columns);
            out.writeObject(rows);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    synchronized void begin() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        writer = Thread.currentThread();
    }

    synchronized void commit() {
        checkInTransaction();
        save();
        end();
    }

    synchronized void cancel() {
        end();
        load();
    }

    private void end() {
        writer = null;
        notifyAll();
    }

    synchronized boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing a Realm is only possible inside a write transaction");
        }
    }

    /** The managed objects of the model's table, read from the stored rows on first use. */
    synchronized List<RealmObject> table(Class<? extends RealmObject> clazz) {
        String name = clazz.getSimpleName();
        List<RealmObject> list = objects.get(name);
        if (list != null) {
            return list;
        }
        ArrayList<String> names = new ArrayList<>();
        for (Field field : fields(clazz)) {
            names.add(field.getName());
        }
        ArrayList<String> stored = columns.get(name);
        if (stored == null) {
            columns.put(name, names);
            rows.put(name, new ArrayList<>());
        } else if (!new HashSet<>(stored).equals(new HashSet<>(names))) {
            throw new IllegalStateException("Migration is required: the columns of " + name + " " + stored
                    + " differ from the model's " + names);
        }
        list = new ArrayList<>();
        for (HashMap<String, Object> row : rows.get(name)) {
            RealmObject object = newInstance(clazz);
            for (Field field : fields(clazz)) {
                Object value = row.get(field.getName());
                if (value != null || !field.getType().isPrimitive()) {
                    write(field, object, value);
                }
            }
            object.store = this;
            list.add(object);
        }
        objects.put(name, list);
        return list;
    }

    synchronized void insert(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(Required.class) && read(field, object) == null) {
                throw new IllegalArgumentException("The field " + field.getName() + " is required");
            }
        }
        if (findByPrimaryKey(object) != null) {
            throw new IllegalArgumentException("Primary key value already exists: "
                    + read(primaryKey(object.getClass()), object));
        }
        RealmObject copy = newInstance(object.getClass());
        copyFields(object, copy);
        copy.store = this;
        table.add(copy);
    }

    synchronized RealmObject findByPrimaryKey(RealmObject object) {
        Field key = primaryKey(object.getClass());
        if (key == null) {
            return null;
        }
        Object value = read(key, object);
        for (RealmObject stored : table(object.getClass())) {
            if (Objects.equals(read(key, stored), value)) {
                return stored;
            }
        }
        return null;
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                object.store = null;
                return;
            }
        }
    }

    /** The persisted fields of a model: its own instance fields. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static void copyFields(RealmObject from, RealmObject to) {
        for (Field field : fields(from.getClass())) {
            write(field, to, read(field, from));
        }
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
