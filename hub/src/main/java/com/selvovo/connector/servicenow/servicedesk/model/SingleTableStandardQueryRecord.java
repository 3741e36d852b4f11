/*
 * Narrows StandardQueryRecord to records whose queries target one named table, supplied by
 * getTableName.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import org.eclipse.jdt.annotation.NonNull;

public abstract class SingleTableStandardQueryRecord<T extends ResultList<?>> extends StandardQueryRecord<T> {

    /**
     * The table name to query
     */
    public abstract @NonNull String getTableName();
}
