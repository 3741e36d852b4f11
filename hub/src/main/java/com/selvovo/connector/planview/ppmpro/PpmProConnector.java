/*
 * Registers the PPM Pro connector with the connector infrastructure. The constructor passes a
 * fixed kind identifier, and each bind method hands the framework classes for one area: the
 * connector itself, the repository service, the artifact service or migration. Only classes are
 * handed over; nothing here creates instances of them. A set of two configurators and a display
 * label complete the registration.
 */
package com.selvovo.connector.planview.ppmpro;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.planview.ppmpro.containment.PpmProListContainerOperationBinderOperation;
import com.selvovo.connector.planview.ppmpro.convert.values.PpmProValueConversionConfigurator;
import com.selvovo.connector.planview.ppmpro.crud.PpmProCreateArtifactOperation;
import com.selvovo.connector.planview.ppmpro.crud.PpmProDeleteArtifactOperation;
import com.selvovo.connector.planview.ppmpro.crud.PpmProRetrieveArtifactOperation;
import com.selvovo.connector.planview.ppmpro.crud.PpmProRetrievePersonOperation;
import com.selvovo.connector.planview.ppmpro.crud.PpmProUpdateArtifactOperation;
import com.selvovo.connector.planview.ppmpro.migration.PpmProLegacyDefineCollectionSearchOperation;
import com.selvovo.connector.planview.ppmpro.migration.PpmProNoopMigrateEntityOperation;
import com.selvovo.connector.planview.ppmpro.options.PpmProListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.planview.ppmpro.repository.PpmProValidateRepositoryOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactCreationSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchemaScope;
import com.selvovo.connector.planview.ppmpro.schema.PpmProCommentCreationSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProCommentSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonHandleSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProWorklogCreationSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProWorklogSchema;
import com.selvovo.connector.planview.ppmpro.search.PpmProListSearchTypesOperation;
import com.selvovo.connector.planview.ppmpro.search.PpmProSearchArtifactOperationBinderOperation;
import com.selvovo.connector.planview.ppmpro.search.PpmProSearchPersonOperation;
import com.selvovo.connector.planview.ppmpro.soap.PpmProSoapClientConfigurator;

import java.util.Set;

/**
 * This is the main entry point for defining a connector that integrates with the connector development infrastructure.
 */
public class PpmProConnector extends AbstractArtifactConnector {

    /**
     * Kind identifier given to the superclass; it is a literal equal to the package name, not a
     * value derived from it.
     */
    private static final String KIND = "com.selvovo.connector.planview.ppmpro";

    /**
     * Takes no arguments; the only state set up here is the kind passed to the superclass.
     */
    public PpmProConnector() {
        super(KIND);
    }

    /**
     * This method is called to configure the operations that the connector uses from the connector development
     * infrastructure.
     */
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // Capabilities of this connector
        binder.bindConnectorCapabilitiesTo(PpmProArtifactConnectorCapabilities.class);

        // Repository schema used to connect to a repository and query its
        // capabilities.
        binder.bindRepositorySchemaTo(PpmProRepositorySchema.class);
        // The handle schema bound here defines the FORMATTED_ID and TYPE attributes that the
        // project container listing sets on each project handle.
        binder.bindArtifactHandleSchemaTo(PpmProArtifactHandleSchema.class);
    }

    /**
     * Repository validation is the only operation bound for the repository service.
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Operation to use for validating repository data.
        binder.bindValidationTo(PpmProValidateRepositoryOperation.class);
    }

    /**
     * Bindings are grouped by role: capabilities, schema, field options, CRUD, search, persons,
     * comments, worklogs and containers.
     */
    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        // Capabilities of this ArtifactService.
        binder.bindArtifactServiceCapabilitiesTo(PpmProArtifactServiceCapabilities.class);

        // Operation to use for retrieving and declaring the artifact schema.
        binder.bindArtifactSchemaScopeTo(PpmProArtifactSchemaScope.class);
        // Reading and creating artifacts each get their own schema class.
        binder.bindArtifactSchemaRetrievalTo(PpmProArtifactSchema.class);
        binder.bindCreationSchemaTo(PpmProArtifactCreationSchema.class);

        // Field options
        binder.bindListFieldOptionsTo(PpmProListFieldOptionsOperationBinderOperation.class);

        // Core CRUD operations
        binder.bindArtifactCreationTo(PpmProCreateArtifactOperation.class);
        // Each CRUD role is bound to its own operation class.
        binder.bindArtifactRetrievalTo(PpmProRetrieveArtifactOperation.class);
        binder.bindArtifactDeletionTo(PpmProDeleteArtifactOperation.class);
        binder.bindArtifactUpdateTo(PpmProUpdateArtifactOperation.class);

        // Bind the basic search operations
        binder.bindSearchArtifactTo(PpmProSearchArtifactOperationBinderOperation.class);
        // The search-type listing class also defines the collection search type that the migration
        // binding refers to.
        binder.bindListSearchTypesTo(PpmProListSearchTypesOperation.class);

        // Person schema and operations
        binder.bindPersonHandleSchemaTo(PpmProPersonHandleSchema.class);
        // The person fields that may be searched are declared separately, in the connector
        // capabilities.
        binder.bindPersonSchemaTo(PpmProPersonSchema.class);
        binder.bindPersonSearchTo(PpmProSearchPersonOperation.class);
        binder.bindPersonRetrievalTo(PpmProRetrievePersonOperation.class);

        // Comment schema
        binder.bindCommentSchemaTo(PpmProCommentSchema.class);
        // Comments and worklogs each have a read schema and a creation schema; the service
        // capabilities report that changes to both cannot be detected.
        binder.bindCommentCreationSchemaTo(PpmProCommentCreationSchema.class);

        // Worklog schema
        binder.bindWorklogCreationSchemaTo(PpmProWorklogCreationSchema.class);
        binder.bindWorklogSchemaTo(PpmProWorklogSchema.class);

        // Containers.  This connector restricts which fields can be in a list container.
        binder.bindListContainersTo(PpmProListContainerOperationBinderOperation.class);

    }

    /**
     * Only search definitions of the collection search type get a migration binding, which pairs a
     * no-op entity migration with a legacy collection-search definition operation.
     */
    @Override
    public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
        // Migrate legacy collection search definitions.
        binder.bindMigrateSearchDefinitionTo(PpmProListSearchTypesOperation.SEARCH_TYPE_COLLECTION,
                PpmProNoopMigrateEntityOperation.class, PpmProLegacyDefineCollectionSearchOperation.class);
    }

    /**
     * Configurators used by this connector.
     */
    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // Returned as an immutable set, so callers cannot add or remove configurators through it.
        return ImmutableSet.<Class<? extends Configurator<?>>> of(PpmProSoapClientConfigurator.class,
                PpmProValueConversionConfigurator.class);
    }

    @Override
    public String getLabel() {
        // Human-readable name, separate from the kind identifier given to the constructor.
        return "Planview PPM Pro";
    }
}
