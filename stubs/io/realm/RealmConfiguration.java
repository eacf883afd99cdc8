/*
 * Stands in for Realm's RealmConfiguration (io.realm), which no registry here serves: it names the
 * file under the context's files folder that holds the stored objects. See Realm.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    final File file;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(File file, boolean deleteRealmIfMigrationNeeded) {
        this.file = file;
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private final File file;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder(Context context) {
            file = new File(context.getFilesDir(), "default.realm");
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(file, deleteRealmIfMigrationNeeded);
        }
    }
}
