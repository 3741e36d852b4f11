/*
 * Oracle database strategy that wires Oracle naming and SQL generation into the shared strategy.
 * It inserts rows with ids taken from each table's sequence and hides Oracle's built-in schemas.
 * An insert first builds the statement, then reads NEXTVAL in its own statement, then binds the
 * changed fields followed by that id and executes. Each database step runs through
 * PreparedStatementCallable, and query results go through SqlResult.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.PreparedStatementCallable;
import com.selvovo.internal.connector.tasktop.sql.SqlResult;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;
import com.selvovo.internal.connector.tasktop.sql.strategy.AbstractDatabaseStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlFieldHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OracleStrategy extends AbstractDatabaseStrategy<OracleSqlStatementStrategy> {

    /**
     * Compared in lower case. isFilteredSchema also hides any schema beginning with apex_.
     */
    private static final Set<String> FILTERED_SCHEMAS = ImmutableSet.of("anonymous", "ctxsys", "flows_files", "hr",
            "mdsys", "outln", "sys", "system", "xdb", "xs$null");

    public OracleStrategy(Connection connection) {
        super(connection, new OracleSqlStatementStrategy(new OracleNamingStrategy()), new SqlFieldHandler());
    }

    @Override
    public long insert(final ArtifactDelta delta) {
        final List<Field<?>> fields = new ArrayList<>(sqlStatementStrategy.getColumnFields(delta.getChangedFields()));
        final String insertStatement = sqlStatementStrategy.createInsertStatement(delta, fields);
        // The sequence value is read before the insert is prepared, so a failing insert still
        // consumes that sequence number.
        final long nextSequenceValue = getNextSequenceValue(delta);
        return new PreparedStatementCallable<Long>() {
            @Override
            protected PreparedStatement createStatement() throws SQLException {
                return connection.prepareStatement(insertStatement);
            }

            @Override
            protected Long perform(PreparedStatement statement) throws SQLException {
                // Changed fields occupy parameters 1 to fields.size(), so the id, listed last in
                // the statement, goes at fields.size() + 1; for example, three fields put the id
                // at 4.
                sqlFieldHandler.bindFieldValues(statement, 0, delta.toArtifact(), fields);
                statement.setLong(fields.size() + 1, nextSequenceValue);
                statement.executeUpdate();
                return nextSequenceValue;
            }
        }.call();
    }

    private long getNextSequenceValue(final ArtifactDelta delta) {
        return new PreparedStatementCallable<Long>() {
            @Override
            protected PreparedStatement createStatement() throws SQLException {
                return connection
                        .prepareStatement(sqlStatementStrategy.createSelectNextSequenceValueStatement(delta));
            }

            @Override
            protected Long perform(final PreparedStatement statement) throws SQLException {
                return new SqlResult<Long>() {
                    @Override
                    protected ResultSet createResultSet() throws SQLException {
                        return statement.executeQuery();
                    }

                    @Override
                    protected Long processResults(ResultSet resultSet) throws SQLException {
                        // checkState throws IllegalStateException when the query returns no row.
                        // Only the first column of the first row is read.
                        Preconditions.checkState(resultSet.next());
                        return resultSet.getLong(1);
                    }
                }.value();
            }
        }.call();

    }

    @Override
    public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope scope) {
        return new OracleSqlTableIntrospector(connection, scope);
    }

    @Override
    public boolean isFilteredSchema(ValueWithLabel schema) {
        final String schemaId = schema.getId().toLowerCase(Locale.ENGLISH);
        return FILTERED_SCHEMAS.contains(schemaId)
                || schemaId.startsWith("apex_");
    }
}
