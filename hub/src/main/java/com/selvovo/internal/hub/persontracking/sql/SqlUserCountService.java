/*
 * Streams the person-handle ids that the user-count query returns for a date range and hands each
 * one to a caller-supplied consumer. The settings are split per repository into requester and
 * watcher field maps. A dialect-specific statement builds the SQL from those maps and the
 * integration lists, and the same maps and lists are then bound in the same order, so the SQL text
 * and the bind loops must agree on parameter count and order. The CTE form of the query is
 * preferred; without it, the other form is used and its parameters are bound three times.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlUserCountService {

	/**
	 * Operation name passed with the query to the executor.
	 */
	private static final MetricsName COUNT_USERS = MetricsName.name(SqlUserCountService.class, "countUsers");
	private final SqlOperationExecutor sqlExecutor;
	private final SqlUserCountStatements userCountStatements;

	@Inject
	public SqlUserCountService(SqlOperationExecutor sqlExecutor, SqlUserCountStatements userCountStatements) {
		this.sqlExecutor = sqlExecutor;
		this.userCountStatements = userCountStatements;
	}

	/**
	 * Runs one executor operation and calls personHandleConsumer during the query with the first
	 * column of each result row, in result order.
	 */
	public void visitUnreconciledPersonHandleIds(final LocalDate startDate, final LocalDate endDate, final UserCountSettings settings, final Consumer<String> personHandleConsumer) {
		List<String> itsmIntegrations = settings.getItsmIntegrationIds();
		final Map<String, List<String>> excludedRequesterFields = new LinkedHashMap<>();
		final Map<String, List<String>> excludedWatcherFields = new LinkedHashMap<>();
		final List<String> excludedIntegrations = settings.getExcludedIntegrationIds();

		// LinkedHashMap keeps repository insertion order, so the SQL builder and the bind loops
		// below iterate the maps identically.
		splitFieldsByCategory(excludedRequesterFields, excludedWatcherFields, settings);

		Optional<String> sqlWithCte = userCountStatements.visitUnreconciledPersonHandleIds(itsmIntegrations,
				excludedRequesterFields, excludedWatcherFields, excludedIntegrations);
		// The fallback is built only when no CTE query exists. It throws only if both forms are
		// empty.
		final String sql = sqlWithCte
				.orElseGet(() -> userCountStatements.visitUnreconciledPersonHandleIdsWithoutCte(itsmIntegrations,
						excludedRequesterFields, excludedWatcherFields, excludedIntegrations)
						.orElseThrow(() -> new IllegalArgumentException(
								"No visitUnreconciledPersonHandleIds implementation found")));

		sqlExecutor.execute(NamedSqlOperation.create(COUNT_USERS, connection -> {
			new SqlPreparedStatement<Boolean>(connection, sql) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// One running index is shared by all bind helpers, and each helper takes the
					// next slot with getAndIncrement. The helpers must therefore be called in the
					// order their placeholders appear in the SQL. For example, with one requester
					// repository holding two fields, one ITSM integration, one watcher repository
					// holding one field and one excluded integration: the dates take 1–2, the
					// requester repository 3, its fields 4–5, the ITSM id 6, the watcher
					// repository 7, its field 8 and the excluded id 9; a second pass starts at 10.
					AtomicInteger currentIndex = new AtomicInteger(1);

					// Without a CTE the parameters are repeated for each of the three sub-queries
					int timesToBindParams = sqlWithCte.isPresent() ? 1 : 3;
					for (int i = 0; i < timesToBindParams; ++i) {
						bindDates(statement, currentIndex, startDate, endDate);
						// Requester parameters are bound only when ITSM integrations exist, so the
						// SQL built from the same list must then contain no requester
						// placeholders.
						if (!itsmIntegrations.isEmpty()) {
							// itsmIntegrations is passed here, so the ids bound after each
							// repository's requester fields are the ITSM integration ids.
							bindRequesterFields(statement, currentIndex, excludedRequesterFields, itsmIntegrations);
						}
						bindWatcherFields(statement, currentIndex, excludedWatcherFields);
						bindExcludedIntegrations(statement, currentIndex, excludedIntegrations);
					}

					// The first column of each row is read as the person-handle id.
					SqlResultSetSupport.iterate(statement::executeQuery,
							r -> personHandleConsumer.accept(r.getString(1)));
					return true;
				}
			}.perform();
			return true;
		}));
	}

	/**
	 * Groups each repository's categorized fields: REQUESTER labels go to the first map and every
	 * other category goes to the second. A repository with no fields of a kind gets no entry in
	 * that map, so a single REQUESTER field X on repository R gives {R=[X]} and leaves the watcher
	 * map empty.
	 */
	private void splitFieldsByCategory(Map<String, List<String>> requesterFieldsMap,
			Map<String, List<String>> watcherFieldsMap, UserCountSettings settings) {
		settings.getCategorizedPersonFieldsPerRepository().asMap().keySet().forEach(repositoryId -> {
			List<String> requesterFields = new ArrayList<>();
			List<String> watcherFields = new ArrayList<>();
			settings.getCategorizedPersonFieldsPerRepository().get(repositoryId).forEach(categorizedField -> {
				if (categorizedField.getCategory().equals(UserCountSettings.FieldCategory.REQUESTER)) {
					requesterFields.add(categorizedField.getFieldLabel());
				} else {
					watcherFields.add(categorizedField.getFieldLabel());
				}
			});
			if (!requesterFields.isEmpty()) {
				requesterFieldsMap.put(repositoryId, requesterFields);
			}
			if (!watcherFields.isEmpty()) {
				watcherFieldsMap.put(repositoryId, watcherFields);
			}
		});
	}

	/**
	 * Binds start then end as UTC-midnight epoch milliseconds.
	 */
	private void bindDates(PreparedStatement statement, AtomicInteger currentIndex, LocalDate startDate,
			LocalDate endDate) throws SQLException {
		statement.setLong(currentIndex.getAndIncrement(), epochMillis(startDate));
		statement.setLong(currentIndex.getAndIncrement(), epochMillis(endDate));
	}

	/**
	 * For each repository this binds its id, then each of its fields, then every id in the last
	 * list. The ids therefore repeat per repository: two repositories and two ids bind four id
	 * values.
	 */
	private void bindRequesterFields(PreparedStatement statement, AtomicInteger currentIndex,
			Map<String, List<String>> excludedRequesterFields, List<String> excludedIntegrations)
			throws SQLException {
		for (Map.Entry<String, List<String>> entry : excludedRequesterFields.entrySet()) {
			statement.setString(currentIndex.getAndIncrement(), entry.getKey());
			for (String field : entry.getValue()) {
				statement.setString(currentIndex.getAndIncrement(), field);
			}
			for (String integrationId : excludedIntegrations) {
				statement.setString(currentIndex.getAndIncrement(), integrationId);
			}
		}
	}

	/**
	 * Same layout as the requester binding, without any integration ids.
	 */
	private void bindWatcherFields(PreparedStatement statement, AtomicInteger currentIndex,
			Map<String, List<String>> excludedWatcherFields) throws SQLException {

		for (Map.Entry<String, List<String>> entry : excludedWatcherFields.entrySet()) {
			statement.setString(currentIndex.getAndIncrement(), entry.getKey());
			for (String field : entry.getValue()) {
				statement.setString(currentIndex.getAndIncrement(), field);
			}
		}
	}

	private void bindExcludedIntegrations(PreparedStatement statement, AtomicInteger currentIndex,
			List<String> excludedIntegrations) throws SQLException {
		for (String integration : excludedIntegrations) {
			statement.setString(currentIndex.getAndIncrement(), integration);
		}
	}

	/**
	 * Midnight UTC of the date, so the epoch day gives 0 and the next day gives 86400000.
	 */
	private long epochMillis(LocalDate date) {
		return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}
}
