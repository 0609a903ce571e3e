package com.tonyodev.fetch2.database.i;

public final class c_2 extends a {

    public c_2() {
        super(4, 5);
    }

    @Override
    public void a(d.z.a.b db) {
        // Existing rows take 1; SQLite rejects a NOT NULL column added without a default.
        db.K("ALTER TABLE 'requests' ADD COLUMN '_download_on_enqueue' INTEGER NOT NULL DEFAULT 1");
    }

}
