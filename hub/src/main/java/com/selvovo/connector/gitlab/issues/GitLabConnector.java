/*
 * Entry point of the GitLab Issues connector: it extends the framework's connector base and,
 * through four binder callbacks, maps framework operation slots to GitLab classes. The connector
 * binder gets the capabilities, repository schema and handle schema; the repository binder gets
 * validation and metadata. The artifact service binder gets schemas, CRUD, search, comments,
 * people and transitions for both issues and epics. The migration binder pairs legacy schemas with
 * migration operations. It also lists the configurators, the single token authenticator and the
 * display label. Only class objects are registered; nothing here creates an instance.
 */
package com.selvovo.connector.gitlab.issues;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.gitlab.issues.convert.GitLabValueConversionConfigurator;
import com.selvovo.connector.gitlab.issues.crud.GitLabListTransitionsOperation;
import com.selvovo.connector.gitlab.issues.crud.GitLabRetrievePersonOperation;
import com.selvovo.connector.gitlab.issues.crud.epics.GitLabEpicCreateArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.epics.GitLabEpicDeleteArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.epics.GitLabEpicPerformTransitionOperation;
import com.selvovo.connector.gitlab.issues.crud.epics.GitLabEpicRetrieveArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.epics.GitLabEpicUpdateArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.issues.GitLabIssueCreateArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.issues.GitLabIssueDeleteArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.issues.GitLabIssuePerformTransitionOperation;
import com.selvovo.connector.gitlab.issues.crud.issues.GitLabIssueRetrieveArtifactOperation;
import com.selvovo.connector.gitlab.issues.crud.issues.GitLabIssueUpdateArtifactOperation;
import com.selvovo.connector.gitlab.issues.migration.GitLabLegacyArtifactHandleSchema;
import com.selvovo.connector.gitlab.issues.migration.GitLabLegacyFormattedIdSearchDefinitionSchema;
import com.selvovo.connector.gitlab.issues.migration.GitLabLegacyProjectSearchDefinitionSchema;
import com.selvovo.connector.gitlab.issues.migration.GitLabMigrateArtifactHandleOperation;
import com.selvovo.connector.gitlab.issues.migration.GitLabMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.gitlab.issues.migration.GitLabMigrateFormattedIdSearchDefinitionOperation;
import com.selvovo.connector.gitlab.issues.migration.GitLabMigrateProjectSearchDefinitionOperation;
import com.selvovo.connector.gitlab.issues.options.GitLabListFieldOptionsBinder;
import com.selvovo.connector.gitlab.issues.repository.GitLabRepositorySchema;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveMetadataOperation;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.repository.GitLabTokenAuthenticator;
import com.selvovo.connector.gitlab.issues.repository.GitLabValidateRepositoryOperation;
import com.selvovo.connector.gitlab.issues.rest.GitLabRestClientConfigurator;
import com.selvovo.connector.gitlab.issues.schema.GitLabArtifactHandleSchema;
import com.selvovo.connector.gitlab.issues.schema.GitLabArtifactLinkSchema;
import com.selvovo.connector.gitlab.issues.schema.GitLabArtifactSchemaScope;
import com.selvovo.connector.gitlab.issues.schema.GitLabCommentCreationSchema;
import com.selvovo.connector.gitlab.issues.schema.GitLabCommentSchema;
import com.selvovo.connector.gitlab.issues.schema.GitLabLegacyArtifactSchemaScopeOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserHandleSchema;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserSchema;
import com.selvovo.connector.gitlab.issues.schema.epics.GitLabEpicArtifactCreationSchema;
import com.selvovo.connector.gitlab.issues.schema.epics.GitLabEpicArtifactSchema;
import com.selvovo.connector.gitlab.issues.schema.issues.GitLabIssueArtifactCreationSchema;
import com.selvovo.connector.gitlab.issues.schema.issues.GitLabIssueArtifactSchema;
import com.selvovo.connector.gitlab.issues.search.GitLabListSearchTypesOperation;
import com.selvovo.connector.gitlab.issues.search.GitLabSearchArtifactOperationBinder;
import com.selvovo.connector.gitlab.issues.search.GitLabSearchTypes;
import com.selvovo.connector.gitlab.issues.search.GitLabUserSearchOperation;

import java.util.Collections;
import java.util.Set;

