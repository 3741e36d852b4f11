/*
 * Registers the Blueprint connector with the artifact framework. The constructor passes a fixed
 * kind string to the base class, and three binder callbacks map each framework operation for the
 * connector, its repositories and its artifact service onto a Blueprint class. A fourth hook
 * returns the configurator classes the connector supplies. The class holds no state beyond the
 * kind, and the binding methods only name classes and create no instances of them.
 */
package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.blueprint.containment.BlueprintListContainerOperationBinderOperation;
import com.selvovo.connector.blueprint.crud.BlueprintCreateArtifactOperation;
import com.selvovo.connector.blueprint.crud.BlueprintCreateAttachmentOperation;
import com.selvovo.connector.blueprint.crud.BlueprintDeleteArtifactOperation;
import com.selvovo.connector.blueprint.crud.BlueprintDeleteAttachmentOperation;
import com.selvovo.connector.blueprint.crud.BlueprintRetrieveArtifactOperation;
import com.selvovo.connector.blueprint.crud.BlueprintRetrieveAttachmentOperation;
import com.selvovo.connector.blueprint.crud.BlueprintUpdateArtifactOperation;
import com.selvovo.connector.blueprint.options.BlueprintListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.blueprint.options.BlueprintListPersonsOperation;
import com.selvovo.connector.blueprint.repository.BlueprintRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.blueprint.repository.BlueprintRetrieveRepositoryStateOperation;
import com.selvovo.connector.blueprint.repository.BlueprintValidateRepositoryOperation;
import com.selvovo.connector.blueprint.rest.BlueprintRestClientConfigurator;
import com.selvovo.connector.blueprint.schema.BlueprintArtifactCreationSchema;
import com.selvovo.connector.blueprint.schema.BlueprintArtifactHandleSchema;
import com.selvovo.connector.blueprint.schema.BlueprintArtifactProfileConfigurator;
import com.selvovo.connector.blueprint.schema.BlueprintArtifactSchemaScope;
import com.selvovo.connector.blueprint.schema.BlueprintAttachmentCreationSchema;
import com.selvovo.connector.blueprint.schema.BlueprintAttachmentSchema;
import com.selvovo.connector.blueprint.schema.BlueprintCommentCreationSchema;
import com.selvovo.connector.blueprint.schema.BlueprintCommentSchema;
import com.selvovo.connector.blueprint.schema.BlueprintContainmentSchema;
import com.selvovo.connector.blueprint.schema.BlueprintPersonHandleSchema;
import com.selvovo.connector.blueprint.schema.BlueprintPersonSchema;
import com.selvovo.connector.blueprint.search.BlueprintListSearchTypesOperation;
import com.selvovo.connector.blueprint.search.BlueprintSearchArtifactOperationBinderOperation;

import java.util.HashSet;
import java.util.Set;

public class BlueprintConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier handed to the base class; it matches this connector's package name.
	 */
	private static final String KIND = "com.selvovo.connector.blueprint";

	public BlueprintConnector() {
		super(KIND);
	}

	/**
	 * Binds the connector-level pieces: capabilities, which list the searchable person fields,
	 * plus the repository schema and the artifact handle schema.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(BlueprintArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(BlueprintRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(BlueprintArtifactHandleSchema.class);
	}

	/**
	 * Repository-level operations: validating a repository and reading its metadata.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(BlueprintValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(BlueprintRetrieveRepositoryMetadataOperation.class);
	}

	/**
	 * Binds artifact service operations in groups: capabilities and state, schema scope and
	 * schemas, field options, artifact create, read, update and delete, search, attachments,
	 * comments, persons and containers.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// These capabilities report that search results are never returned in modification order,
		// for any scope or search type.
		binder.bindArtifactServiceCapabilitiesTo(BlueprintArtifactServiceCapabilities.class);
		binder.bindRepositoryStateRetrievalTo(BlueprintRetrieveRepositoryStateOperation.class);

		binder.bindArtifactSchemaScopeTo(BlueprintArtifactSchemaScope.class);

		binder.bindContainmentSchemaTo(BlueprintContainmentSchema.class);

		binder.bindCreationSchemaTo(BlueprintArtifactCreationSchema.class);

		// Schema retrieval fetches fields from the server on each call, as BlueprintArtifactSchema
		// builds a fresh retriever every time.
		binder.bindArtifactSchemaRetrievalTo(BlueprintArtifactSchema.class);
		binder.bindListFieldOptionsTo(BlueprintListFieldOptionsOperationBinderOperation.class);

		binder.bindArtifactCreationTo(BlueprintCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(BlueprintRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(BlueprintUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(BlueprintDeleteArtifactOperation.class);

		// Search and its list of search types are bound as a pair; the search types are defined in
		// BlueprintConstants.
		binder.bindSearchArtifactTo(BlueprintSearchArtifactOperationBinderOperation.class);
		binder.bindListSearchTypesTo(BlueprintListSearchTypesOperation.class);

		// Attachments can be created, retrieved and deleted, each with its own schema; no
		// attachment update is bound in this list.
		binder.bindAttachmentCreationTo(BlueprintCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(BlueprintRetrieveAttachmentOperation.class);
		binder.bindAttachmentCreationSchemaTo(BlueprintAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(BlueprintAttachmentSchema.class);
		binder.bindAttachmentDeletionTo(BlueprintDeleteAttachmentOperation.class);

		// Only comment schemas are bound here; no comment operation appears in this method.
		binder.bindCommentCreationSchemaTo(BlueprintCommentCreationSchema.class);
		binder.bindCommentSchemaTo(BlueprintCommentSchema.class);

		// Persons are listed and described by schema here; the subset of person fields open to
		// search is declared in BlueprintArtifactConnectorCapabilities.
		binder.bindListPersonsTo(BlueprintListPersonsOperation.class);
		binder.bindPersonSchemaTo(BlueprintPersonSchema.class);
		binder.bindPersonHandleSchemaTo(BlueprintPersonHandleSchema.class);

		binder.bindListContainersTo(BlueprintListContainerOperationBinderOperation.class);
	}

	/**
	 * Builds a new HashSet on every call, so the set has no defined order and the caller gets its
	 * own copy; adding a configurator to the connector means adding its class here.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		Set<Class<? extends Configurator<?>>> configurators = new HashSet<Class<? extends Configurator<?>>>();
		configurators.add(BlueprintRestClientConfigurator.class);
		configurators.add(BlueprintValueConversionConfigurator.class);
		// Guards concurrent operations on the project plus artifact id pair.
		configurators.add(BlueprintConcurrencyConfiguration.class);
		configurators.add(BlueprintArtifactProfileConfigurator.class);
		return configurators;
	}

	@Override
	public String getLabel() {
		// Display label, separate from the KIND identifier passed to the base class.
		return "Blueprint";
	}

}
