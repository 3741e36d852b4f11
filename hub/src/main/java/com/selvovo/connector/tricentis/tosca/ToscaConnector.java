/*
 * Entry point of the Tosca connector, registering by class the implementation the artifact
 * framework uses for each operation. Four binder callbacks cover connector-level schemas,
 * repository validation and metadata, the artifact service, and migration from legacy data. The
 * artifact service covers schemas, create, read, update and delete, attachments, test steps, field
 * options, search and containers. Migration covers legacy handles, schema scopes, search
 * definitions and repositories. The framework is handed classes rather than instances, and the
 * connector keeps no state beyond its kind string. The configurator classes returned at the end
 * add REST client, concurrency and value-conversion setup.
 */
package com.selvovo.connector.tricentis.tosca;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.tricentis.tosca.convert.values.ToscaValueConversionConfigurator;
import com.selvovo.connector.tricentis.tosca.crud.ToscaCreateArtifactOperation;
import com.selvovo.connector.tricentis.tosca.crud.ToscaCreateAttachmentOperation;
import com.selvovo.connector.tricentis.tosca.crud.ToscaDeleteArtifactOperation;
import com.selvovo.connector.tricentis.tosca.crud.ToscaDeleteAttachmentOperation;
import com.selvovo.connector.tricentis.tosca.crud.ToscaRetrieveArtifactOperation;
import com.selvovo.connector.tricentis.tosca.crud.ToscaRetrieveAttachmentOperation;
import com.selvovo.connector.tricentis.tosca.crud.ToscaUpdateArtifactOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacyArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacyArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacySearchByContainerDefinition;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacySearchByTypeDefinition;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacySearchByVirtualFolderDefinition;
import com.selvovo.connector.tricentis.tosca.migration.ToscaMigrateArtifactHandleOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaMigrateArtifactRepositoryOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaMigrateContainerLinkOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaMigrateSchemaScopeOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaMigrateSearchDefinitionOperation;
import com.selvovo.connector.tricentis.tosca.repository.ToscaRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.tricentis.tosca.repository.ToscaValidateRepositoryOperation;
import com.selvovo.connector.tricentis.tosca.rest.ToscaRestClientConfigurator;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactCreationSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.schema.ToscaAttachmentCreationSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaAttachmentSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaRepositorySchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaTestStepCreationSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaTestStepSchema;
import com.selvovo.connector.tricentis.tosca.search.ToscaListArtifactSearchTypesOperation;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchArtifactOperationBinderOperation;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchTypes;

import java.util.Set;

public class ToscaConnector extends AbstractArtifactConnector {

	/**
	 * Kind passed to the base class; its value equals this package's name.
	 */
	private static final String KIND = "com.selvovo.connector.tricentis.tosca";

	public ToscaConnector() {
		super(KIND);
	}

	/**
	 * Connector-level bindings: the schema class for repository settings and the schema class for
	 * artifact handles.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindRepositorySchemaTo(ToscaRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(ToscaArtifactHandleSchema.class);
	}

	/**
	 * Repository-level operations: validating a repository and retrieving its metadata.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(ToscaValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(ToscaRetrieveRepositoryMetadataOperation.class);
	}

	/**
	 * Binds each artifact service operation to its Tosca class. Field options and container
	 * listing go to binder operations in this package, which pick per-field implementations. The
	 * capabilities class bound first decides features such as test-step creation.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(ToscaArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(ToscaArtifactSchemaScope.class);
		binder.bindArtifactSchemaRetrievalTo(ToscaArtifactSchema.class);
		binder.bindListFieldOptionsTo(ToscaListArtifactFieldOptionsOperationBinderOperation.class);
		binder.bindCreationSchemaTo(ToscaArtifactCreationSchema.class);
		binder.bindAttachmentCreationSchemaTo(ToscaAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(ToscaAttachmentSchema.class);
		binder.bindTestStepSchemaTo(ToscaTestStepSchema.class);
		binder.bindTestStepCreationSchemaTo(ToscaTestStepCreationSchema.class);
		binder.bindArtifactCreationTo(ToscaCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(ToscaRetrieveArtifactOperation.class);
		binder.bindArtifactDeletionTo(ToscaDeleteArtifactOperation.class);
		binder.bindArtifactUpdateTo(ToscaUpdateArtifactOperation.class);
		binder.bindListSearchTypesTo(ToscaListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(ToscaSearchArtifactOperationBinderOperation.class);
		binder.bindAttachmentCreationTo(ToscaCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(ToscaRetrieveAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(ToscaDeleteAttachmentOperation.class);
		binder.bindListContainersTo(ToscaListContainerOperationBinderOperation.class);
	}

	/**
	 * Each migration operation is paired with the legacy schema, scope or definition class it
	 * migrates from.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateContainerLinkTo(ToscaMigrateContainerLinkOperation.class);
		binder.bindMigrateArtifactHandleTo(ToscaMigrateArtifactHandleOperation.class,
				ToscaLegacyArtifactHandleSchema.class);
		binder.bindMigrateArtifactSchemaScopeTo(ToscaMigrateSchemaScopeOperation.class,
				ToscaLegacyArtifactSchemaScope.class);
		// All three search types share one migration operation and differ only in their legacy
		// definition class. A new search type therefore needs its own line here, naming its legacy
		// definition.
		binder.bindMigrateSearchDefinitionTo(ToscaSearchTypes.BY_CONTAINER,
				ToscaMigrateSearchDefinitionOperation.class, ToscaLegacySearchByContainerDefinition.class);
		binder.bindMigrateSearchDefinitionTo(ToscaSearchTypes.BY_TYPE, ToscaMigrateSearchDefinitionOperation.class,
				ToscaLegacySearchByTypeDefinition.class);
		binder.bindMigrateSearchDefinitionTo(ToscaSearchTypes.BY_VIRTUAL_FOLDER,
				ToscaMigrateSearchDefinitionOperation.class, ToscaLegacySearchByVirtualFolderDefinition.class);
		binder.bindMigrateArtifactRepositoryTo(ToscaMigrateArtifactRepositoryOperation.class);
	}

	/**
	 * Human-readable name of the connector.
	 */
	@Override
	public String getLabel() {
		return "Tricentis Tosca";
	}

	/**
	 * Configurators applied to the connector: the REST client, operation concurrency on the
	 * project field, and value conversion. ImmutableSet makes the returned set unmodifiable.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of(ToscaRestClientConfigurator.class, ToscaConcurrencyConfigurator.class,
				ToscaValueConversionConfigurator.class);
	}

}
