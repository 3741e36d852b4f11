/*
 * Registers the Project Server connector by handing schema, operation, capability, configurator
 * and authenticator classes to the binders the framework passes in. Each bind call only maps a
 * role to a class; nothing is instantiated here. Artifact-service binding is split into private
 * helpers for schema, CRUD, search and person operations. Authentication and repository-state
 * retrieval reuse SharePoint operations, whose VERSION state entry the version conditions in this
 * package read.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.microsoft.authentication.SharePointAuthenticationOperation;
import com.selvovo.connector.microsoft.authentication.SharePointListDeploymentTypeOptionsOperation;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;
import com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryROPCAuthenticator;
import com.selvovo.connector.microsoft.projectserver.convert.ProjectServerValueConversionConfigurator;
import com.selvovo.connector.microsoft.projectserver.crud.ProjectServerCreateArtifactOperation;
import com.selvovo.connector.microsoft.projectserver.crud.ProjectServerDeleteArtifactOperation;
import com.selvovo.connector.microsoft.projectserver.crud.ProjectServerLegacyDeleteArtifactOperation;
import com.selvovo.connector.microsoft.projectserver.crud.ProjectServerLegacyUpdateArtifactOperation;
import com.selvovo.connector.microsoft.projectserver.crud.ProjectServerRetrieveArtifactOperation;
import com.selvovo.connector.microsoft.projectserver.crud.ProjectServerUpdateArtifactOperation;
import com.selvovo.connector.microsoft.projectserver.migration.ProjectServerMigrateArtifactRepositoryOperation;
import com.selvovo.connector.microsoft.projectserver.options.ProjectServerListOptionsBinderOperation;
import com.selvovo.connector.microsoft.projectserver.repository.ProjectServerListTimeZoneOperation;
import com.selvovo.connector.microsoft.projectserver.repository.ProjectServerRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.microsoft.projectserver.repository.ProjectServerValidateRepositoryOperation;
import com.selvovo.connector.microsoft.projectserver.rest.ProjectServerRestClientConfigurator;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactCreationSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactHandleSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactSchemaScope;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerPersonHandleSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerPersonSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerWorklogCreationSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerWorklogSchema;
import com.selvovo.connector.microsoft.projectserver.search.ProjectServerListArtifactSearchTypesOperation;
import com.selvovo.connector.microsoft.projectserver.search.ProjectServerListPersonOperation;
import com.selvovo.connector.microsoft.projectserver.search.ProjectServerSearchArtifactOperationBinderOperation;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapClientConfigurator;

import java.util.Set;

public class ProjectServerConnector extends AbstractArtifactConnector {

	/**
	 * Connector kind passed to the superclass; it is the same string as this package name.
	 */
	private static final String KIND = "com.selvovo.connector.microsoft.projectserver";

	public ProjectServerConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// Connector-level bindings: repository connection schema, artifact handle schema and
		// connector capabilities.
		binder.bindRepositorySchemaTo(ProjectServerRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(ProjectServerArtifactHandleSchema.class);
		binder.bindConnectorCapabilitiesTo(ProjectServerArtifactConnectorCapabilities.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Validation and metadata retrieval for a configured repository connection.
		binder.bindValidationTo(ProjectServerValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(ProjectServerRetrieveRepositoryMetadataOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(ProjectServerArtifactServiceCapabilities.class);

		// Authentication and repository state come from the SharePoint operations. The state
		// provides the VERSION entry that ProjectServerIsPre16ServerCondition and
		// ProjectServerIsPost16ServerCondition branch on.
		binder.bindAuthenticationTo(SharePointAuthenticationOperation.class);
		binder.bindRepositoryStateRetrievalTo(SharePointRepositoryStateOperation.class);
		// Schema bindings are registered first, then CRUD, search and person operations, all on
		// the same binder.
		bindSchemaOperations(binder);

		bindCrudOperations(binder);
		bindSearchOperations(binder);
		bindPersonOperations(binder);

	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		// Option lists for two repository fields: TIMEZONE, which is required, gets time zone
		// choices, and DEPLOYMENT_TYPE gets the SharePoint deployment type options.
		binder.bind(ProjectServerListTimeZoneOperation.class, ProjectServerRepositorySchema.TIMEZONE);
		binder.bind(SharePointListDeploymentTypeOptionsOperation.class, ProjectServerRepositorySchema.DEPLOYMENT_TYPE);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Repository migration between connector configurations is handled by a single operation
		// class.
		binder.bindMigrateArtifactRepositoryTo(ProjectServerMigrateArtifactRepositoryOperation.class);
	}

	@Override
	public String getLabel() {
		// Human-readable connector name, distinct from the KIND identifier.
		return "Microsoft Project Server";
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Four configurators: REST client, SOAP client, value conversion, and the per-project
		// concurrency guard.
		return ImmutableSet.of(ProjectServerRestClientConfigurator.class, ProjectServerSoapClientConfigurator.class,
				ProjectServerValueConversionConfigurator.class, ProjectServerConcurrencyConfigurator.class);
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		// AzureActiveDirectoryROPCAuthenticator is the only authenticator class offered.
		return ImmutableSet.of(AzureActiveDirectoryROPCAuthenticator.class);
	}

	/**
	 * Lists the available search types and binds the operation that runs artifact searches.
	 */
	private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListSearchTypesTo(ProjectServerListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(ProjectServerSearchArtifactOperationBinderOperation.class);
	}

	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		// Creation and retrieval each have one operation class.
		binder.bindArtifactCreationTo(ProjectServerCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(ProjectServerRetrieveArtifactOperation.class);

		// Update gets two bindings, the current operation first and the legacy one second;
		// deletion below follows the same pattern.
		binder.bindArtifactUpdateTo(ProjectServerUpdateArtifactOperation.class);
		binder.bindArtifactUpdateTo(ProjectServerLegacyUpdateArtifactOperation.class);

		binder.bindArtifactDeletionTo(ProjectServerDeleteArtifactOperation.class);
		binder.bindArtifactDeletionTo(ProjectServerLegacyDeleteArtifactOperation.class);
	}

	private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
		// Schema scope, link schema and creation schema are bound before the artifact schema
		// retrieval.
		binder.bindArtifactSchemaScopeTo(ProjectServerArtifactSchemaScope.class);
		binder.bindArtifactLinkSchemaTo(ProjectServerArtifactLinkSchema.class);
		binder.bindCreationSchemaTo(ProjectServerArtifactCreationSchema.class);
		// Schema-Operations
		binder.bindArtifactSchemaRetrievalTo(ProjectServerArtifactSchema.class);
		// Field option listing and the worklog creation and worklog schemas complete the schema
		// bindings.
		binder.bindListFieldOptionsTo(ProjectServerListOptionsBinderOperation.class);
		binder.bindWorklogCreationSchemaTo(ProjectServerWorklogCreationSchema.class);
		binder.bindWorklogSchemaTo(ProjectServerWorklogSchema.class);
	}

	private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
		// Person handle schema, person schema and person listing; searchable person fields come
		// from ProjectServerArtifactConnectorCapabilities.
		binder.bindPersonHandleSchemaTo(ProjectServerPersonHandleSchema.class);
		binder.bindPersonSchemaTo(ProjectServerPersonSchema.class);
		binder.bindListPersonsTo(ProjectServerListPersonOperation.class);
	}
}
