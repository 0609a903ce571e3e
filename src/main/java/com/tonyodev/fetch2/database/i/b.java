package com.tonyodev.fetch2.database.i;

public final class b extends a {

    public b() {
        super(5, 6);
    }

    @Override
    public void a(d.z.a.b db) {
        // SQLite requires a non-null default when adding a NOT NULL column, so every existing row
        // receives '{}'.
        db.K("ALTER TABLE 'requests' ADD COLUMN '_extras' TEXT NOT NULL DEFAULT '{}'");
    }

}
