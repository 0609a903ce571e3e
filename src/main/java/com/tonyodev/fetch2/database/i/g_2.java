package com.tonyodev.fetch2.database.i;

public final class g_2 extends a {

    public g_2() {
        super(2, 3);
    }

    @Override
    public void a(d.z.a.b db) {
        // The default is REPLACE_EXISTING's value when this runs; later changes to that value
        // leave the schema unchanged.
        db.K("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT "+ f.j.a.b.REPLACE_EXISTING.getValue());
    }

}
