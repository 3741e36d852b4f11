/*
 * Wires the Integrity connector into the artifact framework by handing implementation classes, not
 * instances, to binders that the framework supplies. Connector-level binding covers the repository
 * schema, the artifact handle schema and the connector capabilities. Repository-service binding
 * covers only validation. Artifact-service binding first binds four schema and options classes. It
 * then calls private helpers grouped by CRUD, search, persons, comments, attachments and
 * containers, and adds workflow, transition and repository-state operations inline. Migration
 * binding maps legacy search definitions, schema scope, container links and the repository to
 * migration operations. A separate hook keeps a legacy date-format option listable, and three
 * configurator classes are declared for the base connector.
 */
package com.selvovo.connector.ptc.integrity;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.ptc.integrity.comments.IntegrityCommentCreationSchema;
import com.selvovo.connector.ptc.integrity.comments.IntegrityCommentSchema;
import com.selvovo.connector.ptc.integrity.containment.IntegrityContainmentSchema;
import com.selvovo.connector.ptc.integrity.containment.IntegrityListContainerOperationBinder;
import com.selvovo.connector.ptc.integrity.convert.values.IntegrityValueConversionConfigurator;
import com.selvovo.connector.ptc.integrity.crud.IntegrityCreateArtifactOperation;
import com.selvovo.connector.ptc.integrity.crud.IntegrityDeleteArtifactOperation;
import com.selvovo.connector.ptc.integrity.crud.IntegrityPerformArtifactTransitionOperation;
import com.selvovo.connector.ptc.integrity.crud.IntegrityRetrieveArtifactOperation;
import com.selvovo.connector.ptc.integrity.crud.IntegrityRetrieveArtifactWorkflowOperation;
import com.selvovo.connector.ptc.integrity.crud.IntegrityRetrieveAttachmentOperation;
import com.selvovo.connector.ptc.integrity.crud.IntegrityUpdateArtifactOperation;
import com.selvovo.connector.ptc.integrity.migration.IntegrityLegacyArtifactSchemaScope;
import com.selvovo.connector.ptc.integrity.migration.IntegrityLegacyFormattedIDSearchDefinition;
import com.selvovo.connector.ptc.integrity.migration.IntegrityLegacyListDateFormatOperation;
import com.selvovo.connector.ptc.integrity.migration.IntegrityLegacyProjectSearchDefinition;
import com.selvovo.connector.ptc.integrity.migration.IntegrityLegacyRepositorySchema;
import com.selvovo.connector.ptc.integrity.migration.IntegrityMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.ptc.integrity.migration.IntegrityMigrateContainerLinkOperation;
import com.selvovo.connector.ptc.integrity.migration.IntegrityMigrateRepositoryOperation;
import com.selvovo.connector.ptc.integrity.migration.IntegrityMigrateSearchDefinitionOperation;
import com.selvovo.connector.ptc.integrity.options.IntegrityFieldOptionsBinder;
import com.selvovo.connector.ptc.integrity.repository.IntegrityRetrieveRepositoryStateOperation;
import com.selvovo.connector.ptc.integrity.repository.IntegrityValidateRepositoryOperation;
import com.selvovo.connector.ptc.integrity.schema.IntegrityArtifactCreationSchema;
import com.selvovo.connector.ptc.integrity.schema.IntegrityArtifactHandleSchema;
import com.selvovo.connector.ptc.integrity.schema.IntegrityArtifactSchemaScope;
import com.selvovo.connector.ptc.integrity.schema.IntegrityAttachmentSchema;
import com.selvovo.connector.ptc.integrity.schema.IntegrityPersonHandleSchema;
import com.selvovo.connector.ptc.integrity.schema.IntegrityPersonSchema;
import com.selvovo.connector.ptc.integrity.search.IntegrityListPersonsOperation;
import com.selvovo.connector.ptc.integrity.search.IntegrityListSearchTypesOperation;
import com.selvovo.connector.ptc.integrity.search.IntegrityRetrievePersonOperation;
import com.selvovo.connector.ptc.integrity.search.IntegritySearchArtifactOperationBinderOperation;
import com.selvovo.connector.ptc.integrity.soap.IntegrityRestClientConfigurator;
import com.selvovo.connector.ptc.integrity.soap.IntegritySoapClientConfigurator;

