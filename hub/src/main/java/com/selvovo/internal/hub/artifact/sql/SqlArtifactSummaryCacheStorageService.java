/*
 * Caches each artifact's plain-text summary and the ids of its labelled-value fields in one SQL
 * row keyed by the artifact reference id, so entries can later be found by summary within a
 * repository. store resolves the reference id, tries an update, and inserts only when no row
 * changed. visit matches rows on the SHA-256 hash of the summary plus the repository id, and
 * streams decoded entries to a visitor until it declines. Summaries and field lists go through
 * dual-column string storage, and field lists are stored as Gson JSON.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.spi.GsonBuilderConfigurator;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheEntry;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheStorageService;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlArtifactSummaryCacheStorageService implements ArtifactSummaryCacheStorageService {
	/**
	 * Each SQL operation is reported under this class's metrics name plus an operation suffix.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactSummaryCacheStorageService.class);
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
	private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");
	private static final MetricsName METRICS_NAME_REMOVE_BY_REPOSITORY_ID = MetricsName.name(BASE_METRICS_NAME,
			"removeByRepositoryId");

	private final SqlOperationExecutor sqlExecutor;
	/**
	 * Supplies the SQL whose placeholder order the bind code below must match exactly.
	 */
	private final SqlArtifactSummaryCacheStorageStatements statements;
	private final SqlArtifactReferenceStorageService artifactReferenceStorageService;
	private final DualColumnStringStorage dualColumnStringStorage;
	private final ArtifactHandleSerializer artifactHandleSerializer;
	private final RichTextToPlainTextService richTextToPlainTextService;
	private final SqlArtifactSummaryHashingService artifactSummaryHashingService;

	@Override
	public void store(@NonNull Artifact artifact) {
		String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(artifact.toHandle());
		if (!update(artifactReferenceId, artifact)) {
			insert(artifactReferenceId, artifact);
		}
	}

	@Override
	public void removeCacheEntriesCreatedBefore(String repositoryId, Instant instant) {
		// Binds the repository id and the cutoff as epoch milliseconds, e.g. an Instant of 1.5
		// seconds past the epoch binds 1500.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_BY_REPOSITORY_ID, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, repositoryId);
					statement.setLong(2, instant.toEpochMilli());
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	@Override
	public void visit(String summary, String repositoryId, ArtifactSummaryCacheEntryVisitor visitor) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.select()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// Queries match on the hash, not the full text, so the summary here must be
					// reduced exactly as store reduces it.
					String hashSummary = computeSummaryHash(summary);
					statement.setString(1, hashSummary);
					statement.setString(2, repositoryId);

					return SqlStatementSupport.executeQuery(statement, resultSet -> {
						while (resultSet.next()) {
							ArtifactSummaryCacheEntry artifactSummaryCache = toArtifactSummaryCacheEntry(resultSet);
							// A false answer from the visitor ends the scan at once, leaving the
							// remaining rows unread.
							if (!visitor.accept(artifactSummaryCache)) {
								return false;
							}
						}
						return true;
					});
				}
			}.perform();
		}));
	}

	private void insert(String artifactReferenceId, Artifact artifact) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// Java evaluates arguments left to right, so the two valueIndex++ calls pass
					// consecutive indices: the reference id takes 1, the summary 2 and 3, the hash
					// 4, the fields 5 and 6, the repository id 7 and the creation time 8.
					int valueIndex = 1;
					statement.setString(valueIndex++, artifactReferenceId);
					String summary = getSummary(artifact.getAttribute(StandardFields.SUMMARY));
					dualColumnStringStorage.setValue(statement, valueIndex++, valueIndex++, summary);
					String hashSummary = computeSummaryHash(summary);
					statement.setString(valueIndex++, hashSummary);
					String serializedFields = serializeValueWithLabelFields(getValueWithLabelFields(artifact));
					dualColumnStringStorage.setValue(statement, valueIndex++, valueIndex++, serializedFields);
					statement.setString(valueIndex++, artifact.toHandle().getRepositoryHandle().getId());
					// Wall-clock milliseconds, on the same scale as the cutoff that
					// removeCacheEntriesCreatedBefore binds.
					long creationTime = System.currentTimeMillis();
					statement.setLong(valueIndex++, creationTime);
					statement.executeUpdate();

					return true;
				}
			}.perform();
		}));
	}

	private boolean update(String artifactReferenceId, Artifact artifact) {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.update()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// Placeholders run summary 1 and 2, hash 3, fields 4 and 5, current time 6,
					// and the reference id 7, which comes last because it belongs to the WHERE
					// clause.
					int valueIndex = 1;
					String summary = getSummary(artifact.getAttribute(StandardFields.SUMMARY));
					dualColumnStringStorage.setValue(statement, valueIndex++, valueIndex++, summary);
					String hashSummary = computeSummaryHash(summary);
					statement.setString(valueIndex++, hashSummary);
					String serializedFields = serializeValueWithLabelFields(getValueWithLabelFields(artifact));
					dualColumnStringStorage.setValue(statement, valueIndex++, valueIndex++, serializedFields);
					statement.setLong(valueIndex++, System.currentTimeMillis());
					statement.setString(valueIndex++, artifactReferenceId);
					// Zero changed rows makes store fall back to insert.
					return statement.executeUpdate() == 1;
				}
			}.perform();
		}));
	}

	private ArtifactSummaryCacheEntry toArtifactSummaryCacheEntry(ResultSet resultSet) throws SQLException {
		// Reads columns in select order: the serialized handle at 1, the summary at 2 and 3, and
		// the field JSON at 4 and 5; the summary may not be null.
		int numColumns = 1;

		ArtifactHandle artifactHandle = getArtifactHandle(resultSet, numColumns++);
		String summary = Preconditions
				.checkNotNull(dualColumnStringStorage.getValue(resultSet, numColumns++, numColumns++));
		List<FieldTemplateEntry> fields = deserializeValueWithLabelFields(resultSet, numColumns++, numColumns++);

		// Collectors.toMap throws IllegalStateException if two entries share a field template, and
		// fails on a null value.
		Map<FieldTemplate<ValueWithLabel>, String> map = fields.stream()
				.collect(Collectors.toMap(field -> field.getFieldTemplate(), field -> field.getValue()));
		return new ArtifactSummaryCacheEntry(artifactHandle, summary, map);
	}

	private ArtifactHandle getArtifactHandle(ResultSet resultSet, int serializedArtifactHandleIndex)
			throws SQLException {
		return artifactHandleSerializer
				.deserialize(resultSet.getString(serializedArtifactHandleIndex));
	}

	/**
	 * Missing attributes become an empty string so hashing, which rejects null, always gets input;
	 * rich text is flattened to plain text, and anything else uses toString.
	 */
	private String getSummary(@Nullable Object attribute) {
		if (attribute == null) {
			return "";
		} else if (attribute instanceof RichText) {
			return richTextToPlainTextService.toString((RichText) attribute);
		}
		return attribute.toString();
	}

	private List<FieldTemplateEntry> getValueWithLabelFields(Artifact artifact) {
		// Keeps only fields that have a template and a non-empty value, and records the value's id
		// rather than its label.
		return FieldIterable.from(artifact).type(ValueWithLabel.class).fields().stream()
				.filter(field -> field.getFieldTemplate() != null)
				.filter(field -> !artifact.isAttributeEmpty(field))
				.map(field -> new FieldTemplateEntry(field.getFieldTemplate(),
						artifact.<ValueWithLabel> getAttributeChecked(field).getId()))
				.collect(Collectors.toList());
	}

	private String serializeValueWithLabelFields(List<FieldTemplateEntry> fields) {
		return createGson().toJson(fields);
	}

	/**
	 * The summary columns' reader also serves here; a null result fails the precondition.
	 */
	private List<FieldTemplateEntry> deserializeValueWithLabelFields(ResultSet resultSet,
			int stringValueWithLabelFieldsIndex, int clobValueWithLabelFieldsIndex) throws SQLException {
		String serializedValueWithLabelFields = Preconditions.checkNotNull(
				dualColumnStringStorage.getValue(resultSet, stringValueWithLabelFieldsIndex,
						clobValueWithLabelFieldsIndex));
		// The anonymous TypeToken keeps the generic element type that erasure would lose, so Gson
		// builds FieldTemplateEntry objects instead of generic maps.
		return createGson().fromJson(serializedValueWithLabelFields,
				new TypeToken<List<FieldTemplateEntry>>() {
				}.getType());
	}

	/**
	 * Writing and reading both build Gson through the same configurator, so JSON round-trips with
	 * the same settings.
	 */
	private Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		GsonBuilderConfigurator.create().configure(gsonBuilder);
		return gsonBuilder.create();
	}

	private String computeSummaryHash(String summary) {
		return artifactSummaryHashingService.hash(summary);
	}

	public SqlArtifactSummaryCacheStorageService(SqlOperationExecutor sqlExecutor,
			SqlArtifactSummaryCacheStorageStatements statements,
			SqlArtifactReferenceStorageService artifactReferenceStorageService,
			DualColumnStringStorage dualColumnStringStorage, ArtifactHandleSerializer artifactHandleSerializer,
			RichTextToPlainTextService richTextToPlainTextService,
			SqlArtifactSummaryHashingService artifactSummaryHashingService) {
		super();
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.artifactReferenceStorageService = artifactReferenceStorageService;
		this.dualColumnStringStorage = dualColumnStringStorage;
		this.artifactHandleSerializer = artifactHandleSerializer;
		this.richTextToPlainTextService = richTextToPlainTextService;
		this.artifactSummaryHashingService = artifactSummaryHashingService;
	}

	/**
	 * JSON shape of one stored field: its template and the id of its labelled value; the
	 * no-argument constructor lets Gson create instances, and the generated getters feed the map
	 * built on read.
	 */
	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	private static class FieldTemplateEntry {
		@Nullable
		private FieldTemplate<ValueWithLabel> fieldTemplate;
		private String value;
	}
}
