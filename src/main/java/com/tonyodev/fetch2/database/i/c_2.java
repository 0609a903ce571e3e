/*
 * Adds a required _download_on_enqueue integer column to requests, set to 1 in existing rows; the
 * superclass constructor receives 4 and 5.
 */
package com.tonyodev.fetch2.database.i;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class c_2 extends Migration {

    public c_2() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_download_on_enqueue' INTEGER NOT NULL DEFAULT 1");
    }

}
