/*
 * Wires the Asana connector into the artifact framework by mapping each framework operation slot
 * to an Asana class. Connector-level bindings cover the repository schema, the handle schema and
 * capabilities, and the repository service binds validation. bindArtifactServiceOperations splits
 * the artifact service bindings into private helpers for schema, CRUD, search, person, comment and
 * attachment operations. The connector also lists configurators for the REST client and value
 * conversion, offers token authentication, and labels itself Asana.
 */
package com.selvovo.connector.asana;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.asana.crud.AsanaCreateAttachmentOperation;
import com.selvovo.connector.asana.crud.AsanaCreateTaskArtifactOperation;
import com.selvovo.connector.asana.crud.AsanaDeleteAttachmentOperation;
import com.selvovo.connector.asana.crud.AsanaDeleteTaskArtifactOperation;
import com.selvovo.connector.asana.crud.AsanaRetrieveAttachmentOperation;
import com.selvovo.connector.asana.crud.AsanaRetrievePersonOperation;
import com.selvovo.connector.asana.crud.AsanaRetrieveTaskArtifactOperation;
import com.selvovo.connector.asana.crud.AsanaUpdateTaskArtifactOperation;
import com.selvovo.connector.asana.crud.AsanaValueConversionConfigurator;
import com.selvovo.connector.asana.options.AsanaListOptionsOperationBinderOperation;
import com.selvovo.connector.asana.repository.AsanaTokenAuthenticator;
import com.selvovo.connector.asana.repository.AsanaValidateRepositoryOperation;
import com.selvovo.connector.asana.rest.AsanaRestClientConfigurator;
import com.selvovo.connector.asana.schema.AsanaArtifactHandleSchema;
import com.selvovo.connector.asana.schema.AsanaArtifactSchemaScope;
import com.selvovo.connector.asana.schema.AsanaAttachmentCreationSchema;
import com.selvovo.connector.asana.schema.AsanaAttachmentSchema;
import com.selvovo.connector.asana.schema.AsanaCommentCreationSchema;
import com.selvovo.connector.asana.schema.AsanaCommentSchema;
import com.selvovo.connector.asana.schema.AsanaPersonHandleSchema;
import com.selvovo.connector.asana.schema.AsanaPersonSchema;
import com.selvovo.connector.asana.schema.AsanaTaskArtifactCreationSchema;
import com.selvovo.connector.asana.schema.AsanaTaskArtifactSchema;
import com.selvovo.connector.asana.search.AsanaListArtifactSearchTypesOperation;
import com.selvovo.connector.asana.search.AsanaPersonSearchScopeSchema;
import com.selvovo.connector.asana.search.AsanaSearchArtifactOperationBinderOperation;
import com.selvovo.connector.asana.search.AsanaSearchPersonOperation;

import java.util.Set;

public class AsanaConnector extends AbstractArtifactConnector {
	/**
	 * This identifier is passed to the base class and equals this package name.
	 */
	private static final String KIND = "com.selvovo.connector.asana";

	public AsanaConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// These three bindings apply to the connector as a whole rather than to a single artifact
		// service.
		binder.bindRepositorySchemaTo(AsanaRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(AsanaArtifactHandleSchema.class);
		binder.bindConnectorCapabilitiesTo(AsanaArtifactConnectorCapabilities.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(AsanaValidateRepositoryOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// Capabilities are bound first; each helper below receives the same binder and registers
		// classes for a separate group of operation slots.
		binder.bindArtifactServiceCapabilitiesTo(AsanaArtifactServiceCapabilities.class);
		bindSchemaOperations(binder);
		bindCrudOperations(binder);
		bindSearchOperations(binder);
		bindPersonOperations(binder);
		bindCommentsOperations(binder);
		bindAttachmentsOperations(binder);
	}

	/**
	 * Scope, creation schema and schema retrieval all come from task classes, and field option
	 * listing is bound alongside them.
	 */
	private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactSchemaScopeTo(AsanaArtifactSchemaScope.class);
		binder.bindCreationSchemaTo(AsanaTaskArtifactCreationSchema.class);
		binder.bindArtifactSchemaRetrievalTo(AsanaTaskArtifactSchema.class);
		binder.bindListFieldOptionsTo(AsanaListOptionsOperationBinderOperation.class);
	}

	/**
	 * Create, retrieve, update and delete each map to a task operation class, while attachments
	 * have their own bindings further down.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactCreationTo(AsanaCreateTaskArtifactOperation.class);
		binder.bindArtifactRetrievalTo(AsanaRetrieveTaskArtifactOperation.class);
		binder.bindArtifactUpdateTo(AsanaUpdateTaskArtifactOperation.class);
		binder.bindArtifactDeletionTo(AsanaDeleteTaskArtifactOperation.class);
	}

	/**
	 * Two search operations are bound: listing the supported search types and running an artifact
	 * search.
	 */
	private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListSearchTypesTo(AsanaListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(AsanaSearchArtifactOperationBinderOperation.class);
	}

	/**
	 * Person support binds both schemas, single retrieval, search, and the scope schema for a
	 * person search; the searchable fields are declared in AsanaArtifactConnectorCapabilities.
	 */
	private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
		binder.bindPersonHandleSchemaTo(AsanaPersonHandleSchema.class);
		binder.bindPersonSchemaTo(AsanaPersonSchema.class);
		binder.bindPersonRetrievalTo(AsanaRetrievePersonOperation.class);
		binder.bindPersonSearchTo(AsanaSearchPersonOperation.class);
		binder.bindPersonSearchScopeSchemaTo(AsanaPersonSearchScopeSchema.class);
	}

	/**
	 * Comments are described by a read schema and a creation schema.
	 */
	private void bindCommentsOperations(ArtifactServiceOperationBinder binder) {
		binder.bindCommentSchemaTo(AsanaCommentSchema.class);
		binder.bindCommentCreationSchemaTo(AsanaCommentCreationSchema.class);
	}

	/**
	 * Attachments bind both schemas plus create, delete and retrieve operations, each defined in
	 * the crud package.
	 */
	private void bindAttachmentsOperations(ArtifactServiceOperationBinder binder) {
		binder.bindAttachmentCreationSchemaTo(AsanaAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(AsanaAttachmentSchema.class);
		binder.bindAttachmentCreationTo(AsanaCreateAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(AsanaDeleteAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(AsanaRetrieveAttachmentOperation.class);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Two configurators are returned as an immutable set: one for the REST client and one for
		// value conversion.
		return ImmutableSet.of(AsanaRestClientConfigurator.class, AsanaValueConversionConfigurator.class);
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		return ImmutableSet.of(AsanaTokenAuthenticator.class);
	}

	@Override
	protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
		// Takes the first element of the authenticator set. ImmutableSet keeps insertion order, so
		// with its single entry this is AsanaTokenAuthenticator, and an empty set would throw
		// NoSuchElementException.
		return getAuthenticatorClasses().iterator().next();
	}

	@Override
	public String getLabel() {
		// This display name is separate from the KIND identifier passed to the base class.
		return "Asana";
	}
}
