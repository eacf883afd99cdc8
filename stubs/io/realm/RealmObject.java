/*
 * Stands in for Realm's RealmObject (io.realm). It is not Serializable itself, so its fields are
 * not stored: a query sets them on each object that it returns. See Realm.
 */
package io.realm;

public abstract class RealmObject {

    Realm realm;
    /**
     * The index of this object among the stored ones when it was read.
     */
    int row;

    public void removeFromRealm() {
        realm.remove(row);
    }
}
