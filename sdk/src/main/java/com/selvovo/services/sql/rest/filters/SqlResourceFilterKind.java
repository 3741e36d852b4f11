package com.selvovo.services.sql.rest.filters;

import com.selvovo.services.rest.filters.ResourceFilterKind;

/**
 * Resource filter kinds contributed by the SQL storage.
 */
public enum SqlResourceFilterKind implements ResourceFilterKind {

    /**
     * Requests that must pass while the database is unavailable.
     */
    DATABASE_AVAILABILITY;
}
