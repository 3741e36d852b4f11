package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

/**
 * Implementations supply the SQL text for the configuration delta table; parameter positions must
 * agree with the binding done by the storage service.
 */
public interface SqlConfigurationDeltaStorageStatements extends SqlStatements {
    String TABLE_NAME = "CONFIGURATION_DELTA";

    String insert();

    String list(int offset, int pageSize, ConfigurationDeltaStorageFilter filter);

    /**
     * Returns the SQL that retrieves the entries with the given ids, with one parameter per id.
     *
     * @param ids
     *            the ids to retrieve. This should not be empty.
     */
    String retrieveByIds(List<String> ids);

    String deleteOlderThan();

    /**
     * Must add filter placeholders in the same order and under the same conditions as list.
     */
    String count(ConfigurationDeltaStorageFilter filter);

    String selectUsernames();

    String hasEntryWithNullUsername();

    String retrieveExemplarEntriesWithImportId();
}
