/*
 * Registers the SQL connector with the artifact framework: each bind method maps one area of the
 * framework, such as connector metadata, repository validation, artifact services, field options
 * and migration, to the classes that implement it. The framework calls these methods and works
 * with the bound classes, so this class only declares the wiring, plus the kind string, label and
 * repository category.
 */
package com.selvovo.internal.connector.tasktop.sql;

import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.internal.connector.tasktop.sql.crud.SqlCreateArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.crud.SqlDeleteArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.crud.SqlRetrieveArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.crud.SqlUpdateArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.migration.SqlMigrateArtifactRepositoryOperation;
import com.selvovo.internal.connector.tasktop.sql.repository.ListConnectorDriverFieldOptionsOperation;
import com.selvovo.internal.connector.tasktop.sql.repository.SqlRepositorySchema;
import com.selvovo.internal.connector.tasktop.sql.repository.SqlValidateRepositoryOperation;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactCreationSchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactSchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.internal.connector.tasktop.sql.search.SqlListSearchTypesOperation;
import com.selvovo.internal.connector.tasktop.sql.search.SqlSearchOperationBinderOperation;

import java.util.Collections;
import java.util.Set;

public class SqlConnector extends AbstractArtifactConnector {

	/**
	 * Passed to the base constructor as the connector's kind identifier.
	 */
	public static final String KIND = "com.selvovo.connector.tasktop.sql";

	public SqlConnector() {
		super(KIND);
	}

	/**
	 * Binds the schemas for repository settings and artifact handles, plus connector capabilities
	 * that report no secure connection support.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindRepositorySchemaTo(SqlRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(SqlArtifactHandleSchema.class);
		binder.bindConnectorCapabilitiesTo(SqlArtifactConnectorCapabilities.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(SqlValidateRepositoryOperation.class);
	}

	/**
	 * Wires the whole artifact lifecycle: capabilities and schema scope, the creation and
	 * retrieval schemas, the create, retrieve, update and delete operations, field option listing,
	 * and search types together with search execution.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(SqlArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(SqlArtifactSchemaScope.class);
		binder.bindCreationSchemaTo(SqlArtifactCreationSchema.class);
		binder.bindArtifactSchemaRetrievalTo(SqlArtifactSchema.class);
		binder.bindArtifactCreationTo(SqlCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(SqlRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(SqlUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(SqlDeleteArtifactOperation.class);
		binder.bindListFieldOptionsTo(SqlListArtifactFieldOptionsOperationBinderOperation.class);
		binder.bindListSearchTypesTo(SqlListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(SqlSearchOperationBinderOperation.class);
	}

	/**
	 * Only the repository's JDBC driver field gets its options here; artifact field options are
	 * bound separately in bindArtifactServiceOperations.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ListConnectorDriverFieldOptionsOperation.class, SqlRepositorySchema.JDBC_DRIVER);
	}

	/**
	 * Migration of an existing artifact repository is handled by one bound operation.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateArtifactRepositoryTo(SqlMigrateArtifactRepositoryOperation.class);
	}

	@Override
	public String getLabel() {
		return "Tasktop SQL";
	}

	/**
	 * A single-element immutable set, so callers cannot add categories.
	 */
	@Override
	public Set<StandardRepositoryCategory> listRepositoryCategories() {
		return Collections.singleton(StandardRepositoryCategory.DATABASE);
	}

}
