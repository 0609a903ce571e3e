/*
 * Adds two required retry-count integer columns to requests, both zero in existing rows; the
 * superclass constructor receives 6 and 7.
 */
package com.tonyodev.fetch2.database.i;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class e_2 extends Migration {

    public e_2() {
        super(6, 7);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // The quoted '0' default is stored as integer 0 because of the column's INTEGER affinity.
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_max_attempts' INTEGER NOT NULL DEFAULT '0'");
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_attempts' INTEGER NOT NULL DEFAULT '0'");
    }

}
