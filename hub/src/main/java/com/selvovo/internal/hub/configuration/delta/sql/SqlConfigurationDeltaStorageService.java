/*
 * Stores configuration deltas as rows in a SQL table and reads them back as
 * ConfigurationDeltaEntry objects. On each write, the delta and its element-label map are
 * serialized into column pairs through DualColumnStringStorage, and the row is stamped with a
 * random id, the current time, the username and the current version name. Each write then deletes
 * rows older than the retention period when the truncation date tracker reports that no truncation
 * has happened today. Every operation runs through SqlOperationExecutor under its own metrics name
 * and takes its SQL text from the statements bean. createEntry reads columns in the same order
 * that store binds them; list and visit first require the availability service to report the table
 * as available.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaSearchTextProvider;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaTableUnavailableException;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.model.TimeFrame;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.metrics.MetricsName;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlConfigurationDeltaStorageService implements ConfigurationDeltaStorageService {
    /**
     * Each operation is reported under a name built from the class name plus a suffix; store, for
     * example, is measured as "add".
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlConfigurationDeltaStorageService.class);
    private static final MetricsName METRICS_NAME_STORE_DELTA = MetricsName.name(BASE_METRICS_NAME, "add");
    private static final MetricsName METRICS_NAME_LIST_DELTAS = MetricsName.name(BASE_METRICS_NAME, "list");
    private static final MetricsName METRICS_NAME_TRUNCATE = MetricsName.name(BASE_METRICS_NAME, "truncate");
    private static final MetricsName METRICS_NAME_GET_USERNAMES = MetricsName.name(BASE_METRICS_NAME, "get-usernames");
    private static final MetricsName METRICS_NAME_HAS_UNKNOWN_USER = MetricsName.name(BASE_METRICS_NAME,
            "has-unknown-user");
    private static final MetricsName METRICS_NAME_RETRIEVE_DELTAS = MetricsName.name(BASE_METRICS_NAME, "retrieve");
    private static final MetricsName METRICS_NAME_RETRIEVE_EXEMPLAR_ENTRIES_WITH_IMPORT_ID = MetricsName.name(
            BASE_METRICS_NAME, "retrieve-exemplar-entries-with-import-id");
    /**
     * Default retention period: truncation deletes rows whose timestamp is earlier than now minus
     * 180 days.
     */
    private static final Duration RETENTION_PERIOD = Duration.ofDays(180);

    private final ConfigurationDeltaSerializer configurationDeltaSerializer;
    private final SqlConfigurationDeltaStorageStatements statements;
    private final SqlOperationExecutor sqlExecutor;
    private final DualColumnStringStorage dualColumnStringStorage;
    private final ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer;
    private final ConfigurationDeltaTableAvailabilityService tableAvailabilityService;
    private final ConfigurationDeltaTruncationDateTracker truncationDateTracker;
    private final ConfigurationDeltaSearchTextProvider configurationDeltaSearchTextProvider;
    private final SqlStringLengthService sqlStringLengthService;
    /**
     * Holds either RETENTION_PERIOD or the period passed to the package-private constructor, and
     * is read only by deleteExpiredEntries.
     */
    private final Duration retentionPeriod;

    /**
     * Spring injection constructor; it delegates with the fixed 180-day retention period.
     */
    @Inject
    protected SqlConfigurationDeltaStorageService(ConfigurationDeltaSerializer configurationDeltaSerializer,
            SqlConfigurationDeltaStorageStatements statements, SqlOperationExecutor sqlExecutor,
            DualColumnStringStorage dualColumnStringStorage,
            ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer,
            ConfigurationDeltaTableAvailabilityService tableAvailabilityService,
            ConfigurationDeltaTruncationDateTracker truncationDateTracker,
            ConfigurationDeltaSearchTextProvider configurationDeltaSearchTextProvider,
            SqlStringLengthService sqlStringLengthService) {
        this(configurationDeltaSerializer, statements, sqlExecutor, dualColumnStringStorage,
                configurationDeltaElementLabelMapSerializer, tableAvailabilityService, truncationDateTracker,
                configurationDeltaSearchTextProvider, sqlStringLengthService, RETENTION_PERIOD);
    }

    /**
     * Accepts any retention period and stores every dependency as given, without null checks.
     */
    SqlConfigurationDeltaStorageService(ConfigurationDeltaSerializer configurationDeltaSerializer,
            SqlConfigurationDeltaStorageStatements statements, SqlOperationExecutor sqlExecutor,
            DualColumnStringStorage dualColumnStringStorage,
            ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer,
            ConfigurationDeltaTableAvailabilityService tableAvailabilityService,
            ConfigurationDeltaTruncationDateTracker truncationDateTracker,
            ConfigurationDeltaSearchTextProvider configurationDeltaSearchTextProvider,
            SqlStringLengthService sqlStringLengthService, Duration retentionPeriod) {
        this.configurationDeltaSerializer = configurationDeltaSerializer;
        this.statements = statements;
        this.sqlExecutor = sqlExecutor;
        this.dualColumnStringStorage = dualColumnStringStorage;
        this.configurationDeltaElementLabelMapSerializer = configurationDeltaElementLabelMapSerializer;
        this.tableAvailabilityService = tableAvailabilityService;
        this.truncationDateTracker = truncationDateTracker;
        this.configurationDeltaSearchTextProvider = configurationDeltaSearchTextProvider;
        this.sqlStringLengthService = sqlStringLengthService;
        this.retentionPeriod = retentionPeriod;
    }

    /**
     * The delta is required; an absent user stores a NULL username, which
     * hasRecordsWithUnknownUser later counts, and an absent import id stores NULL.
     */
    @Override
    public void store(ConfigurationDelta configurationDelta, Optional<UserContext> user,
            Map<ElementHandle, String> elementHandleToLabelMap, Optional<String> importId) {
        Preconditions.checkNotNull(configurationDelta, "Must provide a configuration delta");
        // Serialization and search-text building happen before the SQL operation, and the search
        // text is passed through sqlStringLengthService.truncate.
        String serializedDelta = configurationDeltaSerializer.serialize(configurationDelta);
        String searchText = sqlStringLengthService.truncate(
                configurationDeltaSearchTextProvider.toSearchText(configurationDelta));
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_STORE_DELTA, (Connection connection) -> {
            new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // Parameter order must match the insert SQL and createEntry's column reads:
                    // id, epoch millis, username, delta in 4/5, version, label map in 7/8, search
                    // text, import id.
                    statement.setString(1, createId());
                    statement.setLong(2, getInstant().toEpochMilli());
                    statement.setString(3, getUsername(user));
                    // The serialized delta spans two parameters; createEntry reads it back from
                    // the same pair, 4 and 5.
                    dualColumnStringStorage.setValue(statement, 4, 5, serializedDelta);
                    statement.setString(6, getConfigurationVersion());
                    dualColumnStringStorage.setValue(statement, 7, 8,
                            getSerializedConfigurationElementHandlesToLabelsMap(elementHandleToLabelMap));
                    statement.setString(9, searchText);
                    statement.setString(10, importId.orElse(null));
                    return statement.executeUpdate() == 1;
                }
            }.perform();
            // The lambda returns true whatever executeUpdate reported, so store never signals a
            // zero-row insert.
            return true;
        }));
        // check to see if we need to truncate the table (at least once a day)
        truncateTable();
    }

    @Override
    public Page<ConfigurationDeltaEntry> list(int offset, int pageSize, ConfigurationDeltaStorageFilter filter) {
        // Throws ConfigurationDeltaTableUnavailableException before any connection is used.
        checkTableAvailability();

        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_DELTAS, (Connection connection) -> {
            // Count and page share one connection and the same filter, so the total covers all
            // matches; with 35 matches, offset 20 and page size 10, the total is 35 and the page
            // holds up to 10 entries.
            int total = countEntries(connection, filter);
            List<ConfigurationDeltaEntry> entries = listEntries(connection, offset, pageSize, filter);
            return Page.create(total, offset, entries);
        }));
    }

    @Override
    public void visit(@NonNull List<String> configurationDeltaEntryIds,
            ConfigurationDeltaEntryVisitor visitor) {
        checkTableAvailability();

        // An empty id list returns without SQL, because retrieveByIds expects at least one
        // placeholder.
        if (configurationDeltaEntryIds.isEmpty()) {
            return;
        }

        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_DELTAS, (Connection connection) -> {
            return new SqlPreparedStatement<Boolean>(connection,
                    statements.retrieveByIds(configurationDeltaEntryIds)) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // JDBC parameters are 1-based, so the id at list index 0 binds to parameter 1.
                    for (int i = 0; i < configurationDeltaEntryIds.size(); i++) {
                        statement.setString(i + 1, configurationDeltaEntryIds.get(i));
                    }

                    return SqlStatementSupport.executeQuery(statement, (resultSet) -> {
                        while (resultSet.next()) {
                            // Each row is fully deserialized before the visitor sees it; a false
                            // return stops reading, leaves the remaining rows unvisited and makes
                            // the operation return false.
                            if (!visitor.accept(createEntry(resultSet, false))) {
                                return false;
                            }
                        }

                        return true;
                    });
                }
            }.perform();
        }));
    }

    @Override
    public Set<String> getUsernames(Optional<String> excludedUsername) {
        // All usernames come from one query; the excluded name is removed in Java, and equal names
        // collapse into the immutable set.
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_USERNAMES, (Connection connection) -> {
            List<String> usernames = new MultiValueSqlPreparedStatement<String>(connection,
                    statements.selectUsernames()) {
                @Override
                protected String createValue(ResultSet resultSet) throws SQLException {
                    return resultSet.getString(1);
                }
            }.perform();

            return usernames.stream()
                    .filter(s -> !excludedUsername.isPresent() || !excludedUsername.get().equals(s))
                    .collect(ImmutableSet.toImmutableSet());
        }));
    }

    @Override
    public boolean hasRecordsWithUnknownUser() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_HAS_UNKNOWN_USER, (Connection connection) -> {
            Optional<Boolean> b = new SingleValueSqlPreparedStatement<Boolean>(connection,
                    statements.hasEntryWithNullUsername()) {
                @Override
                protected Boolean createValue(ResultSet resultSet) throws SQLException {
                    // The query yields a count, so any positive value means true; if no row comes
                    // back, the empty Optional becomes false.
                    return resultSet.getInt(1) > 0;
                }
            }.perform();
            return b;
        })).orElse(false);
    }

    @Override
    public List<ConfigurationDeltaEntry> retrieveExemplarEntriesWithImportId() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_EXEMPLAR_ENTRIES_WITH_IMPORT_ID,
                (Connection connection) -> {
                    List<ConfigurationDeltaEntry> entries = new MultiValueSqlPreparedStatement<ConfigurationDeltaEntry>(
                            connection, statements.retrieveExemplarEntriesWithImportId()) {
                        @Override
                        protected ConfigurationDeltaEntry createValue(ResultSet resultSet) throws SQLException {
                            // Exemplar entries skip deserializing the delta columns and carry an
                            // empty delta instead.
                            return createEntry(resultSet, true);
                        }
                    }.perform();
                    return entries;
                }));
    }

    /**
     * updateIfNotTruncatedToday both checks and records the day, so the delete runs only when it
     * returns true.
     */
    private void truncateTable() {
        if (truncationDateTracker.updateIfNotTruncatedToday()) {
            deleteExpiredEntries();
        }
    }

    private void deleteExpiredEntries() {
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_TRUNCATE, (Connection connection) -> {
            // Cutoff example: with now at 1,000,000,000 ms and a one-day retention of 86,400,000
            // ms, the bound value is 913,600,000.
            long earliestRetainedDate = getInstant().minus(retentionPeriod).toEpochMilli();
            new SqlPreparedStatement<Boolean>(connection, statements.deleteOlderThan()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    statement.setLong(1, earliestRetainedDate);
                    statement.executeUpdate();
                    return true;
                }
            }.perform();

            return true;
        }));
    }

    /**
     * Used only by list and visit; the other read methods query without this check.
     */
    private void checkTableAvailability() {
        if (!tableAvailabilityService.isListAvailable()) {
            throw new ConfigurationDeltaTableUnavailableException();
        }
    }

    private int countEntries(Connection connection, ConfigurationDeltaStorageFilter filter) {
        // The count SQL carries the same filter placeholders as the list SQL, so both use
        // bindFilterParameters.
        return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count(filter)) {
            @Override
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                bindFilterParameters(statement, filter);
            }

            @Override
            protected Integer createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getInt(1);
            }
        }.perform().orElse(0);
    }

    private List<ConfigurationDeltaEntry> listEntries(Connection connection, int offset, int pageSize,
            ConfigurationDeltaStorageFilter filter) {
        // Offset and page size go into the SQL text through statements.list; only filter values
        // are bound as parameters.
        return new MultiValueSqlPreparedStatement<ConfigurationDeltaEntry>(connection,
                statements.list(offset, pageSize, filter)) {
            @Override
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                bindFilterParameters(statement, filter);
            }

            @Override
            protected ConfigurationDeltaEntry createValue(ResultSet resultSet) throws SQLException {
                return createEntry(resultSet, false);
            }
        }.perform();
    }

    /**
     * Columns 1 to 9 follow store's binding order. createWithEmptyDelta skips columns 4 and 5
     * entirely.
     */
    private ConfigurationDeltaEntry createEntry(ResultSet resultSet, boolean createWithEmptyDelta)
            throws SQLException {
        String id = resultSet.getString(1);
        Instant updated = Instant.ofEpochMilli(resultSet.getLong(2));
        String user = resultSet.getString(3);
        ConfigurationDelta configurationDelta;
        if (createWithEmptyDelta) {
            configurationDelta = ConfigurationDelta.createEmpty();
        } else {
            // checkNotNull throws NullPointerException when the delta column pair yields null; the
            // label-map pair below is checked the same way.
            String serializedDelta = Preconditions
                    .checkNotNull(dualColumnStringStorage.getValue(resultSet, 4, 5));
            configurationDelta = configurationDeltaSerializer.deserialize(serializedDelta);
        }
        // The stored version name is turned back into a ConfigurationVersion, so rows written
        // under older versions keep their own version.
        ConfigurationVersion version = ConfigurationVersion.fromVersionName(resultSet.getString(6));
        Map<ElementHandle, String> elementHandlesToLabels = deserializeConfigurationElementHandlesToLabelsMap(
                Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 7, 8)));
        // The import id may be null for rows stored without one.
        String importId = resultSet.getString(9);

        return new ConfigurationDeltaEntry(id, updated, user, configurationDelta, version, elementHandlesToLabels,
                importId);
    }

    private String createId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The single clock for both the insert timestamp and the truncation cutoff; subclasses can
     * override it.
     */
    protected Instant getInstant() {
        return Instant.now();
    }

    /**
     * Returns null when the user is absent, when it has no principal, or when the principal's name
     * is null, because Optional.map turns a null result into empty.
     */
    @Nullable
    private String getUsername(Optional<UserContext> user) {
        return user.map(UserContext::getPrincipal).map(Principal::getName).orElse(null);
    }

    /**
     * New rows always record the current version name.
     */
    String getConfigurationVersion() {
        return ConfigurationVersion.VERSION_CURRENT.getVersionName();
    }

    private String getSerializedConfigurationElementHandlesToLabelsMap(
            Map<ElementHandle, String> elementHandleToLabelMap) {
        return configurationDeltaElementLabelMapSerializer.serialize(elementHandleToLabelMap);
    }

    private Map<ElementHandle, String> deserializeConfigurationElementHandlesToLabelsMap(
            String serializedElementHandlesToLabels) {
        return configurationDeltaElementLabelMapSerializer.deserialize(serializedElementHandlesToLabels);
    }

    /**
     * Binding order must match the placeholders that count and list emit: search text, user,
     * excluded user, time-frame start and end, import id. Each present part adds its placeholders;
     * with only search "Foo" and a time frame, 1 is "%foo%", 2 is the start in ms and 3 is the end
     * in ms.
     */
    private void bindFilterParameters(PreparedStatement statement, ConfigurationDeltaStorageFilter filter)
            throws SQLException {
        int parameterIndex = 1;
        if (filter.getSearchText().isPresent()) {
            // The search text is lower-cased with Locale.ENGLISH and wrapped in % wildcards, so it
            // matches anywhere in the column.
            String searchText = "%" + filter.getSearchText().get().toLowerCase(Locale.ENGLISH) + "%";
            statement.setString(parameterIndex++, searchText);
        }
        // A user filter without a username binds nothing here.
        if (filter.getUser().isPresent() && filter.getUser().get().getUsername().isPresent()) {
            statement.setString(parameterIndex++, filter.getUser().get().getUsername().get());
        }
        if (filter.getExcludedUser().isPresent() && filter.getExcludedUser().get().getUsername().isPresent()) {
            statement.setString(parameterIndex++, filter.getExcludedUser().get().getUsername().get());
        }
        if (filter.getTimeFrame().isPresent()) {
            statement.setLong(parameterIndex++, filter.getTimeFrame().get().getStart().toEpochMilli());
            statement.setLong(parameterIndex++, filter.getTimeFrame().get().getEnd().toEpochMilli());
        }
        if (filter.getImportFilter().isPresent() && filter.getImportFilter().get().getId().isPresent()) {
            statement.setString(parameterIndex++, filter.getImportFilter().get().getId().get());
        }
    }
}
