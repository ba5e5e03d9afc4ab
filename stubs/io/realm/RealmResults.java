/*
 * Stand-in (see Realm): the managed objects that a query found, in its order. The list is a
 * snapshot, so objects can be deleted from the Realm while it is iterated.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(objects);
        if (!sorted.isEmpty()) {
            sorted.sort(RealmQuery.order(sorted.get(0).getClass(), fieldName, sortOrder));
        }
        return new RealmResults<>(sorted);
    }
}
