/*
 * Stands in for Realm's RealmResults (io.realm): the objects that a query found. See Realm.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
