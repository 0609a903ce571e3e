package com.tonyodev.fetch2.database.i;

public final class f_2 extends a {

    public f_2() {
        super(3, 4);
    }

    @Override
    public void a(d.z.a.b db) {
        // Rows already stored get identifier 0 rather than NULL, because the column is NOT NULL.
        db.K("ALTER TABLE 'requests' ADD COLUMN '_identifier' INTEGER NOT NULL DEFAULT 0");
    }

}
