/*
 * Keeps person handles in SQL under random string ids, along with the person metadata, search text
 * and timestamps attached to each handle. Every public method wraps a private method that takes a
 * connection in a NamedSqlOperation with its own metrics name, and runs it through the
 * SqlOperationExecutor, which supplies the connection. Each private method builds an anonymous
 * prepared-statement subclass that binds the parameters by position and maps the result columns.
 * Handles are stored and looked up in their serialized form, so a lookup by handle matches on the
 * exact serialized text. Inserts run in an independent transaction and report a duplicate as
 * false, which getOrCreateHandleId answers by reading the id again.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.PersonHandleRecord;
import com.selvovo.hub.person.PersonHandleStorageService;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.PotentialDuplicateInsertPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlPersonHandleStore implements PersonHandleStorageService {

	/**
	 * Each operation is timed under a child of the class-level base name; updateMetadata and
	 * markMetadataAsRetrieved both report under METRICS_NAME_UPDATE_METADATA.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlPersonHandleStore.class);
	private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
	private static final MetricsName METRICS_NAME_GET_HANDLE = MetricsName.name(BASE_METRICS_NAME, "getHandle");
	private static final MetricsName METRICS_NAME_GET_HANDLE_ID = MetricsName.name(BASE_METRICS_NAME, "getHandleId");
	private static final MetricsName METRICS_NAME_GET_METADATA = MetricsName.name(BASE_METRICS_NAME, "getMetadata");
	private static final MetricsName METRICS_NAME_GET_METADATA_BY_HANDLE_ID = MetricsName.name(BASE_METRICS_NAME,
			"getMetadataByHandleId");
	private static final MetricsName METRICS_NAME_UPDATE_METADATA = MetricsName.name(BASE_METRICS_NAME,
			"updateMetadata");
	private static final MetricsName METRICS_NAME_VISIT_RECORDS_WITHOUT_METADATA = MetricsName.name(BASE_METRICS_NAME,
			"visitRecordsWithoutMetadata");

	private static final MetricsName METRICS_NAME_COUNT = MetricsName.name(BASE_METRICS_NAME, "count");
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_GET_OPTION_LABEL_FOR_HANDLE_IDS = MetricsName.name(BASE_METRICS_NAME,
			"getOptionLabelForHandleIds");
	private static final MetricsName METRICS_NAME_VALIDATE_OVERRIDE = MetricsName.name(BASE_METRICS_NAME,
			"validatePersonOverride");

	/**
	 * Id lists are split into chunks of this size, and each chunk becomes one statement with one
	 * placeholder per id; for example, 2500 ids produce three queries of 1000, 1000 and 500.
	 */
	private static final int GET_METADATA_BY_HANDLE_ID_BATCH_SIZE = 1000;

	private final SqlOperationExecutor sqlExecutor;
	private final SqlPersonHandleSerializationService personHandleSerializer;
	private final SqlPersonHandleStorageStatements statements;
	private final TransactionalExecutor transactionalExecutor;
	/**
	 * Turns each StoredPersonMetadata row into the PersonHandleRecord passed to
	 * getMetadataByHandleId consumers.
	 */
	private final PersonHandleRecordConverter personObservationRecordConverter;
	private final PersonHandleSearchTextService personHandleSearchTextService;

	@Inject
	SqlPersonHandleStore(SqlOperationExecutor sqlExecutor, SqlPersonHandleSerializationService personHandleSerializer,
			SqlPersonHandleStorageStatements statements, TransactionalExecutor transactionalExecutor,
			PersonHandleRecordConverter personObservationRecordConverter,
			PersonHandleSearchTextService personHandleSearchTextService) {
		super();
		this.sqlExecutor = sqlExecutor;
		this.personHandleSerializer = personHandleSerializer;
		this.statements = statements;
		this.transactionalExecutor = transactionalExecutor;
		this.personObservationRecordConverter = personObservationRecordConverter;
		this.personHandleSearchTextService = personHandleSearchTextService;
	}

	/**
	 * Binds the repository id as the only parameter and reads the first column as a long; if the
	 * statement yields no value, the count is reported as 0.
	 */
	@Override
	public long countPersistedHandles(String repositoryId) {
		return this.sqlExecutor
				.execute(NamedSqlOperation.create(METRICS_NAME_COUNT,
						connection -> new SingleValueSqlPreparedStatement<Long>(connection,
								this.statements.getCountForRepository()) {
							@Override
							protected void bindParameters(PreparedStatement statement) throws SQLException {
								statement.setString(1, repositoryId);
							}

							@Override
							protected Long createValue(ResultSet resultSet) throws SQLException {
								return resultSet.getLong(1);
							}
						}.perform()))
				.orElse(0L);
	}

	/**
	 * The page size goes into the statement text chosen by the statements object, not into a bound
	 * parameter; the second parameter exists only in the filtered variant.
	 */
	@Override
	public List<PersonHandleOption> listPersonHandleOptions(String repositoryId, Optional<String> searchText,
			int pageSize) {
		return this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST,
				connection -> new MultiValueSqlPreparedStatement<PersonHandleOption>(connection,
						searchText.isPresent() ? this.statements.getPersonHandleOptionsWithFilter(pageSize)
								: this.statements.getPersonHandleOptions(pageSize)) {

					@Override
					protected void bindParameters(PreparedStatement statement) throws SQLException {
						statement.setString(1, repositoryId);
						if (searchText.isPresent()) {
							// The filter is lowercased with the English locale and wrapped in
							// percent signs, so "Ann" is bound as "%ann%".
							statement.setString(2, "%" + searchText.get().toLowerCase(Locale.ENGLISH) + "%");
						}
					}

					@Override
					protected PersonHandleOption createValue(ResultSet resultSet) throws SQLException {
						return optionFromLabelColumns(resultSet);
					}

				}.perform()));
	}

	/**
	 * An empty id list returns an immutable empty list without running a query.
	 */
	@Override
	public List<PersonHandleOption> getHandleOptionForHandles(List<String> personHandleIds,
			Optional<String> searchText) {
		if (personHandleIds.isEmpty()) {
			return ImmutableList.of();
		}

		return this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_OPTION_LABEL_FOR_HANDLE_IDS,
				connection -> new MultiValueSqlPreparedStatement<PersonHandleOption>(connection,
						searchText.isPresent() ? this.statements.getOptionLabelForHandlesWithFilter(personHandleIds)
								: this.statements.getOptionLabelForHandles(personHandleIds)) {

					@Override
					protected void bindParameters(PreparedStatement statement) throws SQLException {
						// Ids take parameters 1 to n in list order, and the search pattern follows
						// them; with three ids, the ids use 1 to 3 and the pattern uses 4.
						int paramIndex = 1;
						for (String handleId : personHandleIds) {
							statement.setString(paramIndex++, handleId);
						}
						if (searchText.isPresent()) {
							statement.setString(paramIndex,
									"%" + searchText.get().toLowerCase(Locale.ENGLISH) + "%");
						}
					}

					@Override
					protected PersonHandleOption createValue(ResultSet resultSet) throws SQLException {
						return optionFromLabelColumns(resultSet);
					}

				}.perform()));
	}

	/**
	 * Binds the two repository and handle id pairs in order and returns true only when the
	 * returned integer is at least 2; get() throws NoSuchElementException if the statement yields
	 * no value.
	 */
	@Override
	public boolean isPersonOverrideValid(UserCountSettings.PersonReconciliationOverride override) {
		return this.sqlExecutor
				.execute(NamedSqlOperation.create(METRICS_NAME_VALIDATE_OVERRIDE,
						connection -> new SingleValueSqlPreparedStatement<Integer>(connection,
								this.statements.validatePersonOverride()) {
							@Override
							protected void bindParameters(PreparedStatement statement) throws SQLException {
								statement.setString(1, override.getHandleRepositoryId());
								statement.setString(2, override.getHandleId());
								statement.setString(3, override.getOtherHandleRepositoryId());
								statement.setString(4, override.getOtherHandleId());

							}

							@Override
							protected Integer createValue(ResultSet resultSet) throws SQLException {
								return resultSet.getInt(1);
							}
						}.perform()))
				.get() >= 2;
	}

	/**
	 * Reads the serialized handle stored under the id and deserializes it; the result is empty
	 * when no row matches.
	 */
	@Override
	public Optional<PersonHandle> getPersonHandle(String personHandleId) {
		return this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_HANDLE,
				connection -> getPersonHandle(connection, personHandleId))).map(personHandleSerializer::deserialize);
	}

	/**
	 * The handle is serialized first because rows are keyed by serialized text, so two handles
	 * that serialize alike resolve to the same id.
	 */
	@Override
	public Optional<String> getHandleId(PersonHandle personHandle) {
		return getHandleId(this.personHandleSerializer.serialize(personHandle));
	}

	/**
	 * Looks the id up; if it is absent, generates a fresh UUID and inserts it. If the insert
	 * reports a duplicate, the id written by the other writer is read instead. The final get()
	 * throws if that second lookup still finds nothing.
	 */
	@Override
	public String getOrCreateHandleId(PersonHandle personHandle) {
		// FIXME this should be multi-query-tolerant
		String serializedPersonHandle = this.personHandleSerializer.serialize(personHandle);
		Optional<String> personHandleId = getHandleId(serializedPersonHandle);
		if (!personHandleId.isPresent()) {
			// We need a new id
			personHandleId = Optional.of(createPersonHandleId());
			if (!insert(personHandleId.get(), serializedPersonHandle, personHandle.getRepositoryHandle().getId())) {
				// a conflict - due to a simultaneous write.
				personHandleId = getHandleId(serializedPersonHandle);
			}
		}

		return personHandleId.get();
	}

	public Optional<StoredPersonMetadata> getMetadata(String personHandleId) {

		return this.sqlExecutor
				.execute(NamedSqlOperation.create(METRICS_NAME_GET_METADATA, connection -> getMetadata(connection, personHandleId)));
	}

	/**
	 * All batches run inside one executor operation on the same connection, and each row reaches
	 * the consumer as soon as it is read. An empty list yields no batches and no query.
	 */
	@Override
	public void getMetadataByHandleId(List<String> handleIds, Consumer<PersonHandleRecord> metadataConsumer) {
		this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_METADATA_BY_HANDLE_ID, connection -> {
			List<List<String>> handleBatches = Lists.partition(handleIds, GET_METADATA_BY_HANDLE_ID_BATCH_SIZE);
			for (List<String> handleBatch : handleBatches) {
				getMetadataByHandleId(connection, handleBatch, metadataConsumer);
			}
			return true;
		}));
	}

	/**
	 * Called by SqlPersonMetadataStorageService inside its own per-record independent transaction.
	 */
	public void updateMetadata(String personHandleId, StoredPersonMetadata metadata) {
		this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE_METADATA,
				connection -> this.updateMetadata(connection, personHandleId, metadata)));
	}

	/**
	 * Binds only the current time and the id, so unlike updateMetadata it writes no metadata
	 * fields and no search text.
	 */
	@Override
	public void markMetadataAsRetrieved(String personHandleId) {
		this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE_METADATA,
				connection -> markMetadataAsRetrieved(connection, personHandleId)));
	}

	/**
	 * Each row reaches the consumer as its id plus the deserialized handle while the result set is
	 * still being iterated.
	 */
	@Override
	public void visitRecordsWithoutMetadata(BiConsumer<String, PersonHandle> consumer) {
		this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_VISIT_RECORDS_WITHOUT_METADATA,
				connection -> visitRecordsWithoutMetadata(connection, consumer)));
	}

	/**
	 * Always generates a new id, so the return value comes straight from the insert that tolerates
	 * duplicates.
	 */
	boolean insert(PersonHandle personHandle) {
		return insert(createPersonHandleId(), this.personHandleSerializer.serialize(personHandle),
				personHandle.getRepositoryHandle().getId());
	}

	private Optional<String> getHandleId(String serializedPersonHandle) {
		return this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_HANDLE_ID,
				connection -> getHandleId(connection, serializedPersonHandle)));
	}

	/**
	 * Running in an independent transaction keeps this insert's outcome separate from any
	 * transaction the caller holds.
	 */
	private boolean insert(String personHandleId, String serializedPersonHandle, String repositoryId) {
		return this.transactionalExecutor.invokeInIndependentTransaction(() -> {
			return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT,
					connection -> insert(connection, personHandleId, serializedPersonHandle, repositoryId)));
		});

	}

	private boolean insert(Connection connection, String personHandleId, String serializedPersonHandle,
			String repositoryId) {
		// Binds the id, the serialized handle and the repository id, then search text built from
		// the id alone, with the three remaining inputs empty because no metadata exists yet.
		return new PotentialDuplicateInsertPreparedStatement(connection, this.statements.insert()) {
			@Override
			protected void prepareStatement(PreparedStatement statement) throws SQLException {
				statement.setString(1, personHandleId);
				statement.setString(2, serializedPersonHandle);
				statement.setString(3, repositoryId);
				String searchText = personHandleSearchTextService.toSearchText(personHandleId, Optional.empty(),
						Optional.empty(), Optional.empty());
				statement.setString(4, searchText);

			}
		}.perform();
	}

	/**
	 * Binds the parameter inside the perform override and then delegates to the superclass,
	 * instead of using bindParameters as the count and list queries do.
	 */
	private Optional<String> getHandleId(Connection connection, String serializedPersonHandle) {
		return new SingleValueSqlPreparedStatement<String>(connection, this.statements.getHandleId()) {

			@Override
			protected Optional<String> perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, serializedPersonHandle);
				return super.perform(statement);
			}

			@Override
			protected String createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getString(1);
			}
		}.perform();
	}

	private Optional<String> getPersonHandle(Connection connection, String personHandleId) {
		return new SingleValueSqlPreparedStatement<String>(connection, this.statements.getPersonHandle()) {

			@Override
			protected Optional<String> perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, personHandleId);
				return super.perform(statement);
			}

			@Override
			protected String createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getString(1);
			}
		}.perform();
	}

	/**
	 * Maps columns 1 to 7 into StoredPersonMetadata and passes the requested handle id as the
	 * eighth argument, whereas the batch variant reads the id from column 8.
	 */
	private Optional<StoredPersonMetadata> getMetadata(Connection connection, String personHandleId) {
		return new SingleValueSqlPreparedStatement<StoredPersonMetadata>(connection, this.statements.getMetadata()) {

			@Override
			protected Optional<StoredPersonMetadata> perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, personHandleId);
				return super.perform(statement);
			}

			@Override
			protected StoredPersonMetadata createValue(ResultSet resultSet) throws SQLException {
				return new StoredPersonMetadata(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3),
						resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7),
						personHandleId);
			}
		}.perform();
	}

	/**
	 * Binds the batch ids from parameter 1 upward and converts each row into a PersonHandleRecord
	 * for the consumer; it returns true whether or not any row matched.
	 */
	private boolean getMetadataByHandleId(Connection connection, List<String> handleIdsBatch,
			Consumer<PersonHandleRecord> consumer) {
		return new SqlPreparedStatement<Boolean>(connection, this.statements.getMetadataByHandleId(handleIdsBatch)) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				int index = 1;
				for (String handle : handleIdsBatch) {
					statement.setString(index++, handle);
				}
				SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
					StoredPersonMetadata personMetadata = new StoredPersonMetadata(resultSet.getString(1),
							resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
							resultSet.getString(5), resultSet.getString(6), resultSet.getString(7),
							resultSet.getString(8));

					consumer.accept(personObservationRecordConverter.convert(personMetadata));
				});
				return true;
			}
		}.perform();
	}

	/**
	 * Binds the seven metadata fields as parameters 1 to 7, the current epoch milliseconds as 8,
	 * search text rebuilt from the id and metadata as 9, and the handle id last as 10. The
	 * updated-row count is ignored, so an unknown id still returns true.
	 */
	private boolean updateMetadata(Connection connection, String personHandleId, StoredPersonMetadata metadata) {
		return new SqlPreparedStatement<Boolean>(connection, this.statements.updateMetadata()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, metadata.getFirstName());
				statement.setString(2, metadata.getLastName());
				statement.setString(3, metadata.getDisplayName());
				statement.setString(4, metadata.getEmailLocalPart());
				statement.setString(5, metadata.getEmailDomain());
				statement.setString(6, metadata.getUsername());
				statement.setString(7, metadata.getPersonId());
				statement.setLong(8, Instant.now().toEpochMilli());
				statement.setString(9, personHandleSearchTextService.toSearchText(personHandleId, metadata));
				statement.setString(10, personHandleId);
				statement.executeUpdate();
				return true;
			}
		}.perform();
	}

	private boolean markMetadataAsRetrieved(Connection connection, String personHandleId) {
		return new SqlPreparedStatement<Boolean>(connection, this.statements.markMetadataAsRetrieved()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setLong(1, Instant.now().toEpochMilli());
				statement.setString(2, personHandleId);
				statement.executeUpdate();
				return true;
			}
		}.perform();
	}

	/**
	 * Takes no parameters, and any rows it returns are visited in result-set order.
	 */
	private boolean visitRecordsWithoutMetadata(Connection connection, BiConsumer<String, PersonHandle> consumer) {
		return new SqlPreparedStatement<Boolean>(connection, this.statements.listRecordsWithoutMetadata()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {

				SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
					String personHandleId = resultSet.getString(1);
					PersonHandle personHandle = personHandleSerializer.deserialize(resultSet.getString(2));
					consumer.accept(personHandleId, personHandle);
				});
				return true;
			}
		}.perform();
	}

	/**
	 * Reads the id, display name and email parts from columns 1 to 4; null columns become empty
	 * Optionals, so the label builder decides how to label a handle with missing parts.
	 */
	private PersonHandleOption optionFromLabelColumns(ResultSet resultSet) throws SQLException {
		String handleId = resultSet.getString(1);
		String displayName = resultSet.getString(2);
		String emailLocalPart = resultSet.getString(3);
		String emailDomain = resultSet.getString(4);
		String label = personHandleSearchTextService.buildPersonHandleLabel(handleId, Optional.ofNullable(displayName),
				Optional.ofNullable(emailLocalPart), Optional.ofNullable(emailDomain));
		return new PersonHandleOption(handleId, label);

	}

	/**
	 * A random UUID string, so ids are generated locally without a database sequence.
	 */
	private String createPersonHandleId() {
		return UUID.randomUUID().toString();
	}

}
