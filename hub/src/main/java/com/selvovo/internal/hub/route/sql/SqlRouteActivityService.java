/*
 * Records when each route from a source endpoint to a target endpoint of an integration was last
 * processed, storing rows through SqlOperationExecutor with SQL from SqlRouteActivityStatements.
 * storeActivity looks up a row by integration id plus source and target hashes, then either
 * updates its processed time or inserts a new row. Reads group rows into a map from source hash to
 * target hash to time. Removal loads all distinct integration ids, filters them in memory and
 * deletes the matches in one statement. Each database call carries its own metrics name.
 */
package com.selvovo.internal.hub.route.sql;

import com.google.common.collect.Maps;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.route.RouteActivity;
import com.selvovo.hub.route.RouteActivityService;
import com.selvovo.hub.route.RouteEndpointHashGenerator;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlRouteActivityService implements RouteActivityService {

	/**
	 * Guards the look-up-then-write in storeActivity, but only among callers of this instance, not
	 * other processes writing the same table.
	 */
	private final Object lock = new Object[0];

	/**
	 * The operation names are derived from this class name; the lookup in getRouteActivityId
	 * reuses METRICS_NAME_LIST, so it is reported together with the list read.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlRouteActivityService.class);
	private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
	private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_LIST_INTEGRATIONS = MetricsName.name(BASE_METRICS_NAME,
			"listIntegrations");
	private static final MetricsName METRICS_NAME_DELETE_ALL = MetricsName.name(BASE_METRICS_NAME, "deleteAll");
	private static final MetricsName METRICS_NAME_DELETE_BY_INTEGRATION = MetricsName.name(BASE_METRICS_NAME,
			"deleteByIntegration");

	private final DualColumnStringStorage dualColumnStringStorage;
	private final RouteEndpointHashGenerator routeEndpointHashGenerator;
	private final SqlContainerAttributeSerializationService sqlContainerAttributeSerializationService;
	private final SqlOperationExecutor sqlExecutor;
	private final SqlRouteActivityStatements statements;

	/**
	 * Construct with the given dependencies.
	 * 
	 * @param dualColumnStringStorage
	 * @param routeEndpointHashGenerator
	 * @param sqlContainerAttributeSerializationService
	 * @param sqlExecutor
	 * @param statements
	 */
	@Inject
	SqlRouteActivityService(DualColumnStringStorage dualColumnStringStorage,
			RouteEndpointHashGenerator routeEndpointHashGenerator,
			SqlContainerAttributeSerializationService sqlContainerAttributeSerializationService,
			SqlOperationExecutor sqlExecutor, SqlRouteActivityStatements statements) {
		this.dualColumnStringStorage = dualColumnStringStorage;
		this.routeEndpointHashGenerator = routeEndpointHashGenerator;
		this.sqlContainerAttributeSerializationService = sqlContainerAttributeSerializationService;
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
	}

	@Override
	public void storeActivity(String integrationId, RouteSource routeSource, RouteTarget routeTarget) {
		// Without the lock, two concurrent calls for the same route could both find no row and
		// each insert one.
		synchronized (lock) {
			// The lookup matches on generated hashes rather than endpoint fields, so endpoints
			// that hash the same share one row.
			Optional<String> routeActivity = getRouteActivityId(integrationId, routeSource, routeTarget);
			if (routeActivity.isPresent()) {
				update(routeActivity.get());
			} else {
				insert(integrationId, routeSource, routeTarget);
			}
		}
	}

	@Override
	public RouteActivity getRouteActivitiesByIntegration(String integrationId) {
		final Map<String, Map<String, Date>> map = new HashMap<>();
		sqlExecutor.execute(
				NamedSqlOperation.create(
						METRICS_NAME_LIST,
						(connection) -> {
							// The per-row Boolean is not used; each row is folded into the map as
							// a side effect.
							return new MultiValueSqlPreparedStatement<Boolean>(connection,
									statements.selectRouteActivitiesByIntegration()) {

								@Override
								protected void bindParameters(PreparedStatement statement) throws SQLException {
									statement.setString(1, integrationId);
								}

								@Override
								protected Boolean createValue(ResultSet rs) throws SQLException {
									String sourceHash = rs.getString(1);
									String targetHash = rs.getString(2);
									// putIfAbsent creates the inner map on the first row for a
									// source; for example, rows (A,X,t1) and (A,Y,t2) give
									// {A:{X:t1, Y:t2}}, and a repeated pair keeps the later row's
									// time.
									map.putIfAbsent(sourceHash, Maps.newHashMap());
									// The time was written as epoch milliseconds; under JDBC,
									// getLong returns 0 for SQL NULL, which would become Date(0).
									map.get(sourceHash).put(targetHash, new Date(rs.getLong(3)));
									return true;
								}
							}.perform();
						}));

		// With no rows for the integration, the map passed here is empty.
		return RouteActivity.create(map);
	}

	@Override
	public void removeByIntegrationId(Predicate<String> integrationIdMatcher) {
		// Every distinct integration id is loaded and the predicate runs in Java, not in SQL.
		List<String> integrationIds = findIntegrationIds().stream().filter(integrationIdMatcher)
				.collect(Collectors.toList());
		// Skipping the delete when nothing matches means removeByIntegrationIds never gets an
		// empty list.
		if (!integrationIds.isEmpty()) {
			removeByIntegrationIds(integrationIds);
		}
	}

	private List<String> findIntegrationIds() {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_INTEGRATIONS,
				(connection) -> new MultiValueSqlPreparedStatement<String>(connection,
						statements.selectAllIntegrationIds()) {

					@Override
					protected String createValue(ResultSet resultSet) throws SQLException {
						return resultSet.getString(1);
					}
				}.perform()));
	}

	private void insert(String integrationId, RouteSource routeSource, RouteTarget routeTarget) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, (connection) -> new SqlPreparedStatement<Boolean>(connection,
				statements.insert()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// Each inserted row gets a fresh random UUID as its ID.
				statement.setString(1, UUID.randomUUID().toString());
				statement.setString(2, integrationId);

				// source values
				statement.setString(3, routeSource.getCollectionPartitionId());
				// Both column indexes go to dualColumnStringStorage with the serialized value,
				// which is null when the source has no container attributes.
				dualColumnStringStorage.setValue(statement, 4, 5, serializeContainerAttributes(routeSource));
				statement.setString(6, createKey(integrationId, routeSource));

				// target values
				statement.setString(7, routeTarget.getCollectionPartitionId());
				dualColumnStringStorage.setValue(statement, 8, 9, serializeContainerAttributes(routeTarget));
				statement.setString(10, createKey(integrationId, routeTarget));

				// Epoch milliseconds, the same unit update writes and
				// getRouteActivitiesByIntegration turns back into a Date.
				statement.setLong(11, System.currentTimeMillis());

				// True only if exactly one row was inserted; storeActivity ignores the result.
				return statement.executeUpdate() == 1;
			}
		}.perform()));
	}

	private void update(String id) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, (connection) -> new SqlPreparedStatement<Boolean>(connection,
				statements.update()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// Only the processed time changes; hashes, partitions and attributes keep their
				// inserted values.
				statement.setLong(1, System.currentTimeMillis());
				statement.setString(2, id);
				return statement.executeUpdate() == 1;
			}
		}.perform()));
	}

	private Optional<String> getRouteActivityId(String integrationId, RouteSource routeSource, RouteTarget routeTarget) {
		return sqlExecutor.execute(
				NamedSqlOperation.create(
						METRICS_NAME_LIST,
						(connection) -> {
							return new SingleValueSqlPreparedStatement<String>(connection,
									statements.selectByIntegrationIdAndRouteSourceHashAndRouteTargetHash()) {

								@Override
								protected void bindParameters(PreparedStatement statement) throws SQLException {
									statement.setString(1, integrationId);
									// Both hashes take the integration id as input as well as the
									// endpoint, matching the values insert stored.
									statement.setString(2, createKey(integrationId, routeSource));
									statement.setString(3, createKey(integrationId, routeTarget));
								}

								@Override
								protected String createValue(ResultSet resultSet) throws SQLException {
									return resultSet.getString(1);
								}
							}.perform();
						}));
	}

	private void removeByIntegrationIds(List<String> integrationIds) {
		sqlExecutor.execute(NamedSqlOperation
				.create(METRICS_NAME_DELETE_BY_INTEGRATION, (connection) -> new SqlPreparedStatement<Boolean>(connection,
						statements.removeAllInIntegrations(integrationIds)) {
					@Override
					protected Boolean perform(PreparedStatement statement) throws SQLException {
						// JDBC indexes start at 1, hence the pre-increment; ids [a, b] bind 1=a
						// and 2=b, the same order in which the IN list was built from this list.
						int bindIndex = 0;
						for (String id : integrationIds) {
							statement.setString(++bindIndex, id);
						}
						// The deleted-row count is ignored, so this returns true even if no rows
						// matched.
						statement.executeUpdate();
						return true;
					}
				}.perform()));
	}

	@Override
	public void removeAll() {
		// Clears the whole table regardless of integration.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE_ALL, (connection) -> new SqlPreparedStatement<Boolean>(connection,
				statements.removeAll()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.executeUpdate();
				return true;
			}
		}.perform()));
	}

	@Nullable
	private String serializeContainerAttributes(RouteEndpoint endpoint) {
		// An empty attribute list is stored as null rather than as a serialized empty list.
		if (endpoint.getContainerAttributes().isEmpty()) {
			return null;
		} else {
			return sqlContainerAttributeSerializationService.serialize(endpoint.getContainerAttributes());
		}
	}

	private String createKey(String integrationId, RouteEndpoint e) {
		// Used for both insert and lookup, so the stored and queried keys come from the same
		// generator.
		return routeEndpointHashGenerator.generate(integrationId, e);
	}
}
