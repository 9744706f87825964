// Stand-in for the Realm database: one in-memory store per process, a list of objects per class.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Realm INSTANCE = new Realm();

    private final Map<Class<?>, List<RealmObject>> store = new HashMap<>();

    private Realm() {
    }

    public static Realm getInstance(Context context) {
        return INSTANCE;
    }

    /** Nothing to lock or flush: the store lives in memory. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Nothing to release: the one store stays for the process. */
    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        listOf(object.getClass()).add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(listOf(clazz));
    }

    synchronized List<RealmObject> listOf(Class<?> clazz) {
        List<RealmObject> list = store.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            store.put(clazz, list);
        }
        return list;
    }
}
