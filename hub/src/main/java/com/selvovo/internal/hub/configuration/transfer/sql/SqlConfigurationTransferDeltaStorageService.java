/*
 * Keeps configuration deltas from an upload in one SQL table, with each row keyed by a generated
 * entry id together with its upload id. Each operation goes through the shared SQL executor under
 * its own metrics name, and the SQL text comes from the statements bean. Large text values are
 * split across a SMALL_ and a LARGE_ column pair by the dual-column storage helper. Reads turn
 * rows back into entries through createEntry, so its column order has to match the SELECT column
 * list.
 */
package com.selvovo.internal.hub.configuration.transfer.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExportModel;
import com.selvovo.hub.configuration.transfer.ConfigurationTransferDeltaStorageService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlConfigurationTransferDeltaStorageService implements ConfigurationTransferDeltaStorageService {

	/**
	 * Metrics names are children of this base, one per operation, so each operation is timed
	 * separately.
	 */
	private static final MetricsName METRICS_BASE = MetricsName.name(SqlConfigurationTransferDeltaStorageService.class);
	private static final MetricsName METRICS_STORE = MetricsName.name(METRICS_BASE, "store");
	private static final MetricsName METRICS_RETRIEVE = MetricsName.name(METRICS_BASE, "retrieve");
	private static final MetricsName METRICS_VISIT = MetricsName.name(METRICS_BASE, "visit");
	private static final MetricsName METRICS_DELETE = MetricsName.name(METRICS_BASE, "delete");

	private final ConfigurationDeltaSerializer configurationDeltaSerializer;
	private final SqlConfigurationTransferDeltaStorageStatements statements;
	private final SqlOperationExecutor sqlExecutor;
	private final DualColumnStringStorage dualColumnStringStorage;
	private final ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer;

	@Inject
	SqlConfigurationTransferDeltaStorageService(
			ConfigurationDeltaSerializer configurationDeltaSerializer,
			SqlConfigurationTransferDeltaStorageStatements statements,
			SqlOperationExecutor sqlExecutor,
			DualColumnStringStorage dualColumnStringStorage,
			ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer) {
		this.configurationDeltaSerializer = configurationDeltaSerializer;
		this.statements = statements;
		this.sqlExecutor = sqlExecutor;
		this.dualColumnStringStorage = dualColumnStringStorage;
		this.configurationDeltaElementLabelMapSerializer = configurationDeltaElementLabelMapSerializer;
	}

	@Override
	public String store(String uploadId, final ConfigurationDeltaExportModel.Delta delta) {
		// The id is a fresh random UUID rather than a database sequence, so the caller learns it
		// from this method's return value.
		final String entryId = UUID.randomUUID().toString();
		final String serializedMap = delta.getSerializedConfigurationElementHandlesToLabels();
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_STORE, (Connection connection) -> new SqlPreparedStatement<Boolean>(
				connection, statements.insert()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// Bind positions follow the INSERT column list: 1 id, 2 upload id, 3 updated, 4
				// user, 5–6 delta pair, 7–8 label map pair.
				int i = 0;
				statement.setString(++i, entryId);
				statement.setString(++i, uploadId);
				// Stored as epoch milliseconds, so anything finer than a millisecond is lost when
				// the entry is read back.
				statement.setLong(++i, delta.getUpdated().toEpochMilli());
				statement.setString(++i, delta.getUser());
				// Java evaluates arguments left to right, so the first call gets positions 5 and 6
				// and the second gets 7 and 8.
				dualColumnStringStorage.setValue(statement, ++i, ++i, delta.getSerializedConfigurationDelta());
				dualColumnStringStorage.setValue(statement, ++i, ++i, serializedMap);
				// The boolean result is not used by store, which returns the id whatever the
				// update count.
				return statement.executeUpdate() == 1;
			}
		}.perform()));
		// The caller needs this id, together with the upload id, to call retrieve.
		return entryId;
	}

	@Override
	public ConfigurationDeltaEntry retrieve(String uploadId, final String entryId) {
		// Both ids must match, so an entry id asked for under another upload is not found; an
		// empty result becomes NotFoundException naming both ids.
		return sqlExecutor
				.execute(NamedSqlOperation.create(METRICS_RETRIEVE, (Connection connection) -> new SingleValueSqlPreparedStatement<ConfigurationDeltaEntry>(
						connection, statements.selectById()) {
					@Override
					protected void bindParameters(PreparedStatement statement) throws SQLException {
						int i = 0;
						statement.setString(++i, entryId);
						statement.setString(++i, uploadId);
					}

					@Override
					protected ConfigurationDeltaEntry createValue(ResultSet resultSet) throws SQLException {
						return createEntry(resultSet);
					}
				}.perform())).orElseThrow(() -> new NotFoundException(MessageFormat.format(
						"No entry with upload id \"{0}\" and entry id \"{1}\" was found.", uploadId, entryId)));
	}

	@Override
	public void visit(String uploadId, final ConfigurationDeltaStorageService.ConfigurationDeltaEntryVisitor visitor) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_VISIT, (Connection connection) -> new SqlPreparedStatement<Boolean>(
				connection, statements.selectByUploadId()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				int i = 0;
				statement.setString(++i, uploadId);
				return SqlStatementSupport.executeQuery(statement, (ResultSet resultSet) -> {
					// stops as soon as the visitor declines an entry
					while (resultSet.next()) {
						if (!visitor.accept(createEntry(resultSet))) {
							return false;
						}
					}
					return true;
				});
			}
		}.perform()));
	}

	@Override
	public void deleteAll(String uploadId) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_DELETE, (Connection connection) -> new SqlPreparedStatement<Boolean>(
				connection, statements.deleteByUploadId()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				int i = 0;
				statement.setString(++i, uploadId);
				// The update count is ignored, so deleting an upload that has no rows finishes
				// without error.
				statement.executeUpdate();
				return true;
			}
		}.perform()));
	}

	/**
	 * Columns are read by position in the order of SELECT_COLUMNS_FROM_TABLE; the upload id is not
	 * selected and so is not read.
	 */
	private ConfigurationDeltaEntry createEntry(ResultSet resultSet) throws SQLException {
		int col = 0;
		String id = resultSet.getString(++col);
		Instant updated = Instant.ofEpochMilli(resultSet.getLong(++col));
		String user = resultSet.getString(++col);
		// Positions 4–5 hold the delta, and 6–7 hold the label map; checkNotNull throws
		// NullPointerException when the helper returns null for a pair.
		ConfigurationDelta configurationDelta = configurationDeltaSerializer.deserialize(Preconditions
				.checkNotNull(dualColumnStringStorage.getValue(resultSet, ++col, ++col)));
		Map<ElementHandle, String> elementHandlesToLabels = configurationDeltaElementLabelMapSerializer
				.deserialize(Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, ++col, ++col)));
		// Every entry read here is marked as the current configuration version, and the last
		// constructor argument is passed as null.
		return new ConfigurationDeltaEntry(id, updated, user, configurationDelta, ConfigurationVersion.VERSION_CURRENT,
				elementHandlesToLabels, null);
	}
}
