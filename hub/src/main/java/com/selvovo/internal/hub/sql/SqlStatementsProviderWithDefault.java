/*
 * Injects every T, the one qualified DefaultStatements, and the ExternalPersistence data source,
 * handing all three to SqlStatementsProvider.
 */
package com.selvovo.internal.hub.sql;

import com.selvovo.hub.sql.statement.SqlStatements;
import com.selvovo.hub.sql.statement.SqlStatementsProvider;
import com.selvovo.hub.transaction.ExternalPersistence;

import java.util.Set;

import javax.inject.Inject;
import javax.sql.DataSource;

public class SqlStatementsProviderWithDefault<T extends SqlStatements> extends SqlStatementsProvider<T> {

    @Inject
    SqlStatementsProviderWithDefault(Set<T> instances, @DefaultStatements T defaultInstance,
            @ExternalPersistence DataSource dataSource) {
        super(instances, defaultInstance, dataSource);
    }

}
