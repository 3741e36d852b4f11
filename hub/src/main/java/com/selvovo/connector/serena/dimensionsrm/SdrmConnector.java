/*
 * Registers the connector with the artifact framework under a fixed kind string, binding each
 * connector, repository service and artifact service operation to a class. The framework calls the
 * three bind methods with their binders, plus the field-options hook and the configurator lookup.
 * Classes are passed rather than instances. Person operations are grouped in a helper called from
 * the artifact service binding. The two configurators set up the SOAP client and value conversion.
 */
package com.selvovo.connector.serena.dimensionsrm;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.serena.dimensionsrm.containers.SdrmListContainerOperationBinderOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.ListTimeZoneOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmAuthenticationOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmCreateArtifactOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmDeleteArtifactOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmListPersonOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmRetrieveArtifactOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmUpdateArtifactOperation;
import com.selvovo.connector.serena.dimensionsrm.crud.SdrmValidateRepositoryOperation;
import com.selvovo.connector.serena.dimensionsrm.options.SdrmListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmArtifactCreationSchema;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmArtifactHandleSchema;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmArtifactSchema;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmArtifactSchemaScope;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmPersonHandleSchema;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmPersonSchema;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmRepositorySchema;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmListSearchTypesOperation;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmPersonScopeSchema;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmSearchArtifactOperationBinderOperation;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapClientConfigurator;

import java.util.Set;

public class SdrmConnector extends AbstractArtifactConnector {

    /**
     * The kind handed to the superclass constructor; it is a literal that happens to equal the
     * package name, so moving the package leaves it unchanged.
     */
    private static final String KIND = "com.selvovo.connector.serena.dimensionsrm";

    public SdrmConnector() {
        super(KIND);
    }

    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // Connector-level bindings: the schema for repository settings, the capabilities from
        // SdrmArtifactConnectorCapabilities, and the schema of artifact handles.
        binder.bindRepositorySchemaTo(SdrmRepositorySchema.class);
        binder.bindConnectorCapabilitiesTo(SdrmArtifactConnectorCapabilities.class);
        binder.bindArtifactHandleSchemaTo(SdrmArtifactHandleSchema.class);
    }

    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Metadata retrieval goes to SdrmRetrieveRepositoryMetadataOperation, which builds an
        // additional-metadata string from system info queried over SOAP.
        binder.bindValidationTo(SdrmValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(SdrmRetrieveRepositoryMetadataOperation.class);
    }

    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        // Capability, authentication and schema bindings come first, then create, retrieve,
        // update, delete, field options, schema retrieval, search, search types and containers.
        binder.bindArtifactServiceCapabilitiesTo(SdrmArtifactServiceCapabilities.class);
        binder.bindAuthenticationTo(SdrmAuthenticationOperation.class);
        binder.bindCreationSchemaTo(SdrmArtifactCreationSchema.class);
        binder.bindArtifactSchemaScopeTo(SdrmArtifactSchemaScope.class);

        binder.bindArtifactCreationTo(SdrmCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(SdrmRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(SdrmUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(SdrmDeleteArtifactOperation.class);
        binder.bindListFieldOptionsTo(SdrmListFieldOptionsOperationBinderOperation.class);
        binder.bindArtifactSchemaRetrievalTo(SdrmArtifactSchema.class);
        binder.bindSearchArtifactTo(SdrmSearchArtifactOperationBinderOperation.class);
        binder.bindListSearchTypesTo(SdrmListSearchTypesOperation.class);
        binder.bindListContainersTo(SdrmListContainerOperationBinderOperation.class);

        // Person bindings go on the same binder, so they belong to the artifact service like the
        // operations above.
        bindPersonOperations(binder);

    }

    /**
     * Binds the person search scope schema, the person and person handle schemas, and person
     * listing; SdrmArtifactConnectorCapabilities names which SdrmPersonSchema fields are
     * searchable.
     */
    private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
        binder.bindPersonSearchScopeSchemaTo(SdrmPersonScopeSchema.class);
        binder.bindPersonSchemaTo(SdrmPersonSchema.class);
        binder.bindPersonHandleSchemaTo(SdrmPersonHandleSchema.class);
        binder.bindListPersonsTo(SdrmListPersonOperation.class);
    }

    /**
     * Only the repository time zone field gets an option list; the chosen value's id (the time
     * zone id) is later read by the time zone helper.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository, ListFieldOptionsOperationBinder binder) {
        // The repository argument is not used here; the binding depends only on the TIME_ZONE
        // field.
        binder.bind(ListTimeZoneOperation.class, SdrmRepositorySchema.TIME_ZONE);

    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // SdrmValueConversionConfigurator registers the connector's value converters and null
        // value strategy.
        return ImmutableSet.of(SdrmSoapClientConfigurator.class, SdrmValueConversionConfigurator.class);
    }

    @Override
    public String getLabel() {
        // Human-readable label, separate from the kind string used for identification.
        return "Micro Focus Dimensions RM";
    }

}
