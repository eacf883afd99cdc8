/*
 * Stands in for Realm (io.realm), which no registry here serves and whose native core does not
 * load on the JVM. The stored objects are serialized to the configuration's file: every query reads
 * it, so what one instance commits is seen by the others and after a restart.
 */
package io.realm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    private final RealmConfiguration config;
    /**
     * The stored objects while a transaction is open, written back by commitTransaction.
     */
    private List<RealmObject> transaction;

    private Realm(RealmConfiguration config) {
        this.config = config;
    }

    public static Realm getInstance(RealmConfiguration config) {
        return new Realm(config);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, transaction != null ? transaction : read());
    }

    public void beginTransaction() {
        transaction = read();
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(config.file))) {
            out.writeObject(transaction);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        transaction = null;
    }

    /**
     * The object must be Serializable: commitTransaction stores a copy of it as it is then.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        transaction.add(object);
        return object;
    }

    void remove(int row) {
        transaction.remove(row);
    }

    @SuppressWarnings("unchecked")
    private List<RealmObject> read() {
        if (!config.file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(config.file))) {
            return (List<RealmObject>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // The stored classes no longer match the code's: a migration is needed.
            if (!config.deleteRealmIfMigrationNeeded) {
                throw new IllegalStateException(e);
            }
            config.file.delete();
            return new ArrayList<>();
        }
    }
}
