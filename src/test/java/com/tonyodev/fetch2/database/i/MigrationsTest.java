/*
 * Creates a version-1 SQLite database whose requests table has only an id and a url, and inserts
 * two rows. It then runs the migration chain that Room's MigrationContainer finds from version 1
 * to 7 against that same open database. Finally it checks that every column added along the way
 * holds its default value on both existing rows.
 */
package com.tonyodev.fetch2.database.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    @Test
    public void migratesVersionOneRowsToVersionSevenWithEachColumnDefault() {
        // The callback declares version 1 and creates only the two original columns, so every
        // later column must come from the migrations. onUpgrade stays empty because this helper
        // only ever states version 1.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name("fetch.db")
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE requests (_id INTEGER PRIMARY KEY, _url TEXT NOT NULL)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        })
                        .build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO requests (_id, _url) VALUES (1, 'http://127.0.0.1/a'), (2, 'http://127.0.0.1/b')");

        // Room picks the chain from version 1 to 7 out of the registered steps.
        RoomDatabase.MigrationContainer container = new RoomDatabase.MigrationContainer();
        container.addMigrations(new b(), new c_2(), new d_2(), new e_2(), new f_2(), new g_2());
        List<Migration> path = container.findMigrationPath(1, 7);
        // Six steps for versions 1 to 7 means all six registered migrations are used, one per
        // version.
        assertEquals(6, path.size());
        for (Migration migration : path) {
            // The steps must run in path order, since each one expects the schema the previous
            // step left.
            migration.migrate(db);
        }

        // None of these columns exist at version 1, so the query itself fails if any migration
        // left one out.
        Cursor cursor = db.query("SELECT _tag, _enqueue_action, _identifier, _download_on_enqueue, _extras,"
                + " _auto_retry_max_attempts, _auto_retry_attempts FROM requests ORDER BY _id");
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            assertNull(cursor.getString(0));
            assertEquals(0, cursor.getInt(1));
            assertEquals(0, cursor.getLong(2));
            // _download_on_enqueue defaults to 1, while the other numeric columns default to 0.
            assertEquals(1, cursor.getInt(3));
            assertEquals("{}", cursor.getString(4));
            // getInt would also turn a text "0" into 0, so the type check is what proves the
            // default is stored as an integer.
            assertEquals(Cursor.FIELD_TYPE_INTEGER, cursor.getType(5));
            assertEquals(0, cursor.getInt(5));
            assertEquals(0, cursor.getInt(6));
        }
        cursor.close();
        helper.close();
    }
}
