/*
 * Declares the SQL text needed for person handle storage, one method per query, with each database
 * flavor's implementation supplying its own text.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

/**
 * Interface for SQL statements related to {@link SqlPersonHandleStorage}
 */
public interface SqlPersonHandleStorageStatements extends SqlStatements {
    String insert();

    String getHandleId();

    String getPersonHandle();

    String getMetadata();

    /**
     * Unlike most methods here, this one and the later option methods take arguments, so the text
     * they return can vary with the given handle ids or limit.
     */
    String getMetadataByHandleId(List<String> handleIds);

    String updateMetadata();

    String markMetadataAsRetrieved();

    String listRecordsWithoutMetadata();

    String getCountForRepository();

    String getPersonHandleOptions(int limit);

    String getPersonHandleOptionsWithFilter(int limit);

    String getOptionLabelForHandles(List<String> handleIds);

    String getOptionLabelForHandlesWithFilter(List<String> handleIds);

    String validatePersonOverride();

}
