// Stand-in for Realm's RealmResults: a live view of the stored objects of one class, in insertion
// order; clear and remove change the store itself, and, as in Realm, add is not supported.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<RealmObject> list;

    RealmResults(List<RealmObject> list) {
        this.list = list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public E remove(int index) {
        E removed = get(index);
        list.remove(index);
        return removed;
    }
}