public class GitLabConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier handed to the base constructor; its value equals this connector's package
	 * name.
	 */
	private static final String KIND = "com.selvovo.connector.gitlab.issues";

	/**
	 * Takes no arguments and only passes KIND to the base class.
	 */
	public GitLabConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// Connector-level bindings: the capability operation, plus the schemas for repositories
		// and artifact handles.
		binder.bindConnectorCapabilitiesTo(GitLabArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(GitLabRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(GitLabArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Repository-level service: validation and metadata retrieval each get one GitLab
		// operation.
		binder.bindValidationTo(GitLabValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(GitLabRetrieveMetadataOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindRepositoryStateRetrievalTo(GitLabRetrieveRepositoryStateOperation.class);
		binder.bindArtifactServiceCapabilitiesTo(GitLabArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(GitLabArtifactSchemaScope.class);
		// Creation schemas and schema retrieval are registered once for epics and once for issues,
		// one binder call per class.
		binder.bindCreationSchemaTo(GitLabEpicArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(GitLabIssueArtifactCreationSchema.class);
		binder.bindArtifactSchemaRetrievalTo(GitLabEpicArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(GitLabIssueArtifactSchema.class);
		binder.bindListFieldOptionsTo(GitLabListFieldOptionsBinder.class);

		// crud operations
		binder.bindArtifactCreationTo(GitLabIssueCreateArtifactOperation.class);
		// Each CRUD slot takes one issue class and one epic class, with the issue class first in
		// every pair.
		binder.bindArtifactCreationTo(GitLabEpicCreateArtifactOperation.class);

		binder.bindArtifactRetrievalTo(GitLabIssueRetrieveArtifactOperation.class);
		binder.bindArtifactRetrievalTo(GitLabEpicRetrieveArtifactOperation.class);

		binder.bindArtifactUpdateTo(GitLabIssueUpdateArtifactOperation.class);
		binder.bindArtifactUpdateTo(GitLabEpicUpdateArtifactOperation.class);

		binder.bindArtifactDeletionTo(GitLabIssueDeleteArtifactOperation.class);
		binder.bindArtifactDeletionTo(GitLabEpicDeleteArtifactOperation.class);

		// Search: one operation lists the search types, and a separate class is bound for running
		// searches.
		binder.bindListSearchTypesTo(GitLabListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(GitLabSearchArtifactOperationBinder.class);

		// Comment and link schemas come first, then the person side: handle schema, user schema,
		// user search and single-user retrieval. The fields user search accepts are declared in
		// GitLabArtifactConnectorCapabilities.
		binder.bindCommentCreationSchemaTo(GitLabCommentCreationSchema.class);
		binder.bindCommentSchemaTo(GitLabCommentSchema.class);
		binder.bindArtifactLinkSchemaTo(GitLabArtifactLinkSchema.class);
		binder.bindPersonHandleSchemaTo(GitLabUserHandleSchema.class);
		binder.bindPersonSchemaTo(GitLabUserSchema.class);
		binder.bindPersonSearchTo(GitLabUserSearchOperation.class);
		binder.bindPersonRetrievalTo(GitLabRetrievePersonOperation.class);

		// Transitions are listed by one shared operation but performed by separate issue and epic
		// operations.
		binder.bindListTransitionsTo(GitLabListTransitionsOperation.class);
		binder.bindPerformTransitionTo(GitLabIssuePerformTransitionOperation.class);
		binder.bindPerformTransitionTo(GitLabEpicPerformTransitionOperation.class);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Each migration binding pairs an operation class with a legacy schema class. Handle and
		// schema-scope migration are bound once, while search definitions are bound per search
		// type.
		binder.bindMigrateArtifactHandleTo(GitLabMigrateArtifactHandleOperation.class,
				GitLabLegacyArtifactHandleSchema.class);

		binder.bindMigrateArtifactSchemaScopeTo(GitLabMigrateArtifactSchemaScopeOperation.class,
				GitLabLegacyArtifactSchemaScopeOperation.class);

		// Search definition migration is bound only for the FORMATTED_IID and PROJECT search
		// types; no other type gets one here.
		binder.bindMigrateSearchDefinitionTo(GitLabSearchTypes.FORMATTED_IID,
				GitLabMigrateFormattedIdSearchDefinitionOperation.class,
				GitLabLegacyFormattedIdSearchDefinitionSchema.class);
		binder.bindMigrateSearchDefinitionTo(GitLabSearchTypes.PROJECT,
				GitLabMigrateProjectSearchDefinitionOperation.class, GitLabLegacyProjectSearchDefinitionSchema.class);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Three configurators: REST client setup, value conversion, and
		// GitLabUrlResolverConfiguration, which registers the pagination URL variable.
		return ImmutableSet.of(GitLabRestClientConfigurator.class, GitLabValueConversionConfigurator.class,
				GitLabUrlResolverConfiguration.class);
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		// Only the token authenticator is offered. getDefaultAuthenticatorClass returns the same
		// class, so the default is always in this set.
		return Collections.singleton(GitLabTokenAuthenticator.class);
	}

	@Override
	protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
		return GitLabTokenAuthenticator.class;
	}

	@Override
	public String getLabel() {
		// Display label: a fixed string, independent of KIND.
		return "GitLab Issues";
	}
}
