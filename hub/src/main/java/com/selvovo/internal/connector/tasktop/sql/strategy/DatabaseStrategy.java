/*
 * Lists the database operations the SQL connector needs: single-artifact reads, collection
 * searches, inserts, updates, deletes, table introspection, identifier quoting and name mapping.
 * AbstractDatabaseStrategy implements them over one JDBC connection.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

interface DatabaseStrategy {
	/**
	 * Fills the given working copy from the row identified by the handle and returns it as an
	 * artifact.
	 */
	public Artifact select(ArtifactHandle handle, final ArtifactWorkingCopy workingCopy);

	/**
	 * Passes each matching row to the visitor instead of returning a list.
	 */
	public void select(final SearchDefinition searchDefinition, final Schema artifactSchema,
			final PartialArtifactBuilder partialArtifactBuilder,
			final SearchArtifactOperation.SearchResultVisitor visitor);

	/**
	 * Returns the generated key of the inserted row.
	 */
	public long insert(final ArtifactDelta delta);

	public void update(final ArtifactDelta delta);

	public void delete(final Schema artifactSchema, final ArtifactHandle handle);

	public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope scope);

	public String quoteIdentifier(String identifier);

	/**
	 * @return an object describing the naming strategy performed by this database strategy to convert SQL table and
	 *         column names to human-friendly and back again.
	 */
	public NamingStrategy namingStrategy();

	/**
	 * Returning true hides a schema, catalog or table type; the abstract base class hides none.
	 */
	public boolean isFilteredSchema(ValueWithLabel schema);

	public boolean isFilteredCatalog(ValueWithLabel catalog);

	public boolean isFilteredTableType(String tableType);
}
