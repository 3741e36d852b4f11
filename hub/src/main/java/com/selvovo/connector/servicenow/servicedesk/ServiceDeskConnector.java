/*
 * Wires the ServiceNow service desk connector into the artifact framework by handing each
 * framework binder the classes that implement its operations. The framework calls the public bind
 * methods with its binders. bindArtifactServiceOperations registers the capabilities and
 * repository-state retrieval, then delegates to six private helpers, one per area: schema, CRUD,
 * search, comments, attachments and persons. Every binding and configurator is given as a class
 * object, so no operation object is built in this class. Apart from the kind string passed to the
 * base class, the connector keeps no state.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.servicenow.servicedesk.convert.values.ServiceDeskConversionConfigurator;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskCreateArtifactOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskCreateAttachmentOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskDeleteArtifactOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskDeleteAttachmentOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveArtifactOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveAttachmentOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrievePersonOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskUpdateArtifactOperation;
import com.selvovo.connector.servicenow.servicedesk.migration.ServiceDeskArtifactRepositoryMigrator;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskEnableCommentOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.repository.ServiceDeskRetrieveRepositoryStateOperation;
import com.selvovo.connector.servicenow.servicedesk.repository.ServiceDeskValidateRepositoryOperation;
import com.selvovo.connector.servicenow.servicedesk.rest.ServiceDeskRestClientConfigurator;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskArtifactCreationSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskArtifactHandleSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskArtifactProfileConfigurator;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskArtifactSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskArtifactSchemaScope;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskAttachmentCreationSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskAttachmentSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskCommentCreationSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskCommentSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskPersonSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;
import com.selvovo.connector.servicenow.servicedesk.search.ServiceDeskListSearchTypesOperation;
import com.selvovo.connector.servicenow.servicedesk.search.ServiceDeskSearchArtifactOperationBinderOperation;
import com.selvovo.connector.servicenow.servicedesk.search.ServiceDeskSearchPersonOperation;

import java.util.Set;

public class ServiceDeskConnector extends AbstractArtifactConnector {

	/**
	 * A literal string handed to the base class as the connector kind, so moving the package
	 * leaves the kind unchanged, while editing the literal changes it.
	 */
	private static final String KIND = "com.selvovo.connector.servicenow.servicedesk";

	public ServiceDeskConnector() {
		super(KIND);
	}

	@Override
	public String getLabel() {
		// A single label for the whole connector; the product-specific names such as Service Desk
		// or PPM come from ServiceDeskListConnectorBrandings, which is bound in
		// bindConnectorOperations.
		return "ServiceNow";
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(ServiceDeskValidateRepositoryOperation.class);
		// ServiceDeskRetrieveMetadataOperation needs no import because it is in the same package
		// as this class.
		binder.bindMetadataRetrievalTo(ServiceDeskRetrieveMetadataOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// Binds the class that answers capability queries for this service: stale detection,
		// search ordering, change detection and revision resolution.
		binder.bindArtifactServiceCapabilitiesTo(ServiceDeskArtifactServiceCapabilities.class);

		binder.bindRepositoryStateRetrievalTo(ServiceDeskRetrieveRepositoryStateOperation.class);
		// Each helper binds one area; a new operation belongs in the helper for its area, or in a
		// new helper called from here.
		bindSchemaOperations(binder);
		bindCrudOperations(binder);
		bindSearchOperations(binder);
		bindCommentOperations(binder);
		bindAttachmentOperations(binder);
		bindPersonsOperations(binder);
	}

	private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
		// These four bindings describe the shape of artifacts: the scope, the fields needed for
		// creation, the options for list fields and the full schema.
		binder.bindArtifactSchemaScopeTo(ServiceDeskArtifactSchemaScope.class);
		binder.bindCreationSchemaTo(ServiceDeskArtifactCreationSchema.class);
		binder.bindListFieldOptionsTo(ServiceDeskListFieldOptionsOperationBinderOperation.class);
		binder.bindArtifactSchemaRetrievalTo(ServiceDeskArtifactSchema.class);
	}

	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		// Create, retrieve, update and delete each get their own operation class.
		binder.bindArtifactCreationTo(ServiceDeskCreateArtifactOperation.class);

		binder.bindArtifactRetrievalTo(ServiceDeskRetrieveArtifactOperation.class);

		binder.bindArtifactUpdateTo(ServiceDeskUpdateArtifactOperation.class);

		binder.bindArtifactDeletionTo(ServiceDeskDeleteArtifactOperation.class);
	}

	private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
		// Listing search types is bound separately from running a search;
		// ServiceDeskArtifactServiceCapabilities also consults the search types when it is asked
		// about modification order.
		binder.bindListSearchTypesTo(ServiceDeskListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(ServiceDeskSearchArtifactOperationBinderOperation.class);
	}

	private void bindCommentOperations(ArtifactServiceOperationBinder binder) {
		// Comments are described by two schemas, one for creating a comment and one for reading
		// it.
		binder.bindCommentCreationSchemaTo(ServiceDeskCommentCreationSchema.class);
		binder.bindCommentSchemaTo(ServiceDeskCommentSchema.class);
	}

	private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
		// Attachments have a creation schema, a read schema, and create, delete and retrieve
		// operations.
		binder.bindAttachmentCreationSchemaTo(ServiceDeskAttachmentCreationSchema.class);
		binder.bindAttachmentCreationTo(ServiceDeskCreateAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(ServiceDeskDeleteAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(ServiceDeskRetrieveAttachmentOperation.class);
		binder.bindAttachmentSchemaTo(ServiceDeskAttachmentSchema.class);
	}

	private void bindPersonsOperations(ArtifactServiceOperationBinder binder) {
		// Person retrieval, search and schema; the fields a person search may filter on are
		// declared in ServiceDeskArtifactConnectorCapabilities.
		binder.bindPersonRetrievalTo(ServiceDeskRetrievePersonOperation.class);
		binder.bindPersonSearchTo(ServiceDeskSearchPersonOperation.class);
		binder.bindPersonSchemaTo(ServiceDeskPersonSchema.class);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// Connector-level bindings: the repository settings schema, the capabilities from
		// ServiceDeskArtifactConnectorCapabilities, the artifact handle schema and the product
		// brandings.
		binder.bindRepositorySchemaTo(ServiceDeskRepositorySchema.class);
		binder.bindConnectorCapabilitiesTo(ServiceDeskArtifactConnectorCapabilities.class);
		binder.bindArtifactHandleSchemaTo(ServiceDeskArtifactHandleSchema.class);
		binder.bindListConnectorBrandingsTo(ServiceDeskListConnectorBrandings.class);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Repository migration is handled by a single migrator class.
		binder.bindMigrateArtifactRepositoryTo(ServiceDeskArtifactRepositoryMigrator.class);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		// Options for the repository's ENABLE_COMMENTS_FIELD come from
		// ServiceDeskEnableCommentOptionsOperation; the repository builder argument is not read,
		// so every repository gets the same binding.
		binder.bind(ServiceDeskEnableCommentOptionsOperation.class,
				ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Three configurators, for the REST client, value conversion and artifact profiles; the
		// explicit element type keeps the set's type in line with the declared return type.
		return ImmutableSet.<Class<? extends Configurator<?>>> of(ServiceDeskRestClientConfigurator.class,
				ServiceDeskConversionConfigurator.class, ServiceDeskArtifactProfileConfigurator.class);
	}
}
