/*
 * Carries out artifact reads, searches, inserts, updates and deletes over one JDBC connection. An
 * SqlStatementStrategy supplies the SQL text and column fields, and an SqlFieldHandler binds
 * parameters and reads columns. Each operation builds its statement text first, runs it through a
 * PreparedStatementCallable, and reads any rows through an SqlResult. Values are bound in the
 * field order used to build the statement and read back by 1-based column index in field order, so
 * the statement strategy and this class must agree on that order. Updates also match on the
 * revision to detect concurrent changes.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.PreparedStatementCallable;
import com.selvovo.internal.connector.tasktop.sql.SqlResult;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactSchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDatabaseStrategy<S extends SqlStatementStrategy> implements DatabaseStrategy {

	protected final Connection connection;
	protected final SqlFieldHandler sqlFieldHandler;
	protected final S sqlStatementStrategy;

	/**
	 * Each argument is checked at construction, so a null fails here with a NullPointerException
	 * rather than on first use.
	 */
	protected AbstractDatabaseStrategy(Connection connection, S sqlStatementStrategy, SqlFieldHandler sqlFieldHandler) {
		super();
		this.connection = Preconditions.checkNotNull(connection);
		this.sqlFieldHandler = Preconditions.checkNotNull(sqlFieldHandler);
		this.sqlStatementStrategy = Preconditions.checkNotNull(sqlStatementStrategy);
	}

	@Override
	public long insert(final ArtifactDelta delta) {
		// The same field list drives both the INSERT text and the bound values, which keeps
		// placeholders and parameters aligned.
		final List<Field<?>> fields = sqlStatementStrategy.getColumnFields(delta.getChangedFields());
		final String insertStatement = sqlStatementStrategy.createInsertStatement(delta, fields);
		return new PreparedStatementCallable<Long>() {

			@Override
			protected PreparedStatement createStatement() throws SQLException {
				// Generated keys must be requested here, or GeneratedKeysResult would have no key
				// row to read.
				return connection.prepareStatement(insertStatement, Statement.RETURN_GENERATED_KEYS);
			}

			@Override
			protected Long perform(PreparedStatement statement) throws SQLException {
				sqlFieldHandler.bindFieldValues(statement, 0, delta.toArtifact(), fields);
				statement.executeUpdate();
				// Returns the first generated key as a long; an insert that produces no key fails
				// inside GeneratedKeysResult.
				return new GeneratedKeysResult(statement).value();
			}
		}.call();

	}

	@Override
	public void update(final ArtifactDelta delta) {
		final Artifact artifact = delta.toArtifact();

		Field<Revision> revisionField = artifact.getSchema().getFieldChecked(ArtifactFields.REVISION);
		// Both lists are copied into ArrayLists because the revision field is appended to each of
		// them next.
		final List<Field<?>> updateFields = new ArrayList<Field<?>>(
				sqlStatementStrategy.getColumnFields(delta.getChangedFields()));
		final List<Field<?>> whereFields = new ArrayList<Field<?>>(
				sqlStatementStrategy.entityColumnFields(artifact.getSchema(), artifact.toHandle()));
		// add revision field to update and _where_ fields
		updateFields.add(revisionField);
		// With the revision among the WHERE fields, the UPDATE matches a row only if its stored
		// revision equals the one in the delta, so a concurrent change makes it match nothing.
		whereFields.add(revisionField);
		final String updateStatement = sqlStatementStrategy.createUpdateStatement(delta, updateFields, whereFields);

		new PreparedStatementCallable<Operation.NoValue>() {

			@Override
			protected PreparedStatement createStatement() throws SQLException {
				return connection.prepareStatement(updateStatement);
			}

			@Override
			protected Operation.NoValue perform(PreparedStatement statement) throws SQLException {
				// The update values take the first placeholders. The offset n returned after
				// binding them is where the WHERE values start, so those fill the placeholders
				// that follow.
				int n = sqlFieldHandler.bindFieldValuesIncrementRevision(statement, 0, artifact, updateFields);
				sqlFieldHandler.bindFieldValues(statement, n, artifact, whereFields);

				// Any row count other than exactly one, whether zero or several, is treated as a
				// failed update.
				if (statement.executeUpdate() != 1) {
					throw newUpdateNotFoundException(delta);
				}

				return Operation.NoValue.INSTANCE;
			}

		}.call();

	}

	private ConnectorException newUpdateNotFoundException(ArtifactDelta delta) {
		// Tells the two failure cases apart with a second query: a row that still exists means its
		// revision changed, and no row means it was removed.
		if (artifactExists(delta.toArtifact().getSchema(), delta.toArtifact().toHandle())) {
			return new StaleArtifactException();
		} else {
			return new ArtifactNotFoundException();
		}

	}

	private boolean artifactExists(final Schema artifactSchema, final ArtifactHandle handle) {
		final String selectStatement = sqlStatementStrategy.createSelectArtifactExistsStatement(artifactSchema, handle);
		return new PreparedStatementCallable<Boolean>() {

			@Override
			protected PreparedStatement createStatement() throws SQLException {
				return connection.prepareStatement(selectStatement);
			}

			@Override
			protected Boolean perform(final PreparedStatement statement) throws SQLException {
				// Binds the handle's column fields, which must match the placeholders the exists
				// statement was built with.
				sqlFieldHandler.bindFieldValues(statement, 0, handle,
						sqlStatementStrategy.getColumnFields(handle.getSchema().getFields()));

				return new SqlResult<Boolean>() {

					@Override
					protected ResultSet createResultSet() throws SQLException {
						return statement.executeQuery();
					}

					@Override
					protected Boolean processResults(ResultSet resultSet) throws SQLException {
						// The statement is expected to yield exactly one row, and an empty result
						// fails with IllegalStateException. A first column of 1 means the row
						// exists; any other value, such as 0, means it does not.
						Preconditions.checkState(resultSet.next());
						return resultSet.getInt(1) == 1;
					}
				}.value();
			}
		}.call();
	}

	@Override
	public Artifact select(final ArtifactHandle handle, final ArtifactWorkingCopy workingCopy) {
		// The field list built here fixes the column order for both the SELECT text and the reads
		// below.
		final List<Field<?>> fields = sqlStatementStrategy.getColumnFields(workingCopy.getSchema().getFields());
		final String selectStatement = sqlStatementStrategy.createSelectStatement(workingCopy.getSchema(), handle,
				fields);
		return new PreparedStatementCallable<Artifact>() {

			@Override
			protected PreparedStatement createStatement() throws SQLException {
				return connection.prepareStatement(selectStatement);
			}

			@Override
			protected Artifact perform(final PreparedStatement statement) throws SQLException {
				sqlFieldHandler.bindFieldValues(statement, 0, handle,
						sqlStatementStrategy.getColumnFields(handle.getSchema().getFields()));

				return new SqlResult<Artifact>() {

					@Override
					protected ResultSet createResultSet() throws SQLException {
						return statement.executeQuery();
					}

					@Override
					protected Artifact processResults(ResultSet resultSet) throws SQLException {
						// Only the first row is read; no row at all means the handle matches no
						// stored artifact.
						if (!resultSet.next()) {
							throw new ArtifactNotFoundException();
						}

						int n = 0;
						// Pre-increment gives 1-based JDBC indexes: the first field reads column
						// 1, the second reads column 2, and so on.
						for (Field<?> field : fields) {
							setAttribute(workingCopy, resultSet, ++n, field);
						}
						setFormattedId(workingCopy);
						return workingCopy.toArtifact();
					}

					private void setFormattedId(MutableEntity entity) {
						// The formatted id is the string form of the table's id column value, so
						// an id of 42 becomes "42". It is set after all columns are read so that
						// the id attribute is already present.
						Field<?> idField = SqlFields.getIdFieldChecked(sqlStatementStrategy.quotedTableName(entity),
								entity.getSchema());
						entity.setAttribute(SqlArtifactSchema.FORMATTED_ID, entity.getAttributeChecked(idField)
								.toString());

					}

				}.value();
			}
		}.call();

	}

	@Override
	public void select(final SearchDefinition searchDefinition, final Schema artifactSchema,
			final PartialArtifactBuilder partialArtifactBuilder,
			final SearchArtifactOperation.SearchResultVisitor visitor) {
		// The fields list drives how each row is read, while columnFields drives the SELECT text.
		// The two must name the same columns in the same order for the index-based reads to line
		// up.
		final List<Field<?>> fields = sqlStatementStrategy.getColumnFields(partialArtifactBuilder.getSchema()
				.getFields());
		final List<Field<?>> columnFields = sqlStatementStrategy.entityColumnFields(artifactSchema,
				partialArtifactBuilder);

		final String selectStatement = sqlStatementStrategy.createSelectArtifactsStatement(searchDefinition,
				columnFields);
		new PreparedStatementCallable<Operation.NoValue>() {

			@Override
			protected PreparedStatement createStatement() throws SQLException {
				return connection.prepareStatement(selectStatement);
			}

			@Override
			protected Operation.NoValue perform(final PreparedStatement statement) throws SQLException {
				return new SqlResult<Operation.NoValue>() {

					@Override
					protected ResultSet createResultSet() throws SQLException {
						return statement.executeQuery();
					}

					@Override
					protected Operation.NoValue processResults(ResultSet resultSet) throws SQLException {
						while (resultSet.next()) {
							// A fresh builder for each row keeps one row's values from carrying
							// over into the next.
							PartialArtifactBuilder builder = partialArtifactBuilder.newEmptyBuilder();
							int n = 0;
							for (Field<?> field : fields) {
								setAttribute(builder, resultSet, ++n, field);
							}
							// set scope fields from the search definition
							SqlFields.copyScopeValues(builder, searchDefinition);
							// The formatted id is set last, since it reads the id attribute filled
							// from the row just above.
							setFormattedId(builder);

							// The visitor receives each row as it is read; an empty result calls
							// it zero times and still returns normally.
							visitor.accept(builder);
						}
						return Operation.NoValue.INSTANCE;
					}

					private void setFormattedId(PartialArtifactBuilder builder) {
						Field<?> idField = SqlFields.getIdFieldChecked(sqlStatementStrategy.quotedTableName(builder),
								builder.getSchema());
						builder.setAttribute(SqlArtifactSchema.FORMATTED_ID, builder.getAttributeChecked(idField)
								.toString());
					}
				}.value();
			}
		}.call();
	}

	@Override
	public void delete(final Schema artifactSchema, final ArtifactHandle handle) {
		final String deleteStatement = sqlStatementStrategy.createDeleteStatement(artifactSchema, handle);
		new PreparedStatementCallable<Operation.NoValue>() {

			@Override
			protected PreparedStatement createStatement() throws SQLException {
				return connection.prepareStatement(deleteStatement);
			}

			@Override
			protected Operation.NoValue perform(PreparedStatement statement) throws SQLException {
				sqlFieldHandler.bindFieldValues(statement, 0, handle,
						sqlStatementStrategy.getColumnFields(handle.getSchema().getFields()));

				// Zero rows and more than one row both raise ArtifactNotFoundException.
				if (statement.executeUpdate() != 1) {
					throw new ArtifactNotFoundException();
				}
				return Operation.NoValue.INSTANCE;
			}

		}.call();
	}

	@Override
	public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope scope) {
		// The introspector shares this strategy's connection.
		return new SqlTableIntrospector(connection, scope);
	}

	/**
	 * Reads the column at the given 1-based index through the field handler and stores it on the
	 * entity; the type parameter T ties the value's type to the field.
	 */
	private <T> void setAttribute(MutableEntity entity, ResultSet resultSet, int oneBasedColumnIndex, Field<T> field)
			throws SQLException {
		entity.setAttribute(field, sqlFieldHandler.getFieldValue(resultSet, field, oneBasedColumnIndex));
	}

	@Override
	public String quoteIdentifier(String identifier) {
		return sqlStatementStrategy.quoteIdentifier(identifier);
	}

	@Override
	public NamingStrategy namingStrategy() {
		return sqlStatementStrategy.namingStrategy();
	}

	/**
	 * Returns false, so no schema is filtered; the catalog and table-type filters below do the
	 * same, and subclasses may override any of them.
	 */
	@Override
	public boolean isFilteredSchema(ValueWithLabel schema) {
		return false;
	}

	@Override
	public boolean isFilteredCatalog(ValueWithLabel catalog) {
		return false;
	}

	@Override
	public boolean isFilteredTableType(String tableType) {
		return false;
	}

}
