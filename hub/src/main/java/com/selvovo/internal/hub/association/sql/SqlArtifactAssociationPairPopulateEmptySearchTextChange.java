/*
 * Liquibase custom change that fills blank SEARCH_TEXT values in ARTIFACT_ASSOCIATION_PAIR. It
 * first counts the matching rows to size its progress logging. It then selects each pair's ID with
 * two serialized artifact handles, joined through ARTIFACT_ASSOCIATION and ARTIFACT_REFERENCE. For
 * each row it rebuilds the search text from both handles' non-empty attributes and writes it back
 * with one UPDATE on the same connection, while a shared counter drives the progress logs.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.exception.CustomChangeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Custom Liquibase change to populate any empty SEARCH_TEXT columns in the ARTIFACT_ASSOCIATION_PAIR table.
 */
@Component
public class SqlArtifactAssociationPairPopulateEmptySearchTextChange extends CustomTaskChangeSupport {
	private final Logger logger = LoggerFactory
			.getLogger(SqlArtifactAssociationPairPopulateEmptySearchTextChange.class);

	private static final String CHECKSUM = "68679fc4-8280-41b6-b29a-22a7af8f1d2d";

	/**
	 * Blank means a single space, an empty string or NULL. The inner joins skip pairs that lack an
	 * association or either reference. A pair joined to several associations comes back once per
	 * association, so it is counted and updated once per match.
	 */
	private static final String FROM_JOINED_TABLES_WITH_EMPTY_SEARCH_TEXT = //
			" FROM ARTIFACT_ASSOCIATION_PAIR A" + //
					" INNER JOIN ARTIFACT_ASSOCIATION B ON A.ID = B.PAIR_ID" + //
					" INNER JOIN ARTIFACT_REFERENCE C ON B.ARTIFACT_REFERENCE_ID = C.ID" + //
					" INNER JOIN ARTIFACT_REFERENCE D ON B.ASSOC_ARTIFACT_REFERENCE_ID = D.ID" + //
					" WHERE A.SEARCH_TEXT = ' ' OR A.SEARCH_TEXT = '' OR A.SEARCH_TEXT IS NULL";

	private static final String COUNT_WITH_EMPTY_SEARCH_TEXT = //
			"SELECT COUNT(*)" + //
					FROM_JOINED_TABLES_WITH_EMPTY_SEARCH_TEXT;

	private static final String SELECT_WITH_EMPTY_SEARCH_TEXT = //
			"SELECT A.ID, C.ARTIFACT_HANDLE, D.ARTIFACT_HANDLE" + //
					FROM_JOINED_TABLES_WITH_EMPTY_SEARCH_TEXT;

	private static final String UPDATE = "UPDATE ARTIFACT_ASSOCIATION_PAIR SET SEARCH_TEXT = ? WHERE ID = ?";

	private final ArtifactHandleSerializer artifactHandleSerializer;
	private final ValueFormatterService valueFormatterService;

	@Override
	public String getConfirmationMessage() {
		return " populated empty SEARCH_TEXT columns in the ARTIFACT_ASSOCIATION_PAIR table";
	}

	@Override
	public String liquibaseChecksumString() {
		return CHECKSUM;
	}

	@Override
	protected void executeCustomChange(Connection connection) throws CustomChangeException {
		// The total only sets the logging interval; the update loop does not depend on it.
		long total = getTotalEmptyRows(connection);
		logger.info("Found {} empty SEARCH_TEXT columns in the ARTIFACT_ASSOCIATION_PAIR table.", total);
		long loggingInterval = getLoggingInterval(total);
		// Held in an AtomicInteger because the per-row lambda cannot reassign a local variable.
		AtomicInteger counter = new AtomicInteger();
		new SqlPreparedStatement<Boolean>(connection, SELECT_WITH_EMPTY_SEARCH_TEXT) {
			@Override
			protected Boolean perform(PreparedStatement statement) {
				SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
					String id = resultSet.getString(1);
					ArtifactHandle handle = artifactHandleSerializer.deserialize(resultSet.getString(2));
					ArtifactHandle associatedHandle = artifactHandleSerializer.deserialize(resultSet.getString(3));
					// The first handle's values come before the associated handle's values in the
					// joined text.
					final String searchText = createSearchText(handle, associatedHandle);
					new SqlPreparedStatement<Boolean>(connection, UPDATE) {
						@Override
						protected Boolean perform(PreparedStatement statement) throws SQLException {
							statement.setString(1, searchText);
							statement.setString(2, id);
							statement.executeUpdate();
							return true;
						}
					}.perform();
					int migratedRows = counter.incrementAndGet();
					// With 1000 rows the interval is 50, so progress lines appear at 50, 100 and
					// so on up to 1000.
					if (migratedRows % loggingInterval == 0) {
						logger.info("Populated {} empty SEARCH_TEXT columns in the ARTIFACT_ASSOCIATION_PAIR table.", migratedRows);
					}
				});
				return true;
			}
		}.perform();
	}

	/**
	 * Calculate how many rows are processed between log messages, instead of logging once for every row.
	 * @param total the total number of rows that need data migration
	 * @return the logging interval
	 */
	private long getLoggingInterval(long total) {
		// Aims for about twenty progress lines but keeps at least 10 rows between them. For
		// example, 100 rows gives max(10, 5) = 10. Even 0 rows gives 10, so the modulo never
		// divides by zero.
		return Math.max(10, total / 20);
	}

	private long getTotalEmptyRows(Connection connection) {
		// perform returns an Optional, and an absent value counts as zero rows.
		return new SingleValueSqlPreparedStatement<Long>(connection, COUNT_WITH_EMPTY_SEARCH_TEXT) {
			@Override
			protected Long createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getLong(1);
			}
		}.perform().orElse(0L);
	}
	
	/**
	 * Builds lower-cased search text from the non-empty attributes of the given handles.
	 */
	private String createSearchText(ArtifactHandle... handles) {
		// Each formatted value is lower-cased with the English locale, trimmed, and joined with
		// single spaces across both handles. For example, "Story" and " Bug 7 " become "story bug
		// 7".
		return Arrays.stream(handles).flatMap(this::createSearchText).map(s -> s.toLowerCase(Locale.ENGLISH).trim())
				.collect(Collectors.joining(" "));
	}

	private Stream<String> createSearchText(ArtifactHandle artifactHandle) {
		// Fields are visited in FieldIterable's order. Empty attributes are dropped before
		// formatting, and each remaining value becomes a string through the formatter service.
		return FieldIterable.from(artifactHandle).stream().filter(f -> !artifactHandle.isAttributeEmpty(f))
				.map(artifactHandle::getAttribute).map(valueFormatterService::format);
	}

	public SqlArtifactAssociationPairPopulateEmptySearchTextChange(
			ArtifactHandleSerializer artifactHandleSerializer, ValueFormatterService valueFormatterService) {
		this.artifactHandleSerializer = artifactHandleSerializer;
		this.valueFormatterService = valueFormatterService;
	}
}
