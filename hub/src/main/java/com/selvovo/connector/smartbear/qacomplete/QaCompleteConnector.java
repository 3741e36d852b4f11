/*
 * Entry point of the QAComplete connector: it fixes the connector kind and label and registers,
 * for each operation it supports, the class that implements it. Registrations fall into three
 * groups. Connector-wide bindings cover capabilities, the repository settings schema and artifact
 * handles. Repository-level bindings cover validation and metadata. Artifact-service bindings
 * cover items, search, persons, attachments, comments and links. Only classes are passed to the
 * binders. Two configurator classes, one for the REST client and one for value conversion, are
 * supplied separately.
 */
package com.selvovo.connector.smartbear.qacomplete;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.smartbear.qacomplete.convert.QaCompleteValueConversionConfigurator;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteCreateArtifactOperation;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteCreateAttachmentOperation;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteDeleteArtifactOperation;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteDeleteAttachmentOperation;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteRetrieveArtifactOperation;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteRetrieveAttachmentOperation;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompleteUpdateArtifactOperation;
import com.selvovo.connector.smartbear.qacomplete.options.QaCompleteListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.smartbear.qacomplete.options.QaCompleteListPersonsOperation;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRetrieveRepositoryStateOperation;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteValidateRepositoryOperation;
import com.selvovo.connector.smartbear.qacomplete.rest.QaCompleteRestClientConfigurator;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactCreationSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactHandleSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactLinkSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactSchemaScope;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteAttachmentCreationSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteAttachmentSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteCommentCreationSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteCommentSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonHandleSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonSearchSchemaScope;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteWebLinkSchema;
import com.selvovo.connector.smartbear.qacomplete.search.QaCompleteListSearchTypesOperation;
import com.selvovo.connector.smartbear.qacomplete.search.QaCompleteSearchArtifactOperationBinderOperation;

import java.util.Set;

public class QaCompleteConnector extends AbstractArtifactConnector {

	/**
	 * Kind string passed to the base constructor; its value is the same as this package's name.
	 */
	private static final String KIND = "com.selvovo.connector.smartbear.qacomplete"; 

	public QaCompleteConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// The person search fields and the split between authentication and validation come from
		// this capabilities class.
		binder.bindConnectorCapabilitiesTo(QaCompleteArtifactConnectorCapabilities.class);
		// Repository settings (location, credentials, proxy, throttling) are described by
		// QaCompleteRepositorySchema.
		binder.bindRepositorySchemaTo(QaCompleteRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(QaCompleteArtifactHandleSchema.class);

	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Validation and metadata retrieval are the only repository-level operations bound here.
		binder.bindValidationTo(QaCompleteValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(QaCompleteRetrieveRepositoryMetadataOperation.class);

	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// These capabilities decide, from the repository version, whether changes to links can be
		// detected.
		binder.bindArtifactServiceCapabilitiesTo(QaCompleteArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(QaCompleteArtifactSchemaScope.class);
		binder.bindRepositoryStateRetrievalTo(QaCompleteRetrieveRepositoryStateOperation.class);
		binder.bindListFieldOptionsTo(QaCompleteListFieldOptionsOperationBinderOperation.class);

		// Item create, retrieve, delete and update each have their own operation class, paired
		// with the creation schema and the artifact schema.
		binder.bindArtifactCreationTo(QaCompleteCreateArtifactOperation.class);
		binder.bindCreationSchemaTo(QaCompleteArtifactCreationSchema.class);
		binder.bindArtifactRetrievalTo(QaCompleteRetrieveArtifactOperation.class);
		binder.bindArtifactSchemaRetrievalTo(QaCompleteArtifactSchema.class);
		binder.bindArtifactDeletionTo(QaCompleteDeleteArtifactOperation.class);
		binder.bindArtifactUpdateTo(QaCompleteUpdateArtifactOperation.class);

		// Search is bound through a binder-operation class, and the list of search types through a
		// separate operation.
		binder.bindSearchArtifactTo(QaCompleteSearchArtifactOperationBinderOperation.class);
		binder.bindListSearchTypesTo(QaCompleteListSearchTypesOperation.class);

		binder.bindWebLinkSchemaTo(QaCompleteWebLinkSchema.class);

		// Person support combines a handle schema, a full schema whose fields supply the
		// searchable set declared in the connector capabilities, a search scope and a listing
		// operation.
		binder.bindPersonHandleSchemaTo(QaCompletePersonHandleSchema.class);
		binder.bindPersonSchemaTo(QaCompletePersonSchema.class);
		binder.bindPersonSearchScopeSchemaTo(QaCompletePersonSearchSchemaScope.class);
		binder.bindListPersonsTo(QaCompleteListPersonsOperation.class);

		// Attachments have create, retrieve and delete bindings but no update binding.
		binder.bindAttachmentCreationSchemaTo(QaCompleteAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(QaCompleteAttachmentSchema.class);
		binder.bindAttachmentCreationTo(QaCompleteCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(QaCompleteRetrieveAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(QaCompleteDeleteAttachmentOperation.class);

		// Comments get schemas only; no comment creation or retrieval operation is bound here.
		binder.bindCommentSchemaTo(QaCompleteCommentSchema.class);
		binder.bindCommentCreationSchemaTo(QaCompleteCommentCreationSchema.class);

		// Artifact links have a schema binding only.
		binder.bindArtifactLinkSchemaTo(QaCompleteArtifactLinkSchema.class);
	}

	@Override
	public String getLabel() {
		// Human-readable name, distinct from the KIND identifier.
		return "SmartBear QAComplete";
	}

	/**
	 * Configurators for the REST client and for value conversion; the returned set is immutable,
	 * so callers cannot add to it.
	 */
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.<Class<? extends Configurator<?>>> of(
				QaCompleteRestClientConfigurator.class,
				QaCompleteValueConversionConfigurator.class);
	}
}
