package com.selvovo.internal.hub.process.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.process.ScheduledProcessStorageEntry;
import com.selvovo.hub.process.ScheduledProcessStorageService;
import com.selvovo.hub.serialization.HubContextSerializer;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * {@link javax.sql.DataSource}-based storage service.
 */
@Component
public class SqlScheduledProcessStorageService implements ScheduledProcessStorageService {
    private static final MetricsName BASE_NAME = MetricsName.name(SqlScheduledProcessStorageService.class);
    private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_NAME, "insert");
    private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_NAME, "list");
    private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_NAME, "update");
    private static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_NAME, "delete");
    private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_NAME, "retrieve");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlScheduledProcessStorageServiceStatements statements;
    private final HubContextSerializer contextSerializer;

    /**
     * Constructor.
     * 
     * @param sqlExecutor
     *            extender's operations
     * @param statements
     *            extender's SQL statements
     * @param contextSerializer
     *            extender's Hub contexts serializing helper
     */
    @Inject
    SqlScheduledProcessStorageService(SqlOperationExecutor sqlExecutor,
            SqlScheduledProcessStorageServiceStatements statements, HubContextSerializer contextSerializer) {
        this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
        this.statements = Preconditions.checkNotNull(statements);
        this.contextSerializer = Preconditions.checkNotNull(contextSerializer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void create(final ScheduledProcessStorageEntry entry) throws DuplicateEntityException {
        checkEntry(entry);

        // Parameter indexes 1 to 12 follow the column list of the INSERT statement; a duplicate ID
        // is reported by the database on executeUpdate.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, (Connection connection) -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    statement.setString(1, entry.getId());
                    statement.setString(2, entry.getType());
                    // Instants are stored as epoch milliseconds in BIGINT columns, so
                    // sub-millisecond precision is lost. For example, 1.0000015 s is stored as
                    // 1000.
                    statement.setLong(3, entry.getCreated().toEpochMilli());
                    setOptionalInstant(statement, 4, entry.getCompleted());
                    setOptionalInstant(statement, 5, entry.getLastAttempt());
                    statement.setInt(6, entry.getAttempts());
                    setContext(statement, 7, entry.getTargetContext());
                    setContext(statement, 8, entry.getInformationalContext());
                    // Process data is bound as a character stream with an explicit length; it is
                    // read back from column 9 in createEntry.
                    statement.setClob(9, new StringReader(entry.getProcessData()), entry.getProcessData().length());
                    statement.setLong(10, entry.getCompletedSteps());
                    setOptionalLong(statement, 11, entry.getTotalSteps());
                    setOptionalInstant(statement, 12, entry.getPrioritized());
                    statement.executeUpdate();
                    return true;
                }
            }.perform();
        }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduledProcessStorageEntry retrieve(@NonNull String processId) throws NotFoundException {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, (Connection connection) -> {
            // Yields an Optional, and an empty one becomes a NotFoundException carrying the
            // requested ID.
            return new SingleValueSqlPreparedStatement<ScheduledProcessStorageEntry>(connection, statements.select()) {
                protected void bindParameters(PreparedStatement statement) throws SQLException {
                    statement.setString(1, processId);
                }

                @Override
                protected ScheduledProcessStorageEntry createValue(ResultSet resultSet) throws SQLException {
                    return createEntry(resultSet);
                }
            }.perform();
        })).orElseThrow(() -> newNotFoundException(processId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final ScheduledProcessStorageEntry entry) throws NotFoundException {
        checkEntry(entry);

        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, (Connection connection) -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.update()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // Type and created are left out: after insert only the mutable fields change,
                    // and ID is bound last as the WHERE key.
                    setOptionalInstant(statement, 1, entry.getCompleted());
                    setOptionalInstant(statement, 2, entry.getLastAttempt());
                    statement.setInt(3, entry.getAttempts());
                    setContext(statement, 4, entry.getTargetContext());
                    setContext(statement, 5, entry.getInformationalContext());
                    statement.setClob(6, new StringReader(entry.getProcessData()), entry.getProcessData().length());
                    statement.setLong(7, entry.getCompletedSteps());
                    setOptionalLong(statement, 8, entry.getTotalSteps());
                    setOptionalInstant(statement, 9, entry.getPrioritized());
                    statement.setString(10, entry.getId());

                    // Zero affected rows means no row has this ID; the update creates nothing.
                    if (statement.executeUpdate() == 0) {
                        throw newNotFoundException(entry);
                    }

                    return true;
                }
            }.perform();

        }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(final String processId) throws NotFoundException {
        Preconditions.checkNotNull(processId, "Must provide processId");
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE, (Connection connection) -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    statement.setString(1, processId);

                    // A delete of an unknown ID fails rather than passing silently.
                    if (statement.executeUpdate() == 0) {
                        throw newNotFoundException(processId);
                    }

                    return true;
                }
            }.perform();
        }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ScheduledProcessStorageEntry> list() {
        return listEntries(statements.list());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ScheduledProcessStorageEntry> listIncomplete() {
        return listEntries(statements.listIncomplete());
    }

    /**
     * Both list queries share the insert-order column layout and the metrics name "list".
     */
    private List<ScheduledProcessStorageEntry> listEntries(final String query) {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, (Connection connection) -> {
            return new MultiValueSqlPreparedStatement<ScheduledProcessStorageEntry>(connection, query) {
                @Override
                protected ScheduledProcessStorageEntry createValue(ResultSet resultSet) throws SQLException {
                    return createEntry(resultSet);
                }
            }.perform();
        }));
    }

    /**
     * Reads columns in SELECT order; the constructor takes type before id, unlike the column
     * order.
     */
    private ScheduledProcessStorageEntry createEntry(ResultSet resultSet) throws SQLException {
        String id = resultSet.getString(1);
        String type = resultSet.getString(2);
        Instant created = Instant.ofEpochMilli(resultSet.getLong(3));
        Optional<Instant> completed = getOptionalInstant(resultSet, 4);
        Optional<Instant> lastAttempt = getOptionalInstant(resultSet, 5);
        int attempts = resultSet.getInt(6);
        HubContext targetContext = getContext(resultSet, 7);
        HubContext informationalContext = getContext(resultSet, 8);
        String processData = SqlClobs.readAndFree(resultSet.getClob(9));
        // A NULL COMPLETED_STEPS reads as 0, because getLong returns 0 for SQL NULL and wasNull is
        // not checked here.
        Long completedSteps = resultSet.getLong(10);
        Optional<Long> totalSteps = getOptionalLong(resultSet, 11);
        Optional<Instant> prioritized = getOptionalInstant(resultSet, 12);

        return new ScheduledProcessStorageEntry(type, id, created, targetContext, informationalContext, completed,
                lastAttempt, attempts, completedSteps, totalSteps, processData, prioritized);
    }

    private NotFoundException newNotFoundException(ScheduledProcessStorageEntry entry) {
        return newNotFoundException(entry.getId());
    }

    private NotFoundException newNotFoundException(String id) {
        return new NotFoundException(MessageFormat.format("Process with ID \"{0}\" not found", id));
    }

    /**
     * A convenience method for setting in a {@link PreparedStatement} either an {@link Instant} value or {@code null}
     * if no value is present.
     * 
     * @param statement
     *            the {@link PreparedStatement}.
     * @param index
     *            the parameter index.
     * @param value
     *            the date value to set.
     */
    protected void setOptionalInstant(final PreparedStatement statement, final int index, final Optional<Instant> value)
            throws SQLException {
        if (value.isPresent()) {
            statement.setLong(index, value.get().toEpochMilli());
        } else {
            // An absent instant is stored as SQL NULL, which LIST_INCOMPLETE relies on for
            // COMPLETED.
            statement.setNull(index, Types.BIGINT);
        }
    }

    /**
     * A convenience method for getting an optional {@link Instant} from the {@code index}th column of the
     * {@link ResultSet}. If the column value is {@code null} this method will return {@link Optional#empty()}.
     * 
     * @param resultSet
     *            the {@link ResultSet}.
     * @param index
     *            the parameter index.
     * @return specified column value.
     * @throws SQLException
     */
    private Optional<Instant> getOptionalInstant(ResultSet resultSet, final int index) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull must be checked right after it to tell NULL
        // from epoch 0.
        long millis = resultSet.getLong(index);
        if (resultSet.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(Instant.ofEpochMilli(millis));
    }

    /**
     * A convenience method for setting in a {@link PreparedStatement} either a {@link Long} value or {@code null} if no
     * value is present.
     * 
     * @param statement
     *            the {@link PreparedStatement}.
     * @param index
     *            the parameter index.
     * @param value
     *            the value to set.
     */
    private void setOptionalLong(final PreparedStatement statement, final int index, final Optional<Long> value)
            throws SQLException {
        if (value.isPresent()) {
            statement.setLong(index, value.get().longValue());
        } else {
            statement.setNull(index, Types.BIGINT);
        }
    }

    /**
     * A convenience method for getting an optional {@link Long} from the {@code index}th column of the
     * {@link ResultSet}. If the column value is {@code null} this method will return {@link Optional#empty()}.
     * 
     * @param resultSet
     *            the {@link ResultSet}.
     * @param index
     *            the parameter index.
     * @return specified column value.
     * @throws SQLException
     */
    private Optional<Long> getOptionalLong(ResultSet resultSet, final int index) throws SQLException {
        long value = resultSet.getLong(index);
        if (resultSet.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    /**
     * A convenience method for getting a {@link HubContext} from the {@code index}th column of the {@link ResultSet}.
     * If the column value is {@code null} this method will return {@link HubContext#empty()}.
     * 
     * @param resultSet
     *            the {@link ResultSet}.
     * @param index
     *            the parameter index.
     * @return specified column value.
     * @throws SQLException
     */
    private HubContext getContext(ResultSet resultSet, final int index) throws SQLException {
        Clob clob = resultSet.getClob(index);
        // A NULL column maps to an empty context, the reverse of setContext, which writes empty
        // contexts as NULL.
        if (clob == null) {
            return HubContext.empty();
        }
        return contextSerializer.deserialize(SqlClobs.readAndFree(clob));
    }

    /**
     * A convenience method for setting in a {@link PreparedStatement} the {@link HubContext} value, or {@code null}
     * if the context is empty.
     * 
     * @param statement
     *            the {@link PreparedStatement}.
     * @param index
     *            the parameter index.
     * @param context
     *            the context to set.
     */
    private void setContext(final PreparedStatement statement, final int index, final HubContext context)
            throws SQLException {
        // Empty contexts are stored as NULL rather than serialized, and getContext turns NULL back
        // into an empty context.
        if (context.isEmpty()) {
            statement.setNull(index, Types.CLOB);
        } else {
            String serializedContext = contextSerializer.serialize(context);
            statement.setClob(index, new StringReader(serializedContext), serializedContext.length());
        }
    }

    private void checkEntry(ScheduledProcessStorageEntry entry) {
        Preconditions.checkNotNull(entry, "Must provide entry");
    }
}
