/*
 * Registers the Zendesk connector with the artifact framework by binding implementation classes to
 * each framework service: connector-level capabilities and schemas, repository validation,
 * artifact, comment, attachment and person operations, and migrations from legacy handles, scopes
 * and search definitions. The framework passes its binders to the bind methods, and each method
 * hands over class literals rather than instances. General, organization and user artifacts each
 * get their own creation schema, creation, retrieval, update and schema-retrieval class. Two
 * configurators, one for the REST client and one for value conversion, are supplied for setup, and
 * the class keeps no fields besides the constant kind.
 */
package com.selvovo.connector.zendesk;

import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.zendesk.convert.values.ZendeskValueConversionConfigurator;
import com.selvovo.connector.zendesk.crud.ZendeskCreateArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskCreateAttachmentOperation;
import com.selvovo.connector.zendesk.crud.ZendeskCreateOrganizationArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskCreateUserArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskDeleteArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskPersonSearchOperation;
import com.selvovo.connector.zendesk.crud.ZendeskRetrieveArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskRetrieveAttachmentOperation;
import com.selvovo.connector.zendesk.crud.ZendeskRetrieveOrganizationArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskRetrievePersonOperation;
import com.selvovo.connector.zendesk.crud.ZendeskRetrieveUserArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskUpdateArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskUpdateOrganizationArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskUpdateUserArtifactOperation;
import com.selvovo.connector.zendesk.crud.ZendeskValidateRepositoryOperation;
import com.selvovo.connector.zendesk.options.ZendeskListFieldOptionsBinder;
import com.selvovo.connector.zendesk.rest.ZendeskRestClientConfigurator;
import com.selvovo.connector.zendesk.schema.ZendeskArtifactCreationSchema;
import com.selvovo.connector.zendesk.schema.ZendeskArtifactHandleSchema;
import com.selvovo.connector.zendesk.schema.ZendeskArtifactSchema;
import com.selvovo.connector.zendesk.schema.ZendeskArtifactSchemaScope;
import com.selvovo.connector.zendesk.schema.ZendeskAttachmentCreationSchema;
import com.selvovo.connector.zendesk.schema.ZendeskAttachmentSchema;
import com.selvovo.connector.zendesk.schema.ZendeskCommentCreationSchema;
import com.selvovo.connector.zendesk.schema.ZendeskCommentSchema;
import com.selvovo.connector.zendesk.schema.ZendeskLegacyArtifactSchemaScope;
import com.selvovo.connector.zendesk.schema.ZendeskLegacyNoTypeArtifactHandleSchema;
import com.selvovo.connector.zendesk.schema.ZendeskOrganizationArtifactCreationSchema;
import com.selvovo.connector.zendesk.schema.ZendeskOrganizationArtifactSchema;
import com.selvovo.connector.zendesk.schema.ZendeskPersonHandleSchema;
import com.selvovo.connector.zendesk.schema.ZendeskPersonSchema;
import com.selvovo.connector.zendesk.schema.ZendeskRepositorySchema;
import com.selvovo.connector.zendesk.schema.ZendeskUserArtifactCreationSchema;
import com.selvovo.connector.zendesk.schema.ZendeskUserArtifactSchema;
import com.selvovo.connector.zendesk.schema.migration.ZendeskMigrateArtifactHandleOperation;
import com.selvovo.connector.zendesk.schema.migration.ZendeskMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.zendesk.schema.migration.ZendeskMigrateSearchDefinitionOperation;
import com.selvovo.connector.zendesk.search.ZendeskLegacyDefineSearchDefinitionOperation;
import com.selvovo.connector.zendesk.search.ZendeskLegacyFormattedIdDefineFormattedIdSearchDefinition;
import com.selvovo.connector.zendesk.search.ZendeskListArtifactSearchTypesOperation;
import com.selvovo.connector.zendesk.search.ZendeskSearchArtifactBinder;

import java.util.HashSet;
import java.util.Set;

public class ZendeskConnector extends AbstractArtifactConnector {

	/**
	 * Identifier passed to the superclass by the public constructor; it matches this connector's
	 * package name.
	 */
	private static final String KIND = "com.selvovo.connector.zendesk";

	/**
	 * No-argument constructor that registers under the default KIND.
	 */
	public ZendeskConnector() {
		this(KIND);
	}

	/**
	 * Protected so a subclass can pass a different kind while inheriting every binding declared
	 * here.
	 */
	protected ZendeskConnector(String kind) {
		super(kind);
	}