import java.util.Set;

/**
 * Integration Connector for Integrity.
 */
public class IntegrityConnector extends AbstractArtifactConnector {

	/**
	 * Passed to the base constructor as the connector's kind; its value is the same string as this
	 * class's package name.
	 */
	private static final String KIND = "com.selvovo.connector.ptc.integrity";

	public IntegrityConnector() {
		super(KIND);
	}

	/**
	 * Binds the connector-wide pieces; IntegrityRepositorySchema supplies the repository settings
	 * such as location, credentials, proxy and throttling.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder operationBinder) {
		operationBinder.bindRepositorySchemaTo(IntegrityRepositorySchema.class);
		operationBinder.bindArtifactHandleSchemaTo(IntegrityArtifactHandleSchema.class);
		operationBinder.bindConnectorCapabilitiesTo(IntegrityArtifactConnectorCapabilities.class);
	}

	/**
	 * Only validation is bound at this level; repository state retrieval is bound through the
	 * artifact service binder further down.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder repositoryServiceOperationBinder) {
		// Repository Service
		repositoryServiceOperationBinder.bindValidationTo(IntegrityValidateRepositoryOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder.bindArtifactServiceCapabilitiesTo(IntegrityArtifactServiceCapabilities.class);
		artifactServiceOperationBinder.bindArtifactSchemaScopeTo(IntegrityArtifactSchemaScope.class);
		artifactServiceOperationBinder.bindCreationSchemaTo(IntegrityArtifactCreationSchema.class);
		// Artifact field options go through IntegrityFieldOptionsBinder, which is separate from
		// the legacy date-format options bound in bindListFieldOptionsOperations.
		artifactServiceOperationBinder.bindListFieldOptionsTo(IntegrityFieldOptionsBinder.class);

		// CRUD Operations
		bindCrudOperations(artifactServiceOperationBinder);

		// Search Operations
		bindSearchOperations(artifactServiceOperationBinder);

		// Persons
		bindPersonOperations(artifactServiceOperationBinder);

		// Comments
		bindCommentOperations(artifactServiceOperationBinder);

		// Attachments
		bindAttachmentOperations(artifactServiceOperationBinder);

		// Containers
		bindContainerOperations(artifactServiceOperationBinder);

		// Workflows
		artifactServiceOperationBinder.bindArtifactWorkflowRetrievalTo(IntegrityRetrieveArtifactWorkflowOperation.class);

		artifactServiceOperationBinder.bindPerformTransitionTo(IntegrityPerformArtifactTransitionOperation.class);

		artifactServiceOperationBinder
				.bindRepositoryStateRetrievalTo(IntegrityRetrieveRepositoryStateOperation.class);
	}

	/**
	 * Pairs the container-listing operation with the containment schema.
	 */
	private void bindContainerOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder.bindListContainersTo(IntegrityListContainerOperationBinder.class);
		artifactServiceOperationBinder.bindContainmentSchemaTo(IntegrityContainmentSchema.class);
	}

	/**
	 * Binds the attachment schema and attachment retrieval; the artifact field that holds
	 * attachments is configured through IntegrityRepositorySchema.ATTACHMENT_FIELD_ID.
	 */
	private void bindAttachmentOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder.bindAttachmentSchemaTo(IntegrityAttachmentSchema.class);
		artifactServiceOperationBinder.bindAttachmentRetrievalTo(IntegrityRetrieveAttachmentOperation.class);
	}

	/**
	 * Binds two comment schemas, one used for creating comments and one for reading them; the
	 * comment field itself is named by IntegrityRepositorySchema.COMMENT_FIELD.
	 */
	private void bindCommentOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder.bindCommentCreationSchemaTo(IntegrityCommentCreationSchema.class);
		artifactServiceOperationBinder.bindCommentSchemaTo(IntegrityCommentSchema.class);
	}

	/**
	 * Binds the person handle and person schemas plus list and single retrieval; the fields a
	 * person search may filter on are declared in IntegrityArtifactConnectorCapabilities.
	 */
	private void bindPersonOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder.bindPersonHandleSchemaTo(IntegrityPersonHandleSchema.class);
		artifactServiceOperationBinder.bindPersonSchemaTo(IntegrityPersonSchema.class);
		artifactServiceOperationBinder.bindListPersonsTo(IntegrityListPersonsOperation.class);
		artifactServiceOperationBinder.bindPersonRetrievalTo(IntegrityRetrievePersonOperation.class);
	}

	/**
	 * Binds one operation class for each of create, retrieve, update and delete.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder.bindArtifactCreationTo(IntegrityCreateArtifactOperation.class);
		artifactServiceOperationBinder.bindArtifactRetrievalTo(IntegrityRetrieveArtifactOperation.class);
		artifactServiceOperationBinder.bindArtifactUpdateTo(IntegrityUpdateArtifactOperation.class);
		artifactServiceOperationBinder.bindArtifactDeletionTo(IntegrityDeleteArtifactOperation.class);
	}

	/**
	 * Binds artifact search and the listing of search types; the search-type constants used by the
	 * migration bindings are defined on IntegrityListSearchTypesOperation.
	 */
	private void bindSearchOperations(ArtifactServiceOperationBinder artifactServiceOperationBinder) {
		artifactServiceOperationBinder
				.bindSearchArtifactTo(IntegritySearchArtifactOperationBinderOperation.class);
		artifactServiceOperationBinder.bindListSearchTypesTo(IntegrityListSearchTypesOperation.class);
	}

	/**
	 * Registers how saved legacy configuration is carried forward. The two search types share
	 * IntegrityMigrateSearchDefinitionOperation and differ only in their legacy definition class,
	 * so each further search type needs its own call with its own legacy class.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder migrationServiceOperationBinder) {
		migrationServiceOperationBinder.bindMigrateSearchDefinitionTo(
				IntegrityListSearchTypesOperation.SEARCH_TYPE_PROJECT,
				IntegrityMigrateSearchDefinitionOperation.class, IntegrityLegacyProjectSearchDefinition.class);

		migrationServiceOperationBinder.bindMigrateSearchDefinitionTo(
				IntegrityListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID,
				IntegrityMigrateSearchDefinitionOperation.class, IntegrityLegacyFormattedIDSearchDefinition.class);

		// Schema scope, container links and the repository each get their own migration operation;
		// of these three, only schema scope migration names a legacy class.
		migrationServiceOperationBinder.bindMigrateArtifactSchemaScopeTo(
				IntegrityMigrateArtifactSchemaScopeOperation.class, IntegrityLegacyArtifactSchemaScope.class);

		migrationServiceOperationBinder.bindMigrateContainerLinkTo(IntegrityMigrateContainerLinkOperation.class);

		migrationServiceOperationBinder.bindMigrateArtifactRepositoryTo(IntegrityMigrateRepositoryOperation.class);
	}

	/**
	 * Binds options only for IntegrityLegacyRepositorySchema.DATE_FORMAT, so that older settings
	 * using that legacy date field can still list their options during migration; no other field
	 * options are bound through this hook.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repositoryBuilder,
			ListFieldOptionsOperationBinder listFieldOptionsBinder) {
		// for migration support, should support the legacy date field options
		listFieldOptionsBinder.bind(IntegrityLegacyListDateFormatOperation.class,
				IntegrityLegacyRepositorySchema.DATE_FORMAT);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// ImmutableSet holds exactly three configurator classes; any further configurator has to
		// be added to this set.
		return ImmutableSet.<Class<? extends Configurator<?>>> of(IntegritySoapClientConfigurator.class,
				IntegrityRestClientConfigurator.class, IntegrityValueConversionConfigurator.class);

	}

	/**
	 * Human-readable label, separate from KIND, which holds the technical identifier.
	 */
	@Override
	public String getLabel() {
		return "PTC Windchill RV&S";
	}

}
