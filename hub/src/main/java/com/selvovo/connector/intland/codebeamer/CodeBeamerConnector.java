/*
 * Registers the codebeamer connector with the artifact framework by binding implementation classes
 * to each operation slot. The slots cover connector-level schemas and capabilities, repository
 * validation and metadata, artifact service operations, and migration of persisted legacy data.
 * bindArtifactServiceOperations hands each area to a private helper. Many slots receive two
 * classes, a plain one and a V3 or V3-conditional one, and the choice between them at run time
 * rests with the binder and the bound classes. The class also supplies the configurators, the
 * exception converter, a display label and the authenticator set.
 */
package com.selvovo.connector.intland.codebeamer;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ExceptionConverter;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerValueConversionConfigurator;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerCreateArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerCreateAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerDeleteArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerDeleteAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerRetrieveArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerRetrieveAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerRetrievePersonOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerSearchPersonOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerUpdateArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3RetrieveArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3UpdateArtifactOperation;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerLegacyArtifactHandleSchema;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerLegacyArtifactSchemaScope;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerLegacyProjectSearchDefinition;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerMigrateArtifactHandleOperation;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerMigrateArtifactRepositoryOperation;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerMigrateProjectSearchDefinitionOperation;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListFieldOptionsOperationBinder;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListSearchTypesOperation;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositorySchema;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRetrieveMetadataOperation;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRetrieveRepositoryStateOperation;
import com.selvovo.connector.intland.codebeamer.repository.v1.CodeBeamerV1ValidateRepositoryOperation;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerRestClientConfigurator;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactHandleSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactLinkSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactProfileConfigurator;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactSchemaScope;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerAttachmentCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerAttachmentSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerCommentCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerCommentSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonHandleSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerWebLinkCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerWebLinkSchema;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3ArtifactSchema;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerSearchArtifactOperationBinder;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalArtifactCreationSchema;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalAttachmentSchema;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalCommentSchema;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalCreateArtifactOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalCreateAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalDeleteArtifactOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalDeleteAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalListFieldOptionsOperationBinder;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalPerformTransitionOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalRetrieveAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalRetrievePersonOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalSearchArtifactOperationBinder;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalSearchPersonOperation;
import com.selvovo.connector.intland.codebeamer.stub.CodeBeamerV3ConditionalValidateRepositoryOperation;
import com.selvovo.connector.intland.codebeamer.transition.CodeBeamerListTransitionsOperation;
import com.selvovo.connector.intland.codebeamer.transition.CodeBeamerPerformTransitionOperation;
import com.selvovo.connector.intland.codebeamer.transition.v3.CodeBeamerV3RetrieveArtifactWorkflowOperation;
import com.selvovo.connector.openid.authentication.OpenIdCustomAuthenticator;

import java.util.Set;

/**
 * Each bind method only registers classes on the binder it receives; no operation is created or
 * run here.
 */
