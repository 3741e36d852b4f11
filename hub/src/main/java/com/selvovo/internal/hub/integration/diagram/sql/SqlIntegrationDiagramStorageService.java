/*
 * Stores integration diagram nodes in one SQL table, where each node is an ID with integer X and Y
 * coordinates, using statement text from SqlIntegrationDiagramStorageStatements. Every database
 * call is wrapped in a NamedSqlOperation tagged with its own metrics name and run through the
 * injected SqlOperationExecutor. Create, update and delete first select by ID to check whether the
 * node exists, and throw before writing if the check fails. The check and the write are two
 * separate executor calls. Rows are mapped back to nodes by createNode, which both listNodes and
 * the existence check use.
 */
package com.selvovo.internal.hub.integration.diagram.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.text.MessageFormat.format;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.diagram.IntegrationDiagramNode;
import com.selvovo.hub.integration.diagram.IntegrationDiagramStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlIntegrationDiagramStorageService implements IntegrationDiagramStorageService {

	/**
	 * Each operation gets a child of this class-level name, so each kind of call has its own
	 * metric.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlIntegrationDiagramStorageService.class);
	private static final MetricsName CREATE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "create");
	private static final MetricsName UPDATE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "update");
	private static final MetricsName LIST_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "list");
	/**
	 * Used by deleteAll, while deleting a single node uses DELETE_BY_ID_METRICS_NAME.
	 */
	private static final MetricsName DELETE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "delete");
	private static final MetricsName SELECT_BY_ID_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "selectById");
	private static final MetricsName DELETE_BY_ID_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "deleteById");

	private final SqlOperationExecutor sqlOperationExecutor;
	private final SqlIntegrationDiagramStorageStatements statements;

	@Inject
	SqlIntegrationDiagramStorageService(SqlOperationExecutor sqlOperationExecutor,
			SqlIntegrationDiagramStorageStatements statements) {
		// Both collaborators are required, so a null fails here at construction rather than on
		// first use.
		this.sqlOperationExecutor = checkNotNull(sqlOperationExecutor);
		this.statements = checkNotNull(statements);
	}

	@Override
	public void create(final IntegrationDiagramNode node) throws DuplicateEntityException {
		// checkNode rejects null with a NullPointerException before any query runs, and an ID
		// already present gives DuplicateEntityException with no insert.
		if (nodeExistsInStore(checkNode(node))) {
			throw new DuplicateEntityException(format("Node {0} already exists in the store", node.getId()));
		}

		sqlOperationExecutor.execute(NamedSqlOperation.create(CREATE_METRICS_NAME, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// Parameters are bound in the INSERT column order of ID, X, Y.
					statement.setString(1, node.getId());
					statement.setInt(2, node.getX());
					statement.setInt(3, node.getY());
					statement.executeUpdate();
					// Returning true only satisfies the Boolean result type, and the affected row
					// count is ignored.
					return true;
				}
			}.perform();
		}));
	}

	@Override
	public void update(final IntegrationDiagramNode node) throws NotFoundException {
		if (!nodeExistsInStore(checkNode(node))) {
			throw new NotFoundException(format("Node {0} does not exist in the store", node.getId()));
		}

		sqlOperationExecutor.execute(NamedSqlOperation.create(UPDATE_METRICS_NAME, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.update()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// UPDATE binds X and Y first and the ID last, matching SET X = ?, Y = ? WHERE
					// ID = ?.
					statement.setInt(1, node.getX());
					statement.setInt(2, node.getY());
					statement.setString(3, node.getId());
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	@Override
	public List<IntegrationDiagramNode> listNodes() {
		// The select has no ORDER BY, so nodes come back in whatever order the database returns
		// rows.
		return sqlOperationExecutor.execute(NamedSqlOperation.create(LIST_METRICS_NAME, connection -> {
			return new MultiValueSqlPreparedStatement<IntegrationDiagramNode>(connection, statements.selectAll()) {
				@Override
				protected IntegrationDiagramNode createValue(ResultSet resultSet) throws SQLException {
					return createNode(resultSet);
				}
			}.perform();
		}));
	}

	@Override
	public void delete(final IntegrationDiagramNode node) throws NotFoundException {
		// A missing ID gives NotFoundException, and nothing is deleted.
		if (!nodeExistsInStore(checkNode(node))) {
			throw new NotFoundException(format("Node {0} does not exist in the store", node.getId()));
		}

		// Only the node's ID is used here, so its coordinates play no part in which rows are
		// removed.
		sqlOperationExecutor.execute(NamedSqlOperation.create(DELETE_BY_ID_METRICS_NAME, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, node.getId());
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	@Override
	public void deleteAll() {
		// Clears the whole table with no existence check, and deleting from an already empty table
		// just affects zero rows.
		sqlOperationExecutor.execute(NamedSqlOperation.create(DELETE_METRICS_NAME, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.deleteAll()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	/**
	 * Shared null check for create, update and delete, and it returns the node so the check can be
	 * used inline.
	 */
	private IntegrationDiagramNode checkNode(final IntegrationDiagramNode node) {
		return checkNotNull(node, "Must provide node");
	}

	/**
	 * Selects rows by ID and returns true when at least one row comes back. The rows are built
	 * into nodes only so they can be counted.
	 */
	private boolean nodeExistsInStore(final IntegrationDiagramNode node) {
		return sqlOperationExecutor.execute(NamedSqlOperation.create(SELECT_BY_ID_METRICS_NAME, connection -> {
			List<IntegrationDiagramNode> matchingNodes = new MultiValueSqlPreparedStatement<IntegrationDiagramNode>(
					connection, statements.select()) {
				@Override
				protected List<IntegrationDiagramNode> perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, node.getId());
					return super.perform(statement);
				}

				@Override
				protected IntegrationDiagramNode createValue(ResultSet resultSet) throws SQLException {
					return createNode(resultSet);
				}

			}.perform();
			return !matchingNodes.isEmpty();
		}));
	}

	/**
	 * Reads columns by position, so it depends on both SELECT strings listing ID, X, Y in that
	 * order. A SQL NULL in X or Y reads as 0 through getInt.
	 */
	private IntegrationDiagramNode createNode(final ResultSet resultSet) throws SQLException {
		String id = resultSet.getString(1);
		int x = resultSet.getInt(2);
		int y = resultSet.getInt(3);
		return new IntegrationDiagramNode(id, x, y);
	}
}
