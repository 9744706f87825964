// Stand-in for Realm's RealmQuery: a query over all stored objects of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<RealmObject> list;

    RealmQuery(List<RealmObject> list) {
        this.list = list;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(list);
    }
}
