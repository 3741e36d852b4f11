/*
 * Defines the connector: the constructor fixes its kind string, and a set of overrides bind each
 * connector, repository, artifact and migration service to the class that implements it. Every
 * binder call passes a class, not an instance. Classes from this package and its subpackages
 * supply the repository schema, both capability sets, repository state, artifact schema, artifact
 * retrieval and update, REST client configuration, value conversion and authentication. The
 * remaining bindings use the shared v3 or version-neutral classes.
 */
package com.selvovo.connector.intland.codebeamerstarc;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3CreateArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3CreateAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3DeleteArtifactOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3DeleteAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3RetrieveAttachmentOperation;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3RetrievePersonOperation;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerLegacyArtifactSchemaScope;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerLegacyProjectSearchDefinition;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.intland.codebeamer.migration.CodeBeamerMigrateProjectSearchDefinitionOperation;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListSearchTypesOperation;
import com.selvovo.connector.intland.codebeamer.options.v3.CodeBeamerV3ListFieldOptionsOperationBinder;
import com.selvovo.connector.intland.codebeamer.repository.v3.CodeBeamerV3ValidateRepositoryOperation;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactHandleSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactLinkSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactProfileConfigurator;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactSchemaScope;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerAttachmentCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerCommentCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonHandleSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3ArtifactCreationSchema;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3AttachmentSchema;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3CommentSchema;
import com.selvovo.connector.intland.codebeamer.search.v3.CodeBeamerV3SearchArtifactOperationBinder;
import com.selvovo.connector.intland.codebeamer.search.v3.CodeBeamerV3SearchPersonOperation;
import com.selvovo.connector.intland.codebeamer.transition.v3.CodeBeamerV3PerformTransitionOperation;
import com.selvovo.connector.intland.codebeamer.transition.v3.CodeBeamerV3RetrieveArtifactWorkflowOperation;
import com.selvovo.connector.intland.codebeamerstarc.authentication.CodeBeamerStarcAuthenticator;
import com.selvovo.connector.intland.codebeamerstarc.crud.CodeBeamerStarcArtifactSchema;
import com.selvovo.connector.intland.codebeamerstarc.crud.CodeBeamerStarcRetrieveArtifactOperation;
import com.selvovo.connector.intland.codebeamerstarc.crud.CodeBeamerStarcUpdateArtifactOperation;
import com.selvovo.connector.intland.codebeamerstarc.rest.CodeBeamerStarcRestClientConfigurator;

import java.util.Set;

public class CodebeamerStarcConnector extends AbstractArtifactConnector {

	/**
	 * The kind passed to the base constructor; it matches this class's package name.
	 */
	private static final String KIND = "com.selvovo.connector.intland.codebeamerstarc";

	/**
	 * No-argument constructor; the kind is the only value handed to the base class.
	 */
	public CodebeamerStarcConnector() {
		super(KIND);
	}

	/**
	 * Connector-level bindings: the repository schema that adds the REST endpoint field, the fixed
	 * connector capabilities, and the shared artifact handle schema.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindRepositorySchemaTo(CodeBeamerStarcRepositorySchema.class);
		binder.bindConnectorCapabilitiesTo(CodeBeamerStarcArtifactConnectorCapabilities.class);
		binder.bindArtifactHandleSchemaTo(CodeBeamerArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(CodeBeamerV3ValidateRepositoryOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(CodeBeamerStarcArtifactServiceCapabilities.class);

		// The state operation from this package records the association types, the v3 flag and the
		// version; the schema scope class is the shared one.
		binder.bindRepositoryStateRetrievalTo(CodeBeamerStarcRepositoryStateOperation.class);
		binder.bindArtifactSchemaScopeTo(CodeBeamerArtifactSchemaScope.class);

		binder.bindListFieldOptionsTo(CodeBeamerV3ListFieldOptionsOperationBinder.class);

		// The creation schema, creation and deletion use shared v3 classes, while the artifact
		// schema, retrieval and update use this package's crud classes.
		binder.bindCreationSchemaTo(CodeBeamerV3ArtifactCreationSchema.class);
		binder.bindArtifactSchemaRetrievalTo(CodeBeamerStarcArtifactSchema.class);
		binder.bindArtifactCreationTo(CodeBeamerV3CreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(CodeBeamerStarcRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(CodeBeamerStarcUpdateArtifactOperation.class);

		// The same class also supplies SEARCH_TYPE_PROJECT, which keys the search-definition
		// migration below.
		binder.bindListSearchTypesTo(CodeBeamerListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(CodeBeamerV3SearchArtifactOperationBinder.class);

		binder.bindArtifactDeletionTo(CodeBeamerV3DeleteArtifactOperation.class);

		// The person schema bound here is the one whose fields the connector capabilities list as
		// searchable.
		binder.bindPersonHandleSchemaTo(CodeBeamerPersonHandleSchema.class);
		binder.bindPersonSchemaTo(CodeBeamerPersonSchema.class);

		binder.bindPersonRetrievalTo(CodeBeamerV3RetrievePersonOperation.class);
		binder.bindPersonSearchTo(CodeBeamerV3SearchPersonOperation.class);

		// Comment and attachment creation schemas are version-neutral; the comment and attachment
		// read schemas and attachment operations are v3.
		binder.bindCommentCreationSchemaTo(CodeBeamerCommentCreationSchema.class);
		binder.bindCommentSchemaTo(CodeBeamerV3CommentSchema.class);

		binder.bindAttachmentCreationSchemaTo(CodeBeamerAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(CodeBeamerV3AttachmentSchema.class);
		binder.bindAttachmentCreationTo(CodeBeamerV3CreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(CodeBeamerV3RetrieveAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(CodeBeamerV3DeleteAttachmentOperation.class);

		binder.bindArtifactLinkSchemaTo(CodeBeamerArtifactLinkSchema.class);

		// Workflow retrieval and state transitions both use the v3 operations.
		binder.bindArtifactWorkflowRetrievalTo(CodeBeamerV3RetrieveArtifactWorkflowOperation.class);
		binder.bindPerformTransitionTo(CodeBeamerV3PerformTransitionOperation.class);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateArtifactSchemaScopeTo(CodeBeamerMigrateArtifactSchemaScopeOperation.class,
				CodeBeamerLegacyArtifactSchemaScope.class);
		binder.bindMigrateSearchDefinitionTo(CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT,
				CodeBeamerMigrateProjectSearchDefinitionOperation.class, CodeBeamerLegacyProjectSearchDefinition.class);

	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.<Class<? extends Configurator<?>>> of(CodeBeamerStarcRestClientConfigurator.class,
				CodeBeamerStarcValueConversionConfigurator.class, CodeBeamerArtifactProfileConfigurator.class);
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		return ImmutableSet.<Class<? extends Authenticator>> of(CodeBeamerStarcAuthenticator.class);
	}

	@Override
	public String getLabel() {
		return "Example Motors Defect and Test Management for EE";
	}
}
