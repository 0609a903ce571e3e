package com.tonyodev.fetch2.database.i;

/**
 * Base of the download database's schema steps: a Room migration from one version to the next.
 */
public abstract class Migration extends androidx.room.migration.Migration {

    /**
     * Both versions go to Room as given. Each subclass supplies the migrate step.
     */
    public Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

}
