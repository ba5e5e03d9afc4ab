/*
 * Stand-in (see Realm): conditions on one model's stored rows, all of which a row must meet, and
 * an optional sort; a find computes the matching managed objects.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Store store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A field of another type never matches in this stub, where Realm rejects a query whose
        // value type differs from the field's type.
        return condition(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, stored -> Objects.equals(stored, value));
    }

    /** Case-sensitive: the stored text holds the value. */
    public RealmQuery<E> contains(String fieldName, String value) {
        return condition(fieldName, stored -> stored != null && ((String) stored).contains(value));
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = order(clazz, fieldName, sortOrder);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.table(clazz)) {
                if (conditions.stream().allMatch(condition -> condition.test(object))) {
                    found.add(clazz.cast(object));
                }
            }
        }
        if (order != null) {
            found.sort(order);
        }
        // The list is computed once, unlike Realm, whose results are live and follow later
        // commits.
        return new RealmResults<>(found);
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field field = field(clazz, fieldName);
        conditions.add(object -> test.test(Store.read(field, object)));
        return this;
    }

    /** Nulls come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Comparator<Object> order(Class<?> clazz, String fieldName, Sort sortOrder) {
        Field field = field(clazz, fieldName);
        Comparator<Object> ascending = Comparator.comparing(object -> (Comparable) Store.read(field, object),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return sortOrder == Sort.ASCENDING ? ascending : ascending.reversed();
    }

    private static Field field(Class<?> clazz, String fieldName) {
        for (Field field : Store.fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getSimpleName());
    }
}