public class CodeBeamerConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier passed to AbstractArtifactConnector; it is the same string as this class's
	 * package name.
	 */
	private static final String KIND = "com.selvovo.connector.intland.codebeamer";

	public CodeBeamerConnector() {
		super(KIND);
	}

	/**
	 * Binds the three connector-level pieces: capabilities, the repository schema and the artifact
	 * handle schema. None of them has a V3 variant.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(CodeBeamerArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(CodeBeamerRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(CodeBeamerArtifactHandleSchema.class);

	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Two validation classes are bound to the same slot, the V1 one and a V3-conditional one,
		// while metadata retrieval has a single binding.
		binder.bindValidationTo(CodeBeamerV1ValidateRepositoryOperation.class);
		binder.bindValidationTo(CodeBeamerV3ConditionalValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(CodeBeamerRetrieveMetadataOperation.class);
	}

	/**
	 * Binds service capabilities and repository state retrieval directly, then hands each area to
	 * a private helper. Each helper only adds bindings to the same binder.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// The capabilities class bound here reports schema and workflow support from the V3 flag
		// held in repository state.
		binder.bindArtifactServiceCapabilitiesTo(CodeBeamerArtifactServiceCapabilities.class);
		binder.bindRepositoryStateRetrievalTo(CodeBeamerRetrieveRepositoryStateOperation.class);

		bindOperationBinders(binder);
		bindArtifactaSchemaOperations(binder);
		bindCrudOperations(binder);
		bindAttachmentOperations(binder);
		bindCommentOperations(binder);
		bindPersonOperations(binder);
		bindLinkOperations(binder);
		bindTransitionOperations(binder);

	}

	/**
	 * Field-option listing and artifact search each get a plain binder class plus a V3-conditional
	 * binder class. Search types have a single operation, whose SEARCH_TYPE_PROJECT constant is
	 * also used by the migration bindings.
	 */
	private void bindOperationBinders(ArtifactServiceOperationBinder binder) {
		binder.bindListFieldOptionsTo(CodeBeamerListFieldOptionsOperationBinder.class);
		binder.bindListFieldOptionsTo(CodeBeamerV3ConditionalListFieldOptionsOperationBinder.class);
		binder.bindListSearchTypesTo(CodeBeamerListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(CodeBeamerSearchArtifactOperationBinder.class);
		binder.bindSearchArtifactTo(CodeBeamerV3ConditionalSearchArtifactOperationBinder.class);
	}

	/**
	 * Schema scope and schema retrieval have one binding each, and the retrieval is the V3
	 * artifact schema. Creation schemas get a plain class and a V3-conditional class.
	 */
	private void bindArtifactaSchemaOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactSchemaScopeTo(CodeBeamerArtifactSchemaScope.class);
		binder.bindArtifactSchemaRetrievalTo(CodeBeamerV3ArtifactSchema.class);
		binder.bindCreationSchemaTo(CodeBeamerArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(CodeBeamerV3ConditionalArtifactCreationSchema.class);
	}

	/**
	 * Create and delete pair a plain operation with a V3-conditional one. Retrieve and update pair
	 * the plain operation with a V3 operation that has no "Conditional" in its name.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactCreationTo(CodeBeamerCreateArtifactOperation.class);
		binder.bindArtifactCreationTo(CodeBeamerV3ConditionalCreateArtifactOperation.class);

		binder.bindArtifactRetrievalTo(CodeBeamerRetrieveArtifactOperation.class);
		binder.bindArtifactRetrievalTo(CodeBeamerV3RetrieveArtifactOperation.class);

		binder.bindArtifactUpdateTo(CodeBeamerUpdateArtifactOperation.class);
		binder.bindArtifactUpdateTo(CodeBeamerV3UpdateArtifactOperation.class);

		binder.bindArtifactDeletionTo(CodeBeamerDeleteArtifactOperation.class);
		binder.bindArtifactDeletionTo(CodeBeamerV3ConditionalDeleteArtifactOperation.class);
	}

	/**
	 * The attachment creation schema has one class. The attachment schema and the create, retrieve
	 * and delete operations each have a plain class and a V3-conditional class.
	 */
	private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
		// Attachments
		binder.bindAttachmentCreationSchemaTo(CodeBeamerAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(CodeBeamerAttachmentSchema.class);
		binder.bindAttachmentSchemaTo(CodeBeamerV3ConditionalAttachmentSchema.class);

		binder.bindAttachmentCreationTo(CodeBeamerCreateAttachmentOperation.class);
		binder.bindAttachmentCreationTo(CodeBeamerV3ConditionalCreateAttachmentOperation.class);

		binder.bindAttachmentRetrievalTo(CodeBeamerRetrieveAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(CodeBeamerV3ConditionalRetrieveAttachmentOperation.class);

		binder.bindAttachmentDeletionTo(CodeBeamerDeleteAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(CodeBeamerV3ConditionalDeleteAttachmentOperation.class);
	}

	/**
	 * Only the comment schema has a V3-conditional counterpart; the comment creation schema is
	 * bound once.
	 */
	private void bindCommentOperations(ArtifactServiceOperationBinder binder) {
		binder.bindCommentSchemaTo(CodeBeamerCommentSchema.class);
		binder.bindCommentSchemaTo(CodeBeamerV3ConditionalCommentSchema.class);

		binder.bindCommentCreationSchemaTo(CodeBeamerCommentCreationSchema.class);
	}

	/**
	 * Person handle and person schema are bound once, while retrieval and search each take a plain
	 * and a V3-conditional operation. CodeBeamerPersonSchema also supplies the search fields
	 * declared in CodeBeamerArtifactConnectorCapabilities.
	 */
	private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
		binder.bindPersonHandleSchemaTo(CodeBeamerPersonHandleSchema.class);
		binder.bindPersonSchemaTo(CodeBeamerPersonSchema.class);

		binder.bindPersonRetrievalTo(CodeBeamerRetrievePersonOperation.class);
		binder.bindPersonRetrievalTo(CodeBeamerV3ConditionalRetrievePersonOperation.class);

		binder.bindPersonSearchTo(CodeBeamerSearchPersonOperation.class);
		binder.bindPersonSearchTo(CodeBeamerV3ConditionalSearchPersonOperation.class);
	}

	/**
	 * Artifact links and web links have single, non-conditional bindings for their schemas and the
	 * web link creation schema.
	 */
	private void bindLinkOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactLinkSchemaTo(CodeBeamerArtifactLinkSchema.class);
		binder.bindWebLinkCreationSchemaTo(CodeBeamerWebLinkCreationSchema.class);
		binder.bindWebLinkSchemaTo(CodeBeamerWebLinkSchema.class);

	}

	/**
	 * Transition listing is bound once, and workflow retrieval only to a V3 operation. Performing
	 * a transition takes a plain and a V3-conditional operation.
	 * CodeBeamerArtifactServiceCapabilities reports workflow retrieval as supported only when the
	 * V3 flag is set.
	 */
	private void bindTransitionOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListTransitionsTo(CodeBeamerListTransitionsOperation.class);

		binder.bindArtifactWorkflowRetrievalTo(CodeBeamerV3RetrieveArtifactWorkflowOperation.class);

		binder.bindPerformTransitionTo(CodeBeamerPerformTransitionOperation.class);
		binder.bindPerformTransitionTo(CodeBeamerV3ConditionalPerformTransitionOperation.class);

	}

	/**
	 * Each migration binding pairs a migrating operation with a legacy handle schema, schema scope
	 * or search definition class.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Operations
		binder.bindMigrateArtifactRepositoryTo(CodeBeamerMigrateArtifactRepositoryOperation.class);

		// Conversion of persistent fields
		binder.bindMigrateArtifactHandleTo(CodeBeamerMigrateArtifactHandleOperation.class,
				CodeBeamerLegacyArtifactHandleSchema.class);
		// Schema scope migration pairs its operation with CodeBeamerLegacyArtifactSchemaScope,
		// just as the handle migration pairs with the legacy handle schema.
		binder.bindMigrateArtifactSchemaScopeTo(CodeBeamerMigrateArtifactSchemaScopeOperation.class,
				CodeBeamerLegacyArtifactSchemaScope.class);
		// This binding is keyed by CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT, so it
		// covers only search definitions of that search type. No other search type has a migration
		// bound here.
		binder.bindMigrateSearchDefinitionTo(CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT,
				CodeBeamerMigrateProjectSearchDefinitionOperation.class,
				CodeBeamerLegacyProjectSearchDefinition.class);
	}

	/**
	 * Returns the REST client, value conversion and artifact profile configurators; Guava's
	 * ImmutableSet.of keeps this insertion order on iteration.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of(CodeBeamerRestClientConfigurator.class, CodeBeamerValueConversionConfigurator.class,
				CodeBeamerArtifactProfileConfigurator.class);
	}

	/**
	 * Exceptions are translated by CodeBeamerExceptionConverter from this package.
	 */
	@Override
	protected Class<? extends ExceptionConverter> getExceptionConverterClass() {
		return CodeBeamerExceptionConverter.class;
	}

	/**
	 * Fixed lower-case display label, separate from the KIND identifier.
	 */
	public String getLabel() {
		return "codebeamer";
	};

	/**
	 * OpenIdCustomAuthenticator.isEnabled() is checked on every call rather than cached. When it
	 * returns false an empty set is returned, and no custom authenticator class is offered.
	 */
	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		if (OpenIdCustomAuthenticator.isEnabled()) {
			return ImmutableSet.of(OpenIdCustomAuthenticator.class);
		}
		return ImmutableSet.of();
	}
}