	/**
	 * Connector-level bindings: capabilities that expose the person search fields, plus the
	 * repository schema and the artifact handle schema.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(ZendeskArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(ZendeskRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(ZendeskArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(ZendeskValidateRepositoryOperation.class);
	}

	/**
	 * Creation schema, creation, retrieval, update and schema-retrieval are each bound three
	 * times, once for the general, organization and user variants, so a new artifact variant needs
	 * a class in each of those five groups; only one deletion class is bound.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(ZendeskArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(ZendeskArtifactSchemaScope.class);
		binder.bindListFieldOptionsTo(ZendeskListFieldOptionsBinder.class);
		binder.bindListSearchTypesTo(ZendeskListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(ZendeskSearchArtifactBinder.class);
		binder.bindCreationSchemaTo(ZendeskArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(ZendeskOrganizationArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(ZendeskUserArtifactCreationSchema.class);
		binder.bindArtifactCreationTo(ZendeskCreateArtifactOperation.class);
		binder.bindArtifactCreationTo(ZendeskCreateOrganizationArtifactOperation.class);
		binder.bindArtifactCreationTo(ZendeskCreateUserArtifactOperation.class);
		binder.bindArtifactRetrievalTo(ZendeskRetrieveArtifactOperation.class);
		binder.bindArtifactRetrievalTo(ZendeskRetrieveOrganizationArtifactOperation.class);
		binder.bindArtifactRetrievalTo(ZendeskRetrieveUserArtifactOperation.class);
		binder.bindArtifactUpdateTo(ZendeskUpdateArtifactOperation.class);
		binder.bindArtifactUpdateTo(ZendeskUpdateOrganizationArtifactOperation.class);
		binder.bindArtifactUpdateTo(ZendeskUpdateUserArtifactOperation.class);
		binder.bindArtifactDeletionTo(ZendeskDeleteArtifactOperation.class);
		binder.bindArtifactSchemaRetrievalTo(ZendeskArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(ZendeskOrganizationArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(ZendeskUserArtifactSchema.class);
		binder.bindCommentSchemaTo(ZendeskCommentSchema.class);
		binder.bindCommentCreationSchemaTo(ZendeskCommentCreationSchema.class);
		binder.bindAttachmentCreationSchemaTo(ZendeskAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(ZendeskAttachmentSchema.class);
		binder.bindAttachmentCreationTo(ZendeskCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(ZendeskRetrieveAttachmentOperation.class);

		// PersonService
		bindArtifactServiceOperationsForPerson(binder);
	}

	/**
	 * Binds the person handle schema, person schema, single-person retrieval and person search;
	 * the search fields reported by ZendeskArtifactConnectorCapabilities come from the same
	 * ZendeskPersonSchema bound here.
	 */
	private void bindArtifactServiceOperationsForPerson(ArtifactServiceOperationBinder binder) {
		binder.bindPersonHandleSchemaTo(ZendeskPersonHandleSchema.class);
		binder.bindPersonSchemaTo(ZendeskPersonSchema.class);
		binder.bindPersonRetrievalTo(ZendeskRetrievePersonOperation.class);
		binder.bindPersonSearchTo(ZendeskPersonSearchOperation.class);
	}

	/**
	 * Human-readable name, separate from the KIND identifier passed to the superclass.
	 */
	@Override
	public String getLabel() {
		return "Zendesk";
	}

	/**
	 * A new HashSet is built on each call, so a caller changing the returned set does not affect
	 * later calls; HashSet defines no iteration order, so nothing may rely on which configurator
	 * comes first.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		Set<Class<? extends Configurator<?>>> configurators = new HashSet<Class<? extends Configurator<?>>>();
		configurators.add(ZendeskRestClientConfigurator.class);
		configurators.add(ZendeskValueConversionConfigurator.class);
		return configurators;
	}

	/**
	 * Maps legacy formats to current ones: handles without a type and the legacy schema scope each
	 * get one migration operation, and each search type constant from
	 * ZendeskListArtifactSearchTypesOperation is paired with its legacy definition class.
	 */
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateArtifactHandleTo(ZendeskMigrateArtifactHandleOperation.class,
				ZendeskLegacyNoTypeArtifactHandleSchema.class);
		binder.bindMigrateArtifactSchemaScopeTo(ZendeskMigrateArtifactSchemaScopeOperation.class,
				ZendeskLegacyArtifactSchemaScope.class);
		// The formatted-id search has its own legacy definition class, while the all-types and
		// view searches below share one; all three are migrated by the same
		// ZendeskMigrateSearchDefinitionOperation, keyed by the search type constant.
		binder.bindMigrateSearchDefinitionTo(ZendeskListArtifactSearchTypesOperation.SEARCH_FORMATTED_ID,
				ZendeskMigrateSearchDefinitionOperation.class,
				ZendeskLegacyFormattedIdDefineFormattedIdSearchDefinition.class);
		binder.bindMigrateSearchDefinitionTo(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_ALL,
				ZendeskMigrateSearchDefinitionOperation.class,
				ZendeskLegacyDefineSearchDefinitionOperation.class);
		binder.bindMigrateSearchDefinitionTo(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_VIEW,
				ZendeskMigrateSearchDefinitionOperation.class,
				ZendeskLegacyDefineSearchDefinitionOperation.class);
	}

}
