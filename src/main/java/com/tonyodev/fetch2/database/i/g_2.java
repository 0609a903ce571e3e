/*
 * Adds a required _enqueue_action integer column to requests, defaulting to the value of
 * REPLACE_EXISTING; the superclass constructor receives 2 and 3.
 */
package com.tonyodev.fetch2.database.i;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tonyodev.fetch2.EnqueueAction;

public final class g_2 extends Migration {

    public g_2() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // The enum value is concatenated into the SQL text when migrate runs, so existing rows
        // receive whatever getValue() returns at that moment.
        db.execSQL("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT "+ EnqueueAction.REPLACE_EXISTING.getValue());
    }

}
