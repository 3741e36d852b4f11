/*
 * Plugs a RequisitePro connector into the artifact SPI by passing implementation classes to three
 * binders. The first covers connector-level operations: capabilities, repository schema and handle
 * schema. The second covers repository operations (validation), and the third covers artifact
 * operations: schema, field options, create, retrieve, update, delete and search. The class holds
 * no state of its own; its identity comes from the KIND string given to the superclass, and its
 * setup comes from the three configurator classes it lists.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.ibm.requisitepro.crud.RequisiteProCreateArtifactOperation;
import com.selvovo.connector.ibm.requisitepro.crud.RequisiteProDeleteArtifactOperation;
import com.selvovo.connector.ibm.requisitepro.crud.RequisiteProRetrieveArtifactOperation;
import com.selvovo.connector.ibm.requisitepro.crud.RequisiteProUpdateArtifactOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactCreationSchemaOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactHandleSchemaOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaScopeOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProListArtifactSearchTypesOperation;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProSearchArtifactOperationBinderOperation;

import java.util.Set;

@SuppressWarnings("restriction")
public class RequisiteProConnector extends AbstractArtifactConnector {

    /**
     * Kind identifier handed to AbstractArtifactConnector; it is the package name written as a
     * string literal, so renaming the package does not change it.
     */
    private static final String KIND = "com.selvovo.connector.ibm.requisitepro";

    public RequisiteProConnector() {
        super(KIND);
    }

    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // ConnectorCapabilities
        binder.bindConnectorCapabilitiesTo(RequisiteProArtifactConnectorCapabilities.class);

        // RepositoryConnectionSchema
        binder.bindRepositorySchemaTo(RequisiteProRepositorySchema.class);
        // The handle schema is bound here with the connector-level operations, not in
        // bindArtifactServiceOperations with the other schema operations.
        binder.bindArtifactHandleSchemaTo(RequisiteProDefineArtifactHandleSchemaOperation.class);
    }

    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Validation is the only repository-level operation this connector binds.
        binder.bindValidationTo(RequisiteProValidateRepositoryOperation.class);
    }

    /**
     * Binds every artifact-level operation this connector supports; each binding names a class,
     * not an instance.
     */
    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        // ArtifactServiceCapabilities
        binder.bindArtifactServiceCapabilitiesTo(RequisiteProArtifactServiceCapabilities.class);

        // ArtifactSchemaRetrieval
        binder.bindArtifactSchemaScopeTo(RequisiteProDefineArtifactSchemaScopeOperation.class);
        // Scope and schema retrieval are bound as a pair; the creation schema below is bound
        // separately from this general artifact schema.
        binder.bindArtifactSchemaRetrievalTo(RequisiteProDefineArtifactSchemaOperation.class);

        // ListFieldOptions
        binder.bindListFieldOptionsTo(RequisiteProListArtifactFieldOptionsOperationBinderOperation.class);

        // CreateArtifact
        binder.bindCreationSchemaTo(RequisiteProDefineArtifactCreationSchemaOperation.class);
        binder.bindArtifactCreationTo(RequisiteProCreateArtifactOperation.class);

        // Artifact Retrieval
        binder.bindArtifactRetrievalTo(RequisiteProRetrieveArtifactOperation.class);

        // Artifact Deletion
        binder.bindArtifactDeletionTo(RequisiteProDeleteArtifactOperation.class);

        // Artifact Update
        binder.bindArtifactUpdateTo(RequisiteProUpdateArtifactOperation.class);

        // ListSearchTypes
        binder.bindListSearchTypesTo(RequisiteProListArtifactSearchTypesOperation.class);

        // Search
        binder.bindSearchArtifactTo(RequisiteProSearchArtifactOperationBinderOperation.class);

    }

    @Override
    public String getLabel() {
        // Human-readable label, distinct from the KIND identifier passed to the constructor.
        return "IBM Rational RequisitePro";
    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // The explicit type argument makes the set's element type match the declared return type;
        // the Guava ImmutableSet rejects any later attempt to add or remove a configurator.
        return ImmutableSet.<Class<? extends Configurator<?>>> of(RequisiteProRestClientConfigurator.class,
                RequisiteProValueConversionConfigurator.class, RequisiteProConcurrencyConfigurator.class);
    }
}
