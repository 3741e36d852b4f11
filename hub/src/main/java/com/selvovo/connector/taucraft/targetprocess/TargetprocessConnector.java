/*
 * Registers this connector with the artifact framework. The constructor passes a fixed kind string
 * to the base class. Each bind method receives a binder for one category of operations (connector,
 * repository service, artifact service or migration) and maps each operation to its implementing
 * class. Only classes are passed, so the implementations are supplied by type rather than as
 * instances. getLabel provides the display name, and getConfiguratorClasses names the
 * configurators for the REST client and for value conversion.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.taucraft.targetprocess.convert.TargetprocessValueConversionConfigurator;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessCreateArtifactOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessDeleteArtifactOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessRetrieveArtifactOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessRetrievePersonOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessUpdateArtifactOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.attachments.TargetprocessCreateAttachmentOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.attachments.TargetprocessDeleteAttachmentOperation;
import com.selvovo.connector.taucraft.targetprocess.crud.attachments.TargetprocessRetrieveAttachmentOperation;
import com.selvovo.connector.taucraft.targetprocess.migration.TargetprocessMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.taucraft.targetprocess.migration.TargetprocessMigrateSearchDefinitionOperation;
import com.selvovo.connector.taucraft.targetprocess.options.TargetprocessListFieldOptionsBinder;
import com.selvovo.connector.taucraft.targetprocess.rest.TargetprocessRestClientConfigurator;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactCreationSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactSchemaScope;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessCommentCreationSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessCommentSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactAttachmentSchemaOperation;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactLinkSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessLegacyArtifactSchemaScope;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessRepositorySchema;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessLegacySearchDefinition;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessListSearchTypesOperation;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessSearchArtifactBinder;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessSearchByPersonOperation;

import java.util.Set;

/**
 * Declare the bindings and capabilities of this connector.
 * 
 */
public class TargetprocessConnector extends AbstractArtifactConnector {

	/**
	 * The kind identifier handed to the base constructor; it is the same string as this
	 * connector's package name.
	 */
	private static final String KIND = "com.selvovo.connector.taucraft.targetprocess";

	public TargetprocessConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder b) {
		// Connector-level bindings: the capabilities class, plus the schemas that describe a
		// repository and an artifact handle.
		b.bindConnectorCapabilitiesTo(TargetprocessArtifactConnectorCapabilities.class);
		b.bindRepositorySchemaTo(TargetprocessRepositorySchema.class);
		b.bindArtifactHandleSchemaTo(TargetprocessArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder b) {
		// Repositories get a single binding, for validation;
		// TargetprocessValidateRepositoryOperation checks a repository by fetching the context
		// resource.
		b.bindValidationTo(TargetprocessValidateRepositoryOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder b) {
		// Bindings come in groups: capabilities and schema scope; the creation and retrieval
		// schemas and field options; the link schema; create, retrieve, update and delete; search
		// types and search; the comment schemas; and the person schemas with person retrieval and
		// search.
		b.bindArtifactServiceCapabilitiesTo(TargetprocessArtifactServiceCapabilities.class);
		b.bindArtifactSchemaScopeTo(TargetprocessArtifactSchemaScope.class);
		b.bindCreationSchemaTo(TargetprocessArtifactCreationSchema.class);
		b.bindArtifactSchemaRetrievalTo(TargetprocessArtifactSchema.class);
		b.bindListFieldOptionsTo(TargetprocessListFieldOptionsBinder.class);
		b.bindArtifactLinkSchemaTo(TargetprocessDefineArtifactLinkSchema.class);
		b.bindArtifactCreationTo(TargetprocessCreateArtifactOperation.class);
		b.bindArtifactRetrievalTo(TargetprocessRetrieveArtifactOperation.class);
		b.bindArtifactUpdateTo(TargetprocessUpdateArtifactOperation.class);
		b.bindArtifactDeletionTo(TargetprocessDeleteArtifactOperation.class);
		b.bindListSearchTypesTo(TargetprocessListSearchTypesOperation.class);
		b.bindSearchArtifactTo(TargetprocessSearchArtifactBinder.class);
		b.bindCommentSchemaTo(TargetprocessCommentSchema.class);
		b.bindCommentCreationSchemaTo(TargetprocessCommentCreationSchema.class);
		b.bindPersonHandleSchemaTo(TargetprocessPersonHandleSchema.class);
		b.bindPersonSchemaTo(TargetprocessPersonSchema.class);
		b.bindPersonRetrievalTo(TargetprocessRetrievePersonOperation.class);
		b.bindPersonSearchTo(TargetprocessSearchByPersonOperation.class);
		// The attachment bindings live in a helper but register on the same binder, so they belong
		// to the artifact service like everything above.
		bindAttachments(b);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder b) {
		// Schema scope migration is bound together with the legacy scope class, which pairs the
		// migration operation with the scope type it migrates from.
		b.bindMigrateArtifactSchemaScopeTo(TargetprocessMigrateArtifactSchemaScopeOperation.class,
				TargetprocessLegacyArtifactSchemaScope.class);
		// Each of the three search types in TargetprocessConstants (formatted id, project and
		// team) is bound to the same migration operation and legacy search definition class; a
		// search type not listed here gets no search definition migration from this method.
		b.bindMigrateSearchDefinitionTo(TargetprocessConstants.SEARCH_FORMATTED_ID,
				TargetprocessMigrateSearchDefinitionOperation.class, TargetprocessLegacySearchDefinition.class);
		b.bindMigrateSearchDefinitionTo(TargetprocessConstants.SEARCH_TYPE_PROJECT,
				TargetprocessMigrateSearchDefinitionOperation.class, TargetprocessLegacySearchDefinition.class);
		b.bindMigrateSearchDefinitionTo(TargetprocessConstants.SEARCH_TYPE_TEAM,
				TargetprocessMigrateSearchDefinitionOperation.class, TargetprocessLegacySearchDefinition.class);

	}

	@Override
	public String getLabel() {
		// The display label shown for this connector.
		return "Apptio TargetProcess";
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Returns two configurators as an immutable set: one for the REST client and one for value
		// conversion.
		return ImmutableSet.of(TargetprocessRestClientConfigurator.class,
				TargetprocessValueConversionConfigurator.class);
	}

	/**
	 * Registers five attachment operations: the creation schema, the attachment schema, creation,
	 * retrieval and deletion. No attachment update is bound.
	 */
	private static void bindAttachments(ArtifactServiceOperationBinder b) {
		b.bindAttachmentCreationSchemaTo(TargetprocessDefineArtifactAttachmentCreationSchemaOperation.class);
		b.bindAttachmentSchemaTo(TargetprocessDefineArtifactAttachmentSchemaOperation.class);
		b.bindAttachmentCreationTo(TargetprocessCreateAttachmentOperation.class);
		b.bindAttachmentRetrievalTo(TargetprocessRetrieveAttachmentOperation.class);
		b.bindAttachmentDeletionTo(TargetprocessDeleteAttachmentOperation.class);
	}
}
