/*
 * Wraps the one database-specific DatabaseStrategy picked for a repository and forwards every
 * interface call to it unchanged, with the same arguments, returning its result. The constructor
 * checks both inputs for null and then runs createDelegate. That method reads the repository's
 * JDBC driver attribute and compares it with five known driver constants. The delegate field is
 * the only state, and it never changes after construction. Callers therefore reach MySQL, Oracle,
 * Derby, SQL Server or Postgres behaviour through this single type without knowing which one was
 * chosen.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.repository.SqlRepositorySchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;
import com.selvovo.internal.connector.tasktop.sql.strategy.derby.DerbyStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.mysql.MySqlStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.oracle.OracleStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.postgres.PostgresStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver.SqlServerStrategy;

import java.sql.Connection;
import java.text.MessageFormat;

/**
 * Delegates every operation to the database-specific strategy chosen once, at construction, from
 * the repository's JDBC driver.
 */
public class SqlStrategy implements DatabaseStrategy {

	/**
	 * Final and set only in the constructor, so every call on this instance goes to the same
	 * database strategy.
	 */
	private final DatabaseStrategy delegate;

	/**
	 * The connection is checked before the repository, so if both are null the
	 * NullPointerException comes from the connection check, and no delegate is ever built.
	 */
	public SqlStrategy(ArtifactRepository repository, Connection connection) {
		Preconditions.checkNotNull(connection);
		Preconditions.checkNotNull(repository);
		delegate = createDelegate(repository, connection);
	}

	/**
	 * The checks run in a fixed order and the first equal constant wins; each branch hands the
	 * same connection to the new strategy.
	 */
	private DatabaseStrategy createDelegate(ArtifactRepository repository, Connection connection) {
		// The value is compared with equals against driver constants, so a match depends on
		// ValueWithLabel equality and not on string comparison.
		final ValueWithLabel sqlConnector = repository
				.getAttributeChecked(SqlRepositorySchema.JDBC_DRIVER);
		// Pick the database-specific strategy for the configured JDBC driver.
		if (sqlConnector.equals(SqlConnectorConstants.MYSQL_DRIVER)) {
			return new MySqlStrategy(connection);
		} else if (sqlConnector.equals(SqlConnectorConstants.ORACLE_DRIVER)) {
			return new OracleStrategy(connection);
		} else if (sqlConnector.equals(SqlConnectorConstants.DERBY_DRIVER)) {
			return new DerbyStrategy(connection);
		} else if (sqlConnector.equals(SqlConnectorConstants.MS_SQL_SERVER_DRIVER)) {
			return new SqlServerStrategy(connection);
		} else if (sqlConnector.equals(SqlConnectorConstants.POSTGRES_SERVER_DRIVER)) {
			return new PostgresStrategy(connection);
		}
		// An unrecognised driver fails construction.
		throw new IllegalStateException(MessageFormat.format("Not implemented: {0}", sqlConnector));
	}

	@Override
	public long insert(ArtifactDelta delta) {
		return delegate.insert(delta);
	}

	@Override
	public Artifact select(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) {
		return delegate.select(handle, workingCopy);
	}

	/**
	 * The method returns nothing, so any search results can reach the caller only through the
	 * visitor passed down.
	 */
	@Override
	public void select(SearchDefinition searchDefinition, Schema artifactSchema,
			PartialArtifactBuilder partialArtifactBuilder, SearchArtifactOperation.SearchResultVisitor visitor) {
		delegate.select(searchDefinition, artifactSchema, partialArtifactBuilder, visitor);
	}

	@Override
	public void delete(Schema artifactSchema, ArtifactHandle handle) {
		delegate.delete(artifactSchema, handle);
	}

	@Override
	public void update(ArtifactDelta artifactDelta) {
		delegate.update(artifactDelta);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope scope) {
		return delegate.createSqlTableIntrospector(scope);
	}

	/**
	 * Quoting follows the delegate's rules, so the same identifier can come back quoted for one
	 * driver and unquoted for another.
	 */
	@Override
	public String quoteIdentifier(String identifier) {
		return delegate.quoteIdentifier(identifier);
	}

	@Override
	public NamingStrategy namingStrategy() {
		return delegate.namingStrategy();
	}

	@Override
	public boolean isFilteredCatalog(ValueWithLabel catalog) {
		return delegate.isFilteredCatalog(catalog);
	}

	@Override
	public boolean isFilteredSchema(ValueWithLabel schema) {
		return delegate.isFilteredSchema(schema);
	}

	/**
	 * Catalog, schema and table-type filtering are all left to the delegate, so what gets filtered
	 * depends on the driver chosen.
	 */
	@Override
	public boolean isFilteredTableType(String value) {
		return delegate.isFilteredTableType(value);
	}

}
