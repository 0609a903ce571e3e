/*
 * Adds a required _identifier integer column to requests, 0 in existing rows; the superclass
 * constructor receives 3 and 4.
 */
package com.tonyodev.fetch2.database.i;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class f_2 extends Migration {

    public f_2() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_identifier' INTEGER NOT NULL DEFAULT 0");
    }

}
