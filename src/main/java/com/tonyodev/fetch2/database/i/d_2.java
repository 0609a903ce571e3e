package com.tonyodev.fetch2.database.i;

public final class d_2 extends a {

    public d_2() {
        super(1, 2);
    }

    @Override
    public void a(d.z.a.b db) {
        // Nullable with no default value, so every row stored before this step reads back NULL for
        // '_tag'.
        db.K("ALTER TABLE 'requests' ADD COLUMN '_tag' TEXT NULL DEFAULT NULL");
    }

}
