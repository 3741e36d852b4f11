/*
 * Registers the connector with the framework. The constructor passes a fixed kind string to the
 * base class, and each bind method maps one framework service area to its implementing classes by
 * handing class objects to the given binder. Connector-level, repository, artifact service,
 * migration and list-field-option bindings live in separate overrides, so a new operation belongs
 * in the method for its service area. The remaining overrides supply the display label, the
 * configurator classes and the single authenticator class.
 */
package com.selvovo.connector.hp.nga;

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
import com.selvovo.connector.hp.nga.authentication.HpNgaApiKeyAuthenticator;
import com.selvovo.connector.hp.nga.authentication.HpNgaAuthenticationOperation;
import com.selvovo.connector.hp.nga.convert.values.HpNgaValueConversionConfigurator;
import com.selvovo.connector.hp.nga.crud.HpNgaCreateArtifactOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaCreateAttachmentOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaDeleteArtifactOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaDeleteAttachmentOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaPerformTransitionOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaRetrieveArtifactOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaRetrieveArtifactWorkflowOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaRetrieveAttachmentOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaRetrievePersonOperation;
import com.selvovo.connector.hp.nga.crud.HpNgaUpdateArtifactOperation;
import com.selvovo.connector.hp.nga.migration.HpNgaMigrateArtifactHandleOperation;
import com.selvovo.connector.hp.nga.migration.HpNgaMigrateArtifactRepositoryOperation;
import com.selvovo.connector.hp.nga.migration.HpNgaMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.hp.nga.migration.HpNgaMigrateSearchDefinitionOperation;
import com.selvovo.connector.hp.nga.options.HpNgaListContainerOperationBinderOperation;
import com.selvovo.connector.hp.nga.options.HpNgaListFieldOptionsBinder;
import com.selvovo.connector.hp.nga.options.HpNgaListTestStepsHandlingOptionsOperation;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositorySchema;
import com.selvovo.connector.hp.nga.repository.HpNgaRetrieveMetadataOperation;
import com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation;
import com.selvovo.connector.hp.nga.repository.HpNgaValidateRepositoryOperation;
import com.selvovo.connector.hp.nga.rest.HpNgaRestClientConfigurator;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactCreationSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactSchemaScope;
import com.selvovo.connector.hp.nga.schema.HpNgaAttachmentCreationSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaAttachmentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaCommentCreationSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaCommentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaLegacyArtifactHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaLegacyArtifactSchemaScopeOperation;
import com.selvovo.connector.hp.nga.schema.HpNgaNoOpContainmentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchemaScope;
import com.selvovo.connector.hp.nga.schema.HpNgaRequirementContainmentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaTestLinkContainmentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaTestRunStepCreationSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaTestRunStepSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaTestStepCreationSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaTestStepSchema;
import com.selvovo.connector.hp.nga.search.HpNgaArtifactSearchOperationBinderOperation;
import com.selvovo.connector.hp.nga.search.HpNgaCommonAttributeSearchDefinition;
import com.selvovo.connector.hp.nga.search.HpNgaFormattedIdSearchDefinition;
import com.selvovo.connector.hp.nga.search.HpNgaListArtifactSearchTypesOperation;
import com.selvovo.connector.hp.nga.search.HpNgaScopeSearchDefinition;
import com.selvovo.connector.hp.nga.search.HpNgaSearchPersonOperation;

import java.util.Collections;
import java.util.Set;

public class HpNgaConnector extends AbstractArtifactConnector {
	/**
	 * Identifier of this connector kind, handed to the base class constructor; it equals the
	 * package name.
	 */
	private static final String KIND = "com.selvovo.connector.hp.nga";

