/*
 * Stands in for Realm's RealmQuery (io.realm): filters the stored objects of one class by the
 * value of a field. See Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final RealmResults<E> results = new RealmResults<>();

    RealmQuery(Realm realm, Class<E> clazz, List<RealmObject> rows) {
        for (int row = 0; row < rows.size(); row++) {
            RealmObject object = rows.get(row);
            if (clazz.isInstance(object)) {
                object.realm = realm;
                object.row = row;
                results.add(clazz.cast(object));
            }
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (Iterator<E> it = results.iterator(); it.hasNext(); ) {
            // A null value throws NullPointerException here in this stub, unlike Realm, whose
            // equalTo accepts null and matches fields that are null.
            if (!value.equals(fieldValue(it.next(), fieldName))) {
                it.remove();
            }
        }
        return this;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        return results;
    }

    private static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
