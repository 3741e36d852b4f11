/*
 * Plugs the Cherwell Service Management connector into the artifact framework by registering its
 * implementation classes with the binders the framework passes in. Connector-level binding covers
 * capabilities, the repository schema and the artifact handle schema. Repository-level binding
 * covers validation and metadata. Artifact-service binding covers capabilities, authentication,
 * schema scope, repository state, field options, schemas, CRUD, search and person operations.
 * Classes are handed over as class literals, not instances. The REST client and value conversion
 * configurators are reported separately through getConfiguratorClasses.
 */
package com.selvovo.connector.cherwell.servicemanagement;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.cherwell.servicemanagement.convert.values.ServiceManagementValueConversionConfigurator;
import com.selvovo.connector.cherwell.servicemanagement.crud.ServiceManagementCreateArtifactOperation;
import com.selvovo.connector.cherwell.servicemanagement.crud.ServiceManagementDeleteArtifactOperation;
import com.selvovo.connector.cherwell.servicemanagement.crud.ServiceManagementRetrieveArtifactOperation;
import com.selvovo.connector.cherwell.servicemanagement.crud.ServiceManagementRetrievePersonOperation;
import com.selvovo.connector.cherwell.servicemanagement.crud.ServiceManagementUpdateArtifactOperation;
import com.selvovo.connector.cherwell.servicemanagement.options.ServiceManagementListFieldOptionsBinder;
import com.selvovo.connector.cherwell.servicemanagement.options.ServiceManagementListPersonsOperation;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementAuthenticationOperation;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementRepositoryMetadataOperation;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementRetrieveRepositoryStateOperation;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementValidateRepositoryOperation;
import com.selvovo.connector.cherwell.servicemanagement.rest.ServiceManagementRestClientConfigurator;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactCreationSchema;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactHandleSchema;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactSchema;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactSchemaScope;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementPersonHandleSchema;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementPersonSchema;
import com.selvovo.connector.cherwell.servicemanagement.search.ServiceManagementListSearchTypesOperation;
import com.selvovo.connector.cherwell.servicemanagement.search.ServiceManagementSearchArtifactOperationBinderOperation;

import java.util.Set;

public class ServiceManagementConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier handed to the superclass constructor; it matches this package's name.
	 */
	private static final String KIND = "com.selvovo.connector.cherwell.servicemanagement";

	public ServiceManagementConnector() {
		super(KIND);
	}

	/**
	 * Registers the three connector-wide classes: capabilities, the repository schema holding the
	 * connection fields, and the artifact handle schema.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(ServiceManagementConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(ServiceManagementRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(ServiceManagementArtifactHandleSchema.class);
	}

	/**
	 * Registers the repository validation and metadata retrieval operations; nothing else is bound
	 * at this level.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(ServiceManagementValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(ServiceManagementRepositoryMetadataOperation.class);
	}

	/**
	 * Registers five operations directly, then delegates to four helpers that bind the schema,
	 * CRUD, search and person groups on the same binder.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(ServiceManagementArtifactServiceCapabilities.class);
		binder.bindAuthenticationTo(ServiceManagementAuthenticationOperation.class);
		binder.bindArtifactSchemaScopeTo(ServiceManagementArtifactSchemaScope.class);
		binder.bindRepositoryStateRetrievalTo(ServiceManagementRetrieveRepositoryStateOperation.class);
		binder.bindListFieldOptionsTo(ServiceManagementListFieldOptionsBinder.class);
		bindSchemaOperation(binder);
		bindCrudOperations(binder);
		bindSearchOperations(binder);
		bindPersonOperations(binder);
	}

	/**
	 * Binds the schema used when creating an artifact and the one used to retrieve an artifact's
	 * full schema.
	 */
	private void bindSchemaOperation(ArtifactServiceOperationBinder binder) {
		binder.bindCreationSchemaTo(ServiceManagementArtifactCreationSchema.class);
		binder.bindArtifactSchemaRetrievalTo(ServiceManagementArtifactSchema.class);
	}

	/**
	 * Binds one class each for the create, retrieve, update and delete steps on artifacts.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactCreationTo(ServiceManagementCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(ServiceManagementRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(ServiceManagementUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(ServiceManagementDeleteArtifactOperation.class);
	}

	/**
	 * Search support comes in two parts: listing the available search types and running a search.
	 */
	private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListSearchTypesTo(ServiceManagementListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(ServiceManagementSearchArtifactOperationBinderOperation.class);
	}

	/**
	 * Person support binds both handle and full person schemas, plus single-person retrieval and
	 * person listing.
	 */
	private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
		binder.bindPersonHandleSchemaTo(ServiceManagementPersonHandleSchema.class);
		binder.bindPersonSchemaTo(ServiceManagementPersonSchema.class);
		binder.bindPersonRetrievalTo(ServiceManagementRetrievePersonOperation.class);
		binder.bindListPersonsTo(ServiceManagementListPersonsOperation.class);
	}

	/**
	 * Returns an immutable Guava set, so callers cannot add or remove configurators from it.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of(ServiceManagementRestClientConfigurator.class,
				ServiceManagementValueConversionConfigurator.class);
	}

	/**
	 * Human-readable name of the connector, as opposed to the kind identifier passed to the
	 * superclass.
	 */
	@Override
	public String getLabel() {
		return "Cherwell Service Management";
	}
}
