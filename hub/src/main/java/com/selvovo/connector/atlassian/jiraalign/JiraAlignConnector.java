/*
 * Registers the Jira Align connector's components with the artifact framework by class, not by
 * instance. Each bind override hands classes to the binder it receives: repository, handle and
 * capability schemas; repository, search, schema, CRUD and person operations; and migration. The
 * configurators and authenticators are supplied the same way. The connector holds no state beyond
 * the kind string passed to the base constructor. bindArtifactServiceOperations binds scope-wide
 * operations directly and delegates the rest to four private helpers, each grouping related
 * bindings. Authentication is by API token only.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignValueConversionConfigurator;
import com.selvovo.connector.atlassian.jiraalign.crud.JiraAlignCreateArtifactOperation;
import com.selvovo.connector.atlassian.jiraalign.crud.JiraAlignRetrieveArtifactOperation;
import com.selvovo.connector.atlassian.jiraalign.crud.JiraAlignUpdateArtifactOperation;
import com.selvovo.connector.atlassian.jiraalign.options.JiraAlignListContainerBinderOperation;
import com.selvovo.connector.atlassian.jiraalign.options.JiraAlignListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignPersonHandleSchema;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignPersonSchema;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignRetrievePersonOperation;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignSearchPersonOperation;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignApiTokenAuthenticator;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignMigrateRepositoryOperation;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignRetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignRetrieveRepositoryStateOperation;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignValidateRepositoryOperation;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignRestClientConfigurator;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignUrlResolverConfigurator;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactHandleSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchemaScope;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignCapabilityArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignCapabilityCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignDefectArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignDefectCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFeatureArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFeatureCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignStoryArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignStoryCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignTaskArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignTaskCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignThemeArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignThemeCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignListSearchTypesOperation;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignSearchArtifactOperationBinderOperation;

import java.util.Set;

public class JiraAlignConnector extends AbstractArtifactConnector {

	/**
	 * Connector kind handed to the base class; its value matches this package name.
	 */
	private static final String KIND = "com.selvovo.connector.atlassian.jiraalign";

	public JiraAlignConnector() {
		super(KIND);
	}

	/**
	 * Connector-level bindings: the repository configuration schema, the artifact handle schema,
	 * and the capabilities that declare the searchable person fields.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindRepositorySchemaTo(JiraAlignRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(JiraAlignArtifactHandleSchema.class);
		binder.bindConnectorCapabilitiesTo(JiraAlignConnectorCapabilities.class);
	}

	/**
	 * Validation and metadata retrieval are the only repository service operations bound here.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(JiraAlignValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(JiraAlignRetrieveRepositoryMetadataOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactSchemaScopeTo(JiraAlignArtifactSchemaScope.class);
		// JiraAlignArtifactServiceCapabilities decides per scope whether updates are allowed, so
		// the update operation bound in bindCrudOperations does not make capability artifacts
		// updatable.
		binder.bindArtifactServiceCapabilitiesTo(JiraAlignArtifactServiceCapabilities.class);
		binder.bindListFieldOptionsTo(JiraAlignListFieldOptionsOperationBinderOperation.class);
		binder.bindListContainersTo(JiraAlignListContainerBinderOperation.class);
		binder.bindRepositoryStateRetrievalTo(JiraAlignRetrieveRepositoryStateOperation.class);
		binder.bindArtifactSchemaScopeStateRetrievalTo(JiraAlignRetrieveArtifactSchemaScopeStateOperation.class);

		// Scope-wide operations are bound above; these helpers add the search, schema, CRUD and
		// person groups.
		bindSearchOperations(binder);
		bindSchemaOperations(binder);
		bindCrudOperations(binder);
		bindPersonOperations(binder);
	}

	/**
	 * One operation lists the search types and another runs them; the small-set-optimized program
	 * search type is defined by the listing operation.
	 */
	private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListSearchTypesTo(JiraAlignListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(JiraAlignSearchArtifactOperationBinderOperation.class);
	}

	/**
	 * Seven retrieval schemas and seven creation schemas, one pair for each JiraAlignTypes
	 * constant: feature, epic, story, theme, defect, capability and task.
	 */
	private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
		// Retrieve
		binder.bindArtifactSchemaRetrievalTo(JiraAlignFeatureArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(JiraAlignEpicArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(JiraAlignStoryArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(JiraAlignThemeArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(JiraAlignDefectArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(JiraAlignCapabilityArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(JiraAlignTaskArtifactSchema.class);

		// Create
		binder.bindCreationSchemaTo(JiraAlignFeatureCreationSchema.class);
		binder.bindCreationSchemaTo(JiraAlignEpicCreationSchema.class);
		binder.bindCreationSchemaTo(JiraAlignStoryCreationSchema.class);
		binder.bindCreationSchemaTo(JiraAlignThemeCreationSchema.class);
		binder.bindCreationSchemaTo(JiraAlignDefectCreationSchema.class);
		binder.bindCreationSchemaTo(JiraAlignCapabilityCreationSchema.class);
		binder.bindCreationSchemaTo(JiraAlignTaskCreationSchema.class);
	}

	/**
	 * A single create, retrieve and update operation class each covers all artifact types whose
	 * schemas are bound in bindSchemaOperations.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactCreationTo(JiraAlignCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(JiraAlignRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(JiraAlignUpdateArtifactOperation.class);
	}

	/**
	 * Person support pairs a schema and a handle schema with retrieval and search; the fields
	 * allowed in a search are the four returned by JiraAlignConnectorCapabilities.
	 */
	private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
		binder.bindPersonSchemaTo(JiraAlignPersonSchema.class);
		binder.bindPersonHandleSchemaTo(JiraAlignPersonHandleSchema.class);
		binder.bindPersonRetrievalTo(JiraAlignRetrievePersonOperation.class);
		binder.bindPersonSearchTo(JiraAlignSearchPersonOperation.class);
	}

	/**
	 * Repository migration is the only migration operation registered.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateArtifactRepositoryTo(JiraAlignMigrateRepositoryOperation.class);
	}

	/**
	 * Configurators for the REST client, URL resolution and value conversion, returned as an
	 * unmodifiable ImmutableSet.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of(JiraAlignRestClientConfigurator.class, JiraAlignUrlResolverConfigurator.class,
				JiraAlignValueConversionConfigurator.class);
	}

	/**
	 * API-token authentication is the sole option; getDefaultAuthenticatorClass returns the same
	 * class, so the default is always in the supported set.
	 */
	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		return ImmutableSet.of(JiraAlignApiTokenAuthenticator.class);
	}

	@Override
	protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
		return JiraAlignApiTokenAuthenticator.class;
	}

	/**
	 * Display name for the connector, kept separate from the KIND identifier.
	 */
	@Override
	public String getLabel() {
		return "Atlassian Jira Align";
	}
}
