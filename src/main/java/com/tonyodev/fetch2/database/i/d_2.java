/*
 * Adds a nullable _tag text column to requests, left NULL in existing rows; the superclass
 * constructor receives 1 and 2.
 */
package com.tonyodev.fetch2.database.i;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class d_2 extends Migration {

    public d_2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_tag' TEXT NULL DEFAULT NULL");
    }

}
