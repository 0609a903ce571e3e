/*
 * Adds a required _extras text column to the requests table, filling existing rows with '{}'; the
 * superclass constructor receives 5 and 6.
 */
package com.tonyodev.fetch2.database.i;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class b extends Migration {

    public b() {
        super(5, 6);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_extras' TEXT NOT NULL DEFAULT '{}'");
    }

}
