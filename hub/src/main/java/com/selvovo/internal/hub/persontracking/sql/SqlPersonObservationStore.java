/*
 * Persists person observations in SQL tables and reads them back. The SQL text comes from
 * SqlPersonObservationStoreStatements, and each observation's repository field set is kept by
 * SqlPersonObservationRepoFieldsStore under the observation id. Every public operation passes a
 * lambda to the SqlOperationExecutor under its own metrics name and works on the Connection it is
 * handed. Storing first looks for a row matching handle, scenario, project label and date, then
 * updates that row or inserts a new one; each write shares a transaction with its repository-field
 * write. Reads rebuild StoredPersonObservation from rows, and listing streams each row through a
 * caller's converter into a consumer.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.PersonObservation;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.UserCountMetric;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlPersonObservationStore {
    /**
     * Every SQL operation below is reported under a child of this name, so each public entry point
     * can be told apart in metrics.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlPersonObservationStore.class);
    private static final MetricsName METRICS_NAME_REMOVE_BEFORE = MetricsName.name(BASE_METRICS_NAME, "removeBefore");
    private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_METRICS_NAME, "retrieve");
    private static final MetricsName METRICS_NAME_CREATE = MetricsName.name(BASE_METRICS_NAME, "create");
    private static final MetricsName METRICS_NAME_VISIT = MetricsName.name(BASE_METRICS_NAME, "visitAll");
    private static final MetricsName METRICS_NAME_RETRIEVE_USER_COUNT_METRIC = MetricsName.name(BASE_METRICS_NAME,
            "retrieveUserCountMetric");
    private static final MetricsName METRICS_NAME_RETRIEVE_TRACKED_INTEGRATIONS = MetricsName.name(BASE_METRICS_NAME,
            "retrieveTrackedIntegrations");
    private static final MetricsName METRICS_NAME_RETRIEVE_TRACKED_FIELDS = MetricsName.name(BASE_METRICS_NAME,
            "retrieveTrackedFields");
    private static final MetricsName METRICS_NAME_RETRIEVE_TRACKED_REPOSITORIES = MetricsName.name(BASE_METRICS_NAME,
            "retrieveTrackedRepositories");
    private static final MetricsName METRICS_NAME_RETRIEVE_REPOSITORY_INTEGRATION_IDS = MetricsName.name(
            BASE_METRICS_NAME, "retrieveRepositoryIntegrationIds");

    /**
     * Read-side substitute for a null integration or repository id column, applied by
     * getWithDefault in unmarshal; insert and update write the ids unchanged.
     */
    private static final String DEFAULT_ID = "unknown_id";

    /**
     * Flat, storage-ready form of a PersonObservation: the two field sets are held as single
     * comma-joined strings, and the partition label is held as collectionProjectLabel.
     */
    static class StoredPersonObservation {
        private final String id;
        private final String personHandleId;
        private final String connectorLabel;
        private final String repositoryLabel;
        private final String repositoryFields;
        private final String integrationScenarioName;
        private final Date date;
        private final int count;
        private final String collectionProjectLabel;
        private final String modelFields;

        private final String integrationId;
        private final String repositoryId;

        /**
         * The sets are converted to strings once, here, so the getters can bind them directly as
         * statement parameters.
         */
        public StoredPersonObservation(String id, String personHandleId, String connectorLabel,
                String repositoryLabel, String integrationScenarioName, String collectionProjectLabel,
                Set<String> repositoryFields, Set<String> modelFields, Date date, int count, String integrationId,
                String repositoryId) {
            this.id = id;
            this.personHandleId = personHandleId;
            this.connectorLabel = connectorLabel;
            this.repositoryLabel = repositoryLabel;
            this.integrationScenarioName = integrationScenarioName;
            this.collectionProjectLabel = collectionProjectLabel;
            this.date = date;

            this.repositoryFields = setToString(repositoryFields);
            this.modelFields = setToString(modelFields);
            this.count = count;

            this.integrationId = integrationId;
            this.repositoryId = repositoryId;
        }

        /**
         * Copies every value out of the observation; its collection partition label becomes
         * collectionProjectLabel.
         */
        public StoredPersonObservation(String id, String personHandleId, PersonObservation observation) {
            this(id, personHandleId, observation.getConnectorLabel(), observation.getRepositoryLabel(),
                    observation.getIntegrationScenarioName(), observation.getCollectionPartitionLabel(),
                    observation.getRepositoryFields(), observation.getModelFields(), observation.getDate(),
                    observation.getCount(), observation.getIntegrationId(), observation.getRepositoryId());
        }

        /**
         * Converts this stored observation back to a PersonObservation for the given person handle.
         */
        public PersonObservation toPersonObservation(PersonHandle personHandle) {
            // Splits the comma-joined strings back into sets; setToString swapped commas inside
            // items for semicolons, so the items come back as the semicolon form rather than the
            // original text.
            return PersonObservation.builder().personHandle(personHandle).connectorLabel(connectorLabel)
                    .repositoryLabel(repositoryLabel).integrationScenarioName(integrationScenarioName)
                    .collectionPartitionLabel(collectionProjectLabel).date(date)
                    .repositoryFields(ImmutableSet.copyOf(repositoryFields.split(",")))
                    .modelFields(ImmutableSet.copyOf(modelFields.split(",")))
                    .count(count).integrationId(integrationId).repositoryId(repositoryId).create();
        }

        /**
         * Example: {"x,y", "z"} becomes "x;y,z". A later split on commas yields two items, not
         * three, and distinct drops repeated items after the comma swap.
         */
        private String setToString(Set<String> fields) {
            // normalize list of strings to avoid comma issues in storage
            return fields.stream().map(s -> s.replace(',', ';')).distinct().collect(Collectors.joining(","));
        }

        public String getId() {
            return id;
        }

        public String getPersonHandleId() {
            return personHandleId;
        }

        public String getConnectorLabel() {
            return connectorLabel;
        }

        public String getRepositoryLabel() {
            return repositoryLabel;
        }

        public String getRepositoryFields() {
            return repositoryFields;
        }

        public String getIntegrationScenarioName() {
            return integrationScenarioName;
        }

        public Date getDate() {
            return date;
        }

        public int getCount() {
            return count;
        }

        public String getCollectionProjectLabel() {
            return collectionProjectLabel;
        }

        public String getModelFields() {
            return modelFields;
        }

        public String getIntegrationId() {
            return integrationId;
        }

        public String getRepositoryId() {
            return repositoryId;
        }

    }

    /**
     * Width that key columns (scenario name and project label) are cut to. Insert, update lookup
     * and retrieve all apply it, so a long key written once is matched when read back.
     */
    static final int VARCHAR_KEY_COLUMN_WIDTH = 150;

    private final SqlOperationExecutor sqlExecutor;
    private final SqlPersonObservationStoreStatements statements;
    private final SqlStringLengthService stringLengthService;
    private final TransactionalExecutor transactionalExecutor;
    private final SqlPersonObservationRepoFieldsStore repoFieldsStore;
    /**
     * Held only by store, so the look-up-then-insert sequence of one call cannot interleave with
     * another store call on this instance.
     */
    private final Object lock = new Object();

    @Inject
    public SqlPersonObservationStore(SqlOperationExecutor sqlExecutor,
            SqlPersonObservationStoreStatements statements, SqlStringLengthService stringLengthService,
            TransactionalExecutor transactionalExecutor, SqlPersonObservationRepoFieldsStore repoFieldsStore) {
        this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
        this.statements = Preconditions.checkNotNull(statements);
        this.stringLengthService = Preconditions.checkNotNull(stringLengthService);
        this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor);
        this.repoFieldsStore = Preconditions.checkNotNull(repoFieldsStore);
    }

    /**
     * If the update path matches no row, a new row is inserted. The observation's id is only used
     * for that insert; an update keeps the id found in the table.
     */
    public void store(StoredPersonObservation observation) {
        // synchronized so that concurrent insert-or-update calls do not interleave
        synchronized (lock) {
            sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_CREATE, connection -> {
                this.insertOrUpdate(connection, observation);
                return true;
            }));
        }
    }

    /**
     * Returns empty when no row matches. The key values are truncated inside the query step
     * exactly as on insert.
     */
    public Optional<StoredPersonObservation> retrieve(String handleId, String integrationScenarioName,
            String collectionProjectLabel, Date date) {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, connection -> this
                .retrieve(connection, handleId, integrationScenarioName, collectionProjectLabel, date)));
    }

    /**
     * The update is tried first because it reports false both when no matching row exists and when
     * its statement changes a row count other than one; either case falls through to insert.
     */
    private void insertOrUpdate(Connection connection, StoredPersonObservation observation) {
        if (!update(connection, observation)) {
            insert(connection, observation);
        }
    }

    /**
     * The epoch day converts to 0 milliseconds, so the range covers every stored date from the
     * epoch up to the next UTC midnight after now.
     */
    public <T> void visit(Function<StoredPersonObservation, T> converter, Consumer<T> consumer) {
        // Starts at the epoch day, as a UTC local date
        LocalDate startDate = LocalDate.ofEpochDay(0);
        // ending start date being on the next day (UTC) will ensure
        // that values stored now with the present date (when run) also
        // get pulled
        LocalDate endDate = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        visitWithinDateRange(converter, startDate, endDate, consumer);
    }

    /**
     * Both bounds are converted to UTC start-of-day milliseconds by epochMillis before binding.
     * The converter and consumer run once per row, inside the open SQL operation.
     */
    public <T> void visitWithinDateRange(Function<StoredPersonObservation, T> converter, LocalDate startDate,
            LocalDate endDate, Consumer<T> consumer) {
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_VISIT, connection -> {
            this.visit(connection, converter, startDate, endDate, consumer);
            return true;
        }));
    }

    /**
     * The cutoff is bound as epoch milliseconds, the same unit insert uses for the date column.
     */
    public void removeBefore(Date endDate) {
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_BEFORE, connection -> {
            removeBefore(connection, endDate);
            return true;
        }));
    }

    private void removeBefore(Connection connection, final Date endDate) {
        new SqlPreparedStatement<Boolean>(connection, statements.removeBefore()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setLong(1, endDate.getTime());
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * Unfiltered variant; the start-date overload below adds a lower bound on dates.
     */
    public List<UserCountMetric> retrieveUserCountMetric() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_USER_COUNT_METRIC,
                connection -> this.retrieveUserCountMetric(connection)));
    }

    public List<UserCountMetric> retrieveUserCountMetric(LocalDate startDate) {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_USER_COUNT_METRIC,
                connection -> this.retrieveUserCountMetric(connection, startDate)));
    }

    /**
     * Each row becomes an IntegrationRecord from its first two columns, in the order the statement
     * returns them.
     */
    List<PersonObservationStorageService.IntegrationRecord> retrieveTrackedIntegrations() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_TRACKED_INTEGRATIONS, connection -> {
            return new MultiValueSqlPreparedStatement<PersonObservationStorageService.IntegrationRecord>(connection,
                    statements.retrieveTrackedIntegrations()) {
                @Override
                protected PersonObservationStorageService.IntegrationRecord createValue(ResultSet resultSet)
                        throws SQLException {
                    return new PersonObservationStorageService.IntegrationRecord(resultSet.getString(1),
                            resultSet.getString(2));
                }
            }.perform();
        }));
    }

    /**
     * Binds the repository id as the single parameter and returns the first column of each row.
     */
    List<String> retrieveTrackedRepositoryFieldLabels(String repositoryId) {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_TRACKED_FIELDS, connection -> {
            return new MultiValueSqlPreparedStatement<String>(connection, statements.retrieveTrackedFieldLabels()) {
                protected void bindParameters(PreparedStatement statement) throws SQLException {
                    statement.setString(1, repositoryId);
                }

                @Override
                protected String createValue(ResultSet resultSet) throws SQLException {
                    return resultSet.getString(1);
                }
            }.perform();
        }));
    }

    /**
     * Same shape as retrieveTrackedIntegrations, building RepositoryRecord from the first two
     * columns.
     */
    List<com.selvovo.hub.person.PersonObservationStorageService.RepositoryRecord> retrieveTrackedRepositories() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_TRACKED_REPOSITORIES, connection -> {
            return new MultiValueSqlPreparedStatement<PersonObservationStorageService.RepositoryRecord>(connection,
                    statements.retrieveTrackedRepositories()) {

                @Override
                protected PersonObservationStorageService.RepositoryRecord createValue(ResultSet resultSet)
                        throws SQLException {
                    return new com.selvovo.hub.person.PersonObservationStorageService.RepositoryRecord(
                            resultSet.getString(1), resultSet.getString(2));
                }
            }.perform();
        }));
    }

    /**
     * Keys are repository ids and values are integration ids. Because a HashMultimap is used, a
     * pair returned more than once appears once in the result.
     */
    Multimap<String, String> getIntegrationsByUsedRepositories() {
        return sqlExecutor
                .execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_REPOSITORY_INTEGRATION_IDS, connection -> {
                    // Filled as a side effect of createValue, since the list that perform builds
                    // only holds placeholder booleans.
                    Multimap<String, String> result = HashMultimap.create();
                    new MultiValueSqlPreparedStatement<Boolean>(connection,
                            statements.retrieveRepositoryAndIntegrationIds()) {
                        @Override
                        protected Boolean createValue(ResultSet resultSet) throws SQLException {
                            // first value is repositoryId, second is integrationId
                            result.put(resultSet.getString(1), resultSet.getString(2));
                            // the collected values are not used, only the multimap
                            return true;
                        }
                    }.perform();
                    // The copy is immutable, so callers cannot change the map.
                    return ImmutableMultimap.copyOf(result);
                }));
    }

    /**
     * Rows are mapped through createUserCountMetric; the perform override adds nothing beyond the
     * superclass.
     */
    private List<UserCountMetric> retrieveUserCountMetric(Connection connection) {
        return new MultiValueSqlPreparedStatement<UserCountMetric>(connection,
                statements.retrieveUserCountMetric()) {
            protected List<UserCountMetric> perform(PreparedStatement statement) throws SQLException {
                return super.perform(statement);
            };

            @Override
            protected UserCountMetric createValue(ResultSet resultSet) throws SQLException {
                return createUserCountMetric(resultSet);
            }
        }.perform();
    }

    /**
     * The bound start is the date's UTC midnight in milliseconds; for example, epoch day 1 binds
     * 86,400,000.
     */
    private List<UserCountMetric> retrieveUserCountMetric(Connection connection, LocalDate startDate) {
        return new MultiValueSqlPreparedStatement<UserCountMetric>(connection,
                statements.retrieveUserCountMetricStartDate()) {
            protected List<UserCountMetric> perform(PreparedStatement statement) throws SQLException {
                statement.setLong(1, startDate.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
                return super.perform(statement);
            };

            @Override
            protected UserCountMetric createValue(ResultSet resultSet) throws SQLException {
                return createUserCountMetric(resultSet);
            }
        }.perform();
    }

    /**
     * The main row and the repository fields are written in one transaction. Repository fields are
     * not a column of this insert; they go to repoFieldsStore under the same id.
     */
    private void insert(Connection connection, final StoredPersonObservation observation) {
        transactionalExecutor.invokeInTransaction(() -> {
            new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // Parameter order must match the insert statement text. Key columns 5 and 6
                    // use the 150-wide truncation, while labels and model fields use the service
                    // default.
                    statement.setString(1, observation.getId());
                    statement.setString(2, observation.getPersonHandleId());
                    statement.setString(3, truncate(observation.getConnectorLabel()));
                    statement.setString(4, truncate(observation.getRepositoryLabel()));
                    statement.setString(5, truncateKey(observation.getIntegrationScenarioName()));
                    statement.setString(6, truncateKey(observation.getCollectionProjectLabel()));
                    statement.setString(7, truncate(observation.getModelFields()));
                    statement.setLong(8, observation.getDate().getTime());
                    statement.setInt(9, observation.getCount());
                    statement.setString(10, observation.getIntegrationId());
                    statement.setString(11, observation.getRepositoryId());
                    statement.executeUpdate();
                    return true;
                }
            }.perform();

            // Runs on the same connection, inside the same transaction, so a failure here also
            // undoes the row insert.
            repoFieldsStore.insert(connection, observation.getId(), observation.getRepositoryFields());

            return true;
        });

    }

    /**
     * Returns false when no row exists for the key, or when the update statement does not change
     * exactly one row.
     */
    private boolean update(Connection connection, final StoredPersonObservation observation) {
        // key values are truncated the same way as on insert so that stored rows are matched
        Optional<String> idToUpdate = new SingleValueSqlPreparedStatement<String>(connection,
                statements.findIdForUpdate()) {
            @Override
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, observation.getPersonHandleId());
                statement.setString(2, truncateKey(observation.getIntegrationScenarioName()));
                statement.setString(3, truncateKey(observation.getCollectionProjectLabel()));
                // The project label is bound at both positions 3 and 4, in step with the retrieve
                // query, which binds it twice the same way.
                statement.setString(4, truncateKey(observation.getCollectionProjectLabel()));
                // The date is matched as exact epoch milliseconds, so an observation with the same
                // day but a different time finds no row.
                statement.setLong(5, observation.getDate().getTime());
            }

            protected String createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getString(1);
            }

        }.perform();

        // No match: the caller falls back to insert.
        if (!idToUpdate.isPresent()) {
            return false;
        }

        // The row update and the repository-field update share one transaction.
        return transactionalExecutor.invokeInTransaction(() -> {
            boolean updateResult = new SqlPreparedStatement<Boolean>(connection, statements.update()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    statement.setString(1, truncate(observation.getConnectorLabel()));
                    statement.setString(2, truncate(observation.getRepositoryLabel()));
                    statement.setString(3, truncate(observation.getModelFields()));
                    statement.setInt(4, observation.getCount());
                    statement.setString(5, observation.getIntegrationId());
                    statement.setString(6, observation.getRepositoryId());
                    // Targets the id found by the lookup, not the id carried by the observation.
                    statement.setString(7, idToUpdate.get());
                    return statement.executeUpdate() == 1;
                }
            }.perform();
            // Repository fields are left alone when the row count was not one.
            if (!updateResult) {
                return false;
            }

            // Keyed by the existing row's id, which may differ from observation.getId().
            repoFieldsStore.update(connection, idToUpdate.get(), observation.getRepositoryFields());
            return true;
        });
    }

    /**
     * Throws IllegalStateException when the statements provide neither query variant.
     */
    private Optional<StoredPersonObservation> retrieve(Connection connection, final String handleId,
            final String integrationScenarioName, final String collectionProjectLabel, final Date date) {

        // The query that returns repository fields as a column is preferred. The fallback needs a
        // per-row call to repoFieldsStore inside unmarshal.
        String sql = statements.retrieve()
                .orElseGet(() -> statements.retrieveExcludingRepositoryFields()
                        .orElseThrow(() -> new IllegalStateException("No retrieve implementation found")));

        return new SingleValueSqlPreparedStatement<StoredPersonObservation>(connection, sql) {
            @Override
            protected Optional<StoredPersonObservation> perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, handleId);
                statement.setString(2, truncateKey(integrationScenarioName));
                statement.setString(3, truncateKey(collectionProjectLabel));
                statement.setString(4, truncateKey(collectionProjectLabel));
                statement.setLong(5, date.getTime());
                return super.perform(statement);
            }

            @Override
            protected StoredPersonObservation createValue(ResultSet resultSet) throws SQLException {
                // Whether the column-12 variant was chosen is checked again here, so unmarshal
                // knows where repository fields come from.
                return unmarshal(connection, resultSet, statements.retrieve().isPresent());
            }
        }.perform();
    }

    /**
     * Uses the same two-variant choice as retrieve, but streams rows instead of returning one.
     */
    private <T> Boolean visit(Connection connection, final Function<StoredPersonObservation, T> converter,
            LocalDate startDate, LocalDate endDate, final Consumer<T> consumer) {

        String sql = statements.listWithinDateRange()
                .orElseGet(() -> statements.listWithinDateRangeExcludingRepositoryFields()
                        .orElseThrow(() -> new IllegalStateException("No listWithinDateRange implementation found")));

        return new SqlPreparedStatement<Boolean>(connection, sql) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setLong(1, epochMillis(startDate));
                statement.setLong(2, epochMillis(endDate));
                // Each row is unmarshalled, converted and handed to the consumer while the result
                // set is open. A converter or consumer exception therefore stops the iteration.
                SqlResultSetSupport.iterate(statement::executeQuery,
                        resultSet -> consumer.accept(converter.apply(unmarshal(connection, resultSet,
                                statements.listWithinDateRange().isPresent()))));
                return true;
            }
        }.perform();
    }

    /**
     * Columns are read in order: the count, then the integration id, then the repository id. These
     * ids get no DEFAULT_ID substitution, unlike in unmarshal.
     */
    private UserCountMetric createUserCountMetric(ResultSet resultSet) throws SQLException {
        int userCount = resultSet.getInt(1);
        String integrationId = resultSet.getString(2);
        String repositoryId = resultSet.getString(3);
        return UserCountMetric.create(userCount, integrationId, repositoryId);
    }

    /**
     * Column positions 1 to 11 must match both list and retrieve statements. Column 12 is read
     * only when resultSetIncludesRepositoryFields is true; otherwise repository fields are fetched
     * by id on the same connection, one query per row.
     */
    private StoredPersonObservation unmarshal(Connection connection, ResultSet resultSet,
            boolean resultSetIncludesRepositoryFields) throws SQLException {
        String id = resultSet.getString(1);
        String personHandleId = resultSet.getString(2);

        String connectorLabel = resultSet.getString(3);
        String repositoryLabel = resultSet.getString(4);
        // Null scenario and project labels become empty strings; the connector and repository
        // labels are passed through as read.
        String integrationScenarioName = Strings.nullToEmpty(resultSet.getString(5));
        String collectionProjectLabel = Strings.nullToEmpty(resultSet.getString(6));

        Set<String> modelFields = unmarshallSet(resultSet.getString(7));

        // getLong returns 0 for a SQL NULL, so a null date column becomes the epoch.
        long date = resultSet.getLong(8);
        int count = resultSet.getInt(9);
        String integrationId = getWithDefault(resultSet, 10, DEFAULT_ID);
        String repositoryId = getWithDefault(resultSet, 11, DEFAULT_ID);

        Set<String> repositoryFields = resultSetIncludesRepositoryFields ? unmarshallSet(resultSet.getString(12))
                : repoFieldsStore.retrieve(connection, id);

        return new StoredPersonObservation(id, personHandleId, connectorLabel, repositoryLabel,
                integrationScenarioName, collectionProjectLabel, repositoryFields, modelFields, new Date(date), count,
                integrationId, repositoryId);
    }

    /**
     * Only a SQL NULL is replaced; an empty string is kept as it is.
     */
    private String getWithDefault(ResultSet resultSet, int index, String defaultValue) throws SQLException {
        String value = resultSet.getString(index);
        return value == null ? defaultValue : value;
    }

    private ImmutableSet<String> unmarshallSet(String value) {
        // Null is read as an empty string before splitting. ImmutableSet drops repeats, so "a,b,a"
        // gives {a, b}.
        return ImmutableSet.copyOf(Splitter.on(',').splitToList(Strings.nullToEmpty(value)));
    }

    private String truncateKey(String keyValue) {
        // Always cuts to the key column width of 150, whatever default the service would otherwise
        // use.
        return stringLengthService.truncate(keyValue, VARCHAR_KEY_COLUMN_WIDTH);
    }

    /**
     * Uses the service's own default length.
     */
    private String truncate(String value) {
        return stringLengthService.truncate(value);
    }

    private long epochMillis(LocalDate date) {
        // The date is taken as a UTC midnight, matching the UTC dates used by visit.
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

}
