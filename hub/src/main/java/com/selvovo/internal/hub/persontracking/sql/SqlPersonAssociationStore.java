package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Used to store associations between a hub person and a personHandle.
 * 
 * A PersonHandle represent a user in an external system (i.e. a repository), and has an id that is unique across all
 * the systems. Thus, we use the personHandleId as the key (primary key) to this table.
 * 
 */
@Component
class SqlPersonAssociationStore {

    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlPersonAssociationStore.class);
    private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
    private static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_METRICS_NAME, "delete");
    private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");
    private static final MetricsName METRICS_NAME_GET_PERSON_ID = MetricsName.name(BASE_METRICS_NAME, "getPersonId");
    private static final MetricsName METRICS_NAME_RETRIEVE_ALL = MetricsName.name(BASE_METRICS_NAME, "retrieveAll");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlPersonAssociationStorageStatements statements;

    @Inject
    SqlPersonAssociationStore(SqlOperationExecutor sqlExecutor, SqlPersonAssociationStorageStatements statements) {
        this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
        this.statements = Preconditions.checkNotNull(statements);
    }

    /**
     * Persist the association between a personHandle, and a hub user according to the provided personID.
     * 
     * Please note the handleId is a primary key, and thus is required to be unique.
     * 
     * @param handleId the handleId to associate with the personId
     * @param personId the id of the user in the hub to be associated with the provided personHandleId
     */
    public void createAssociation(final String handleId, final String personId) {
        // Each call runs as one named operation through the executor, so the insert is timed and
        // recorded under the "insert" metrics name. The lambda returns true only because the
        // operation must yield a value.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, connection -> {
            insert(connection, handleId, personId);
            return true;
        }));

    }

    /**
     * Update the association between a personHandle, and a hub user according to the provided personID.
     * 
     * @param oldPersonId the existing personId that should be updated
     * @param newPersonId the new personId to use in the personHandler association
     */
    public void update(String oldPersonId, String newPersonId) {
        // This re-points every association that names oldPersonId to newPersonId in a single
        // statement. Which rows change is decided entirely by the update SQL supplied by the
        // statements bean.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, connection -> {
            update(connection, oldPersonId, newPersonId);
            return true;
        }));
    }

    /**
     * Remove an an existing association between a personHandle, and a hub user.
     * 
     * Please note, there is no guarantee that this will perform any modification to the database.
     * 
     * @param handleId the handleId whose association should be deleted
     */
    public void deleteAssociation(final String handleId) {
        // Deleting a handleId that has no association is not treated as an error. The affected-row
        // count is ignored, so callers cannot tell whether a row was removed.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE, connection -> {
            delete(connection, handleId);
            return true;
        }));
    }

    /**
     * Returns the associated personId with the specified handleId.
     * 
     * @param handleId the associated handleId
     * @return the personId associated with the specified handleId
     */
    public Optional<String> getPersonId(final String handleId) {

        // The result is empty when no row matches handleId. Because handleId is the primary key,
        // at most one personId can be found.
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_PERSON_ID,
                connection -> getPersonId(connection, handleId)));
    }

    /**
     * Returns all associated handleIds of the specified person.
     * 
     * @param personId the personId to associate a list of handles
     * @return the set of associated handleId's
     */
    public Set<String> retrieveAllPersonHandleIds(final String personId) {
        // The inner method already returns a Set, so streaming it into Collectors.toSet again
        // yields an equal set. An unknown personId gives an empty set rather than null.
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_ALL,
                connection -> {
                    return retrieveAllPersonHandleIds(connection, personId);
                })).stream().collect(Collectors.toSet());
    }

    /**
     * insert a record into the store
     */
    private void insert(Connection connection, final String handleId, final String personId) {
        new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                // Parameter order must match the column order of statements.insert(), which is
                // handle first, then person. Inserting a handleId that already exists violates the
                // primary key and surfaces as an SQL failure.
                statement.setString(1, handleId);
                statement.setString(2, personId);
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * Delete a personHandle.
     * 
     * @param connection the sql connection
     * @param handleId the personHandle to delete
     */
    private void delete(Connection connection, final String handleId) {
        // The lambda passes handleId as the only bind parameter, so the delete SQL must have
        // exactly one placeholder.
        new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, handleId);
                statement.executeUpdate();
                return true;
            }
        }.perform();

    }

    /**
     * Update the existing personHandle.
     * 
     */
    private void update(Connection connection, final String oldId, final String newId) {
        new SqlPreparedStatement<Boolean>(connection, statements.update()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                // The bind order is the reverse of the method arguments. The SET value (newId) is
                // bound first and the WHERE value (oldId) second, matching the statements.update()
                // placeholder order.
                statement.setString(1, newId);
                statement.setString(2, oldId);
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * Returns the associated personId with the specified handleId.
     * 
     * @param handleId the associated handleId
     * @return the personId associated with the specified handleId or an empty optional
     */
    private Optional<String> getPersonId(Connection connection, final String handleId) {
        return new SingleValueSqlPreparedStatement<String>(connection, statements.getPersonId()) {
            @Override
            protected Optional<String> perform(PreparedStatement statement) throws SQLException {
                // The parameter is bound before delegating to super.perform, which executes the
                // query and maps the row through createValue.
                statement.setString(1, handleId);
                return super.perform(statement);
            }

            @Override
            protected String createValue(ResultSet resultSet) throws SQLException {
                // Only the first column of the selected row is read, so the getPersonId SQL must
                // select the person id first.
                return resultSet.getString(1);
            }
        }.perform();

    }

    /**
     * Returns all associated handleIds of the specified person.
     * 
     * @param personId the personId to associate a list of handles
     * @return the associated handleId's or the empty set
     */
    private Set<String> retrieveAllPersonHandleIds(Connection connection, final String personId) {

        return new MultiValueSqlPreparedStatement<String>(connection, statements.retrieveAll()) {
            @Override
            protected List<String> perform(PreparedStatement statement) throws SQLException {
                // Every returned row contributes column 1 as a handleId. Duplicates from the query
                // collapse when collected into the Set.
                statement.setString(1, personId);
                return super.perform(statement);
            }

            @Override
            protected String createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getString(1);
            }
        }.perform().stream().collect(Collectors.toSet());
    }
}
