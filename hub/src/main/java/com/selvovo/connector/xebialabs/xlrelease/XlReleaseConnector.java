/*
 * Registers the connector's implementation classes with the framework, passing classes rather than
 * instances. The constructor hands a fixed kind identifier to the superclass. Three bind methods
 * fill the framework's operation slots: connector-level schemas and capabilities, repository
 * validation and metadata, and the artifact service's schema, CRUD, search, workflow, transition
 * and repository-state operations. getConfiguratorClasses adds configurators for the REST client,
 * URL variable resolution and value conversion, and getLabel returns a fixed display name.
 */
package com.selvovo.connector.xebialabs.xlrelease;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.xebialabs.xlrelease.convert.XlReleaseValueConversionConfiguration;
import com.selvovo.connector.xebialabs.xlrelease.crud.XlReleaseCreateArtifactOperation;
import com.selvovo.connector.xebialabs.xlrelease.crud.XlReleaseDeleteArtifactOperation;
import com.selvovo.connector.xebialabs.xlrelease.crud.XlReleaseRetrieveArtifactOperation;
import com.selvovo.connector.xebialabs.xlrelease.crud.XlReleaseUpdateArtifactOperation;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListOptionsBinder;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseRetrieveRepositoryStateOperation;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseValidateRepositoryOperation;
import com.selvovo.connector.xebialabs.xlrelease.rest.XlReleaseRestClientConfigurator;
import com.selvovo.connector.xebialabs.xlrelease.rest.XlReleaseUrlVariableResolverConfiguration;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactCreationSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactHandleSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchemaScope;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseListSearchTypesOperation;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseSearchArtifactOperationBinder;
import com.selvovo.connector.xebialabs.xlrelease.transition.XlReleasePerformTransitionOperation;
import com.selvovo.connector.xebialabs.xlrelease.transition.XlReleaseRetrieveArtifactWorkflowOperation;

import java.util.Set;

public class XlReleaseConnector extends AbstractArtifactConnector {

    /**
     * Kind identifier passed to the superclass constructor; its text is the same as this package's
     * name.
     */
    private static final String KIND = "com.selvovo.connector.xebialabs.xlrelease";

    public XlReleaseConnector() {
        super(KIND);
    }

    /**
     * Connector-level bindings: the repository connection fields, the artifact handle schema, and
     * capabilities that report no artifact profiles but separate authentication and validation.
     */
    @Override
    public void bindConnectorOperations(
            ArtifactConnectorOperationBinder binder) {
        binder.bindRepositorySchemaTo(XlReleaseRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(XlReleaseArtifactHandleSchema.class);
        binder.bindConnectorCapabilitiesTo(XlReleaseConnectorCapabilities.class);
    }

    /**
     * Only validation and metadata are bound here; repository state retrieval goes through the
     * artifact service binder instead.
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        binder.bindValidationTo(XlReleaseValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(XlReleaseRetrieveRepositoryMetadataOperation.class);
    }

    @Override
    public void bindArtifactServiceOperations(
            ArtifactServiceOperationBinder binder) {
        // The bound capabilities class answers false for modification-order search results,
        // whatever the schema scope and search type.
        binder.bindArtifactServiceCapabilitiesTo(XlReleaseArtifactServiceCapabilities.class);

        // The helpers only group related bindings for readability; each one writes to the same
        // binder it is given.
        bindSchemaRelatedOperations(binder);
        bindCrudOperations(binder);
        bindSearchOperations(binder);

        // Workflow retrieval and transitions are bound as a pair, so artifacts can both show their
        // workflow and move through it.
        binder.bindArtifactWorkflowRetrievalTo(XlReleaseRetrieveArtifactWorkflowOperation.class);
        binder.bindPerformTransitionTo(XlReleasePerformTransitionOperation.class);
        binder.bindRepositoryStateRetrievalTo(XlReleaseRetrieveRepositoryStateOperation.class);
    }

    /**
     * Schema scope, creation schema, full artifact schema and the option lists for list-valued
     * fields.
     */
    private void bindSchemaRelatedOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactSchemaScopeTo(XlReleaseArtifactSchemaScope.class);
        binder.bindCreationSchemaTo(XlReleaseArtifactCreationSchema.class);
        binder.bindArtifactSchemaRetrievalTo(XlReleaseArtifactSchema.class);
        binder.bindListFieldOptionsTo(XlReleaseListOptionsBinder.class);
    }

    /**
     * One class per create, retrieve, update and delete operation.
     */
    private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactCreationTo(XlReleaseCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(XlReleaseRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(XlReleaseUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(XlReleaseDeleteArtifactOperation.class);
    }

    /**
     * The search types listing is bound alongside a binder class that supplies the search
     * operations themselves.
     */
    private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
        binder.bindListSearchTypesTo(XlReleaseListSearchTypesOperation.class);
        binder.bindSearchArtifactTo(XlReleaseSearchArtifactOperationBinder.class);
    }

    /**
     * Returns an immutable set of three configurator classes; the value conversion one registers
     * the location and date converters and the null-value strategy from the convert package.
     */
    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        return ImmutableSet.of(XlReleaseRestClientConfigurator.class, XlReleaseUrlVariableResolverConfiguration.class, XlReleaseValueConversionConfiguration.class);
    }

    /**
     * The label is a constant and does not depend on the connected repository.
     */
    @Override
    public String getLabel() {
        return "Digital.ai Release";
    }

}
