package com.lannevan.core.api.lookup;

/**
 * Revision lookup functionality.
 */
public interface RevisionLookup {

    /**
     * Looks up a revision.
     *
     * @param datasourceName the data source name
     * @return the revision
     */
    Revision findRevision(String datasourceName);
}
