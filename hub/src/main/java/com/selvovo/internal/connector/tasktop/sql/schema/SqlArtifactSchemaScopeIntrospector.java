/*
 * Lists the artifact fields for the table a schema scope points at. listFields gets the raw field
 * list from a table introspector that a SqlStrategy builds over the given repository and
 * connection. It fails when that list is empty and removes null entries before returning. A new
 * SqlStrategy is made for each lookup, so introspection and naming don't share one.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import java.sql.Connection;
import java.util.List;

/**
 * Responsible for understanding metadata about a relational database.
 */
class SqlArtifactSchemaScopeIntrospector {

    private final ArtifactRepository repository;
    private final Connection connection;

    /**
     * Both arguments must be non-null, or checkNotNull throws NullPointerException right away.
     */
    public SqlArtifactSchemaScopeIntrospector(ArtifactRepository repository, Connection connection) {
        this.repository = Preconditions.checkNotNull(repository);
        this.connection = Preconditions.checkNotNull(connection);
    }

    /**
     * The emptiness check runs on the raw list, before nulls are removed, so null entries for
     * unsupported columns count toward it. The failure message names the table through the naming
     * strategy's qualified table name.
     */
    public List<Field<?>> listFields(final ArtifactSchemaScope scope) {
        List<Field<?>> tableFields = introspectFields(scope);

        Preconditions.checkState(
                !tableFields.isEmpty(),
                "Expected at least one field in table %s.  "
                        + "Missing fields can be an indication that the table has been dropped, "
                        + "or that the credentials are no longer sufficient to access the table.",
                namingStrategy().getQualifiedTableName(scope));

        // remove any nulls
        return FluentIterable.from(tableFields).filter(Predicates.not(Predicates.isNull())).toList();
    }

    /**
     * Builds a fresh SqlStrategy and returns its naming strategy. Here it is used only to format
     * the table name in the error message.
     */
    NamingStrategy namingStrategy() {
        return sqlStrategy().namingStrategy();
    }

    /**
     * Delegates to the SqlStrategy's table introspector for this scope. The list may contain
     * nulls.
     */
    List<Field<?>> introspectFields(final ArtifactSchemaScope scope) {
        return sqlStrategy().createSqlTableIntrospector(scope).getFields();
    }

    /**
     * Not cached: each call makes a new SqlStrategy from the stored repository and connection.
     */
    private SqlStrategy sqlStrategy() {
        return new SqlStrategy(repository, connection);
    }

}
