package com.tonyodev.fetch2.database.i;

public final class e_2 extends a {

    public e_2() {
        super(6, 7);
    }

    @Override
    public void a(d.z.a.b db) {
        // SQLite adds one column per ALTER TABLE statement; the text default '0' is stored as
        // integer 0 by column affinity.
        db.K("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_max_attempts' INTEGER NOT NULL DEFAULT '0'");
        db.K("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_attempts' INTEGER NOT NULL DEFAULT '0'");
    }

}