	public HpNgaConnector() {
		super(KIND);
	}
	
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// Connector-wide bindings: the capabilities class, the repository schema and the artifact
		// handle schema, none tied to a particular artifact service.
		binder.bindConnectorCapabilitiesTo(HpNgaArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(HpNgaRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(HpNgaArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Repository validation and metadata retrieval are bound here, apart from the artifact
		// service operations.
		binder.bindValidationTo(HpNgaValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(HpNgaRetrieveMetadataOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// These are the per-scope capabilities from HpNgaArtifactServiceCapabilities, separate
		// from the connector-level class bound above.
		binder.bindArtifactServiceCapabilitiesTo(HpNgaArtifactServiceCapabilities.class);
		binder.bindAuthenticationTo(HpNgaAuthenticationOperation.class);
		binder.bindListFieldOptionsTo(HpNgaListFieldOptionsBinder.class);
		
		binder.bindCreationSchemaTo(HpNgaArtifactCreationSchema.class);
		// bindContainmentSchemaTo is called once per containment schema: requirement, test link
		// and a no-op variant.
		binder.bindContainmentSchemaTo(HpNgaRequirementContainmentSchema.class);
		binder.bindContainmentSchemaTo(HpNgaTestLinkContainmentSchema.class);
		binder.bindContainmentSchemaTo(HpNgaNoOpContainmentSchema.class);
		
		// Create, retrieve, update and delete each get their own class; whether create, update and
		// delete are offered for a scope is decided by the read-only check in the service
		// capabilities.
		binder.bindArtifactCreationTo(HpNgaCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(HpNgaRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(HpNgaUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(HpNgaDeleteArtifactOperation.class);

		// The scope class and the schema retrieval class work as a pair, and the capabilities
		// methods read the TYPE attribute from these scopes.
		binder.bindArtifactSchemaScopeTo(HpNgaArtifactSchemaScope.class);
		binder.bindArtifactSchemaRetrievalTo(HpNgaArtifactSchema.class);

		// The listed search types include the COLLECTION, COMMON_ATTRIBUTE and FORMATTED_ID
		// constants that the migration method maps to search definitions.
		binder.bindListSearchTypesTo(HpNgaListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(HpNgaArtifactSearchOperationBinderOperation.class);

		// Person support has five parts: handle schema, schema, retrieval, search scope and
		// search. Person searches are limited to the fields declared in the connector
		// capabilities.
		binder.bindPersonHandleSchemaTo(HpNgaPersonHandleSchema.class);
		binder.bindPersonSchemaTo(HpNgaPersonSchema.class);
		binder.bindPersonRetrievalTo(HpNgaRetrievePersonOperation.class);
		binder.bindPersonSearchScopeSchemaTo(HpNgaPersonSchemaScope.class);
		binder.bindPersonSearchTo(HpNgaSearchPersonOperation.class);

		// Attachments get create, retrieve and delete but no update binding, while comments below
		// get only schemas and no operation classes.
		binder.bindAttachmentSchemaTo(HpNgaAttachmentSchema.class);
		binder.bindAttachmentCreationSchemaTo(HpNgaAttachmentCreationSchema.class);
		binder.bindAttachmentCreationTo(HpNgaCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(HpNgaRetrieveAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(HpNgaDeleteAttachmentOperation.class);

		binder.bindCommentCreationSchemaTo(HpNgaCommentCreationSchema.class);
		binder.bindCommentSchemaTo(HpNgaCommentSchema.class);
		
		// Workflow retrieval and transition execution are bound together.
		binder.bindArtifactWorkflowRetrievalTo(HpNgaRetrieveArtifactWorkflowOperation.class);
		binder.bindPerformTransitionTo(HpNgaPerformTransitionOperation.class);
		
		// Repository state retrieval is bound here; the service capabilities query a
		// RepositoryStateProvider for the server version and for optimistic locking support.
		binder.bindRepositoryStateRetrievalTo(HpNgaRetrieveRepositoryStateOperation.class);
		
		binder.bindListContainersTo(HpNgaListContainerOperationBinderOperation.class);

		// Two pairs are bound, one for test steps and one for test run steps, each made of a
		// creation schema and a read schema.
		binder.bindTestStepCreationSchemaTo(HpNgaTestStepCreationSchema.class);
		binder.bindTestStepSchemaTo(HpNgaTestStepSchema.class);
		binder.bindTestStepCreationSchemaTo(HpNgaTestRunStepCreationSchema.class);
		binder.bindTestStepSchemaTo(HpNgaTestRunStepSchema.class);	
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Each legacy handle or schema scope class is paired with the operation that migrates it.
		binder.bindMigrateArtifactHandleTo(HpNgaMigrateArtifactHandleOperation.class,
				HpNgaLegacyArtifactHandleSchema.class);
		binder.bindMigrateArtifactSchemaScopeTo(HpNgaMigrateArtifactSchemaScopeOperation.class,
				HpNgaLegacyArtifactSchemaScopeOperation.class);

		// Search Types
		binder.bindMigrateSearchDefinitionTo(HpNgaListArtifactSearchTypesOperation.COLLECTION,
				HpNgaMigrateSearchDefinitionOperation.class, HpNgaScopeSearchDefinition.class);
		// Each search type constant is paired with the same migrate operation and its own
		// definition class; the collection type uses the scope definition.
		binder.bindMigrateSearchDefinitionTo(HpNgaListArtifactSearchTypesOperation.COMMON_ATTRIBUTE,
				HpNgaMigrateSearchDefinitionOperation.class, HpNgaCommonAttributeSearchDefinition.class);
		binder.bindMigrateSearchDefinitionTo(HpNgaListArtifactSearchTypesOperation.FORMATTED_ID,
				HpNgaMigrateSearchDefinitionOperation.class, HpNgaFormattedIdSearchDefinition.class);

		// Repository migration takes only the operation class, with no legacy schema class.
		binder.bindMigrateArtifactRepositoryTo(HpNgaMigrateArtifactRepositoryOperation.class);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		// Only the test step handling repository field gets a list-options operation, and the
		// repository builder argument is not used.
		binder.bind(HpNgaListTestStepsHandlingOptionsOperation.class, HpNgaRepositorySchema.TEST_STEP_HANDLING);
	}

	@Override
	public String getLabel() {
		// Fixed display label for this connector.
		return "Micro Focus ALM Octane";
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Three configurators are supplied: REST client, value conversion and URL variable
		// resolution.
		return ImmutableSet.of(HpNgaRestClientConfigurator.class, HpNgaValueConversionConfigurator.class,
				HpNgaUrlVariableResolver.class);
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		// API key authentication is the only authenticator offered.
		return Collections.<Class<? extends Authenticator>> singleton(HpNgaApiKeyAuthenticator.class);
	}

}
