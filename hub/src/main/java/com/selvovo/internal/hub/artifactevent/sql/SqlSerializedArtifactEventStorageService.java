/*
 * Rewrites stored artifact events by passing each event's serialized text through a
 * caller-supplied change. apply runs one named SQL operation through the executor, and every
 * statement inside it shares that operation's connection. The select reads every ARTIFACT_EVENT
 * row; for each row the text is read from two columns, decompressed and passed to the change. The
 * result is compressed and written back by update, while a row whose change throws
 * InvalidArtifactEventException is deleted instead. Both writes must affect exactly one row, or an
 * IllegalStateException ends the run.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.serialization.StringCompressionService;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.artifact.serialization.SerializedArtifactEventChange;
import com.selvovo.services.artifact.serialization.SerializedArtifactEventStorageService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SqlSerializedArtifactEventStorageService implements SerializedArtifactEventStorageService {
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlSerializedArtifactEventStorageService.class);
    /**
     * Metrics name for the single SQL operation that apply submits to the executor.
     */
    private static final MetricsName METRICS_NAME_APPLY = MetricsName.name(BASE_METRICS_NAME, "apply");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlSerializedArtifactEventStorageStatements statements;
    private final StringCompressionService compressionService;
    private final Logger logger;
    private final DualColumnStringStorage dualColumnStringStorage;

    /**
     * Injection constructor; it supplies a logger named after this class and delegates to the full
     * constructor.
     */
    @Inject
    public SqlSerializedArtifactEventStorageService(SqlOperationExecutor sqlExecutor,
            SqlSerializedArtifactEventStorageStatements statements,
            StringCompressionService compressionService,
            DualColumnStringStorage dualColumnStringStorage) {
        this(sqlExecutor, statements, compressionService, dualColumnStringStorage, LoggerFactory
                .getLogger(SqlSerializedArtifactEventStorageService.class));
    }

    /**
     * Each argument is required, and checkNotNull throws NullPointerException at construction
     * rather than on first use.
     */
    public SqlSerializedArtifactEventStorageService(SqlOperationExecutor sqlExecutor,
            SqlSerializedArtifactEventStorageStatements statements,
            StringCompressionService compressionService,
            DualColumnStringStorage dualColumnStringStorage, Logger logger) {
        this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
        this.statements = Preconditions.checkNotNull(statements);
        this.compressionService = Preconditions.checkNotNull(compressionService);
        this.logger = Preconditions.checkNotNull(logger);
        this.dualColumnStringStorage = Preconditions.checkNotNull(dualColumnStringStorage);
    }

    @Override
    public void apply(final SerializedArtifactEventChange change) {
        Preconditions.checkNotNull(change, "Must provide a change");
        // The callback returns true only because the operation needs a result; the whole rewrite
        // runs inside this one operation.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_APPLY, connection -> {
            invokeChange(connection, change);
            return true;
        }));

    }

    private void invokeChange(final Connection connection, final SerializedArtifactEventChange change) {
        // The select has no parameters, so nothing is bound before the query runs.
        new SqlPreparedStatement<Boolean>(connection, statements.select()) {
            @Override
            protected Boolean perform(final PreparedStatement statement) throws SQLException {

                // The row callback issues update or delete statements on the same connection while
                // this result set is still being iterated.
                SqlResultSetSupport.iterate(() -> statement.executeQuery(),
                        resultSet -> invokeChange(connection, resultSet, change));
                return true;
            }
        }.perform();

    }

    private void invokeChange(Connection connection, ResultSet resultSet, final SerializedArtifactEventChange change)
            throws SQLException {
        // Column indexes follow the select list: ID, INTEGRATION_ID, SMALL_ARTIFACT_EVENT,
        // LARGE_ARTIFACT_EVENT.
        String eventId = resultSet.getString(1);
        String integrationId = resultSet.getString(2);
        // The event text is read from columns 3 and 4, and a null value fails here with
        // NullPointerException.
        String event = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 3, 4));
        // Stored text is compressed, so the change always sees the decompressed form.
        event = compressionService.decompress(event);

        try {
            // A null result from the change throws NullPointerException instead of writing a null
            // event.
            String updatedEvent = Preconditions.checkNotNull(change.apply(event));
            update(connection, integrationId, eventId, updatedEvent);
        } catch (InvalidArtifactEventException e) {
            // invalid event, remove it
            remove(connection, integrationId, eventId);
            // Logged at trace level only, after the row has already been removed.
            logger.trace(
                    MessageFormat.format("Artifact event {0} in store {1} cannot be processed: {2}", eventId,
                            integrationId, e.getMessage()), e);
        }

    }

    /**
     * Binds ID first and INTEGRATION_ID second, matching the delete statement's WHERE clause.
     */
    private void remove(Connection connection, final String integrationId, final String eventId) {
        new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, eventId);
                statement.setString(2, integrationId);
                executeUpdateChecked(statement, integrationId, eventId);
                return true;
            }

        }.perform();
    }

    /**
     * Compresses before binding, so the stored form matches what invokeChange decompresses on
     * read.
     */
    private void update(Connection connection, final String integrationId, final String eventId,
            final String serializedArtifactEvent) {
        final String compressedEvent = compressionService.compress(serializedArtifactEvent);
        new SqlPreparedStatement<Boolean>(connection, statements.update()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                // Parameters 1 and 2 are the SMALL and LARGE event columns, and 3 and 4 are the
                // row key.
                dualColumnStringStorage.setValue(statement, 1, 2, compressedEvent);
                statement.setString(3, eventId);
                statement.setString(4, integrationId);
                executeUpdateChecked(statement, integrationId, eventId);
                return true;
            }

        }.perform();
    }

    /**
     * storeId receives the integration id; any count other than one throws, for example 0 when no
     * row matches the id pair.
     */
    private void executeUpdateChecked(PreparedStatement statement, String storeId, String eventId) throws SQLException {
        int rowsUpdated = statement.executeUpdate();
        if (rowsUpdated != 1) {
            throw new IllegalStateException(MessageFormat.format("No events in store {0} with id {1}", storeId,
                    eventId));
        }
    }
}
