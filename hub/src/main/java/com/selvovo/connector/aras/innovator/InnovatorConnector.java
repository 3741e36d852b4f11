/*
 * Wires this connector into the artifact framework by handing each operation, schema and
 * capability class to a binder for its slot, rather than creating instances itself. The framework
 * calls three binding hooks: one for connector-wide schemas and capabilities, one for repository
 * validation and metadata, and one for artifact-service work. This class splits the
 * artifact-service hook into schema, CRUD, search and attachment helpers that all take the same
 * binder. A fixed set of configurators, covering REST and SOAP client setup and value conversion,
 * plus a display label, complete the registration.
 */
package com.selvovo.connector.aras.innovator;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.aras.innovator.attachment.InnovatorAttachmentCreationSchema;
import com.selvovo.connector.aras.innovator.attachment.InnovatorAttachmentSchema;
import com.selvovo.connector.aras.innovator.attachment.InnovatorCreateAttachmentOperation;
import com.selvovo.connector.aras.innovator.attachment.InnovatorDeleteAttachmentOperation;
import com.selvovo.connector.aras.innovator.attachment.InnovatorRetrieveAttachmentOperation;
import com.selvovo.connector.aras.innovator.convert.InnovatorValueConversionConfiguration;
import com.selvovo.connector.aras.innovator.crud.InnovatorCreateArtifactOperation;
import com.selvovo.connector.aras.innovator.crud.InnovatorDeleteArtifactOperation;
import com.selvovo.connector.aras.innovator.crud.InnovatorPerformTransitionOperation;
import com.selvovo.connector.aras.innovator.crud.InnovatorRetrieveArtifactOperation;
import com.selvovo.connector.aras.innovator.crud.InnovatorRetrieveArtifactWorkflowOperation;
import com.selvovo.connector.aras.innovator.crud.InnovatorRetrievePersonOperation;
import com.selvovo.connector.aras.innovator.crud.InnovatorUpdateArtifactOperation;
import com.selvovo.connector.aras.innovator.options.InnovatorListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.aras.innovator.repository.InnovatorRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.aras.innovator.repository.InnovatorRetrieveRepositoryStateOperation;
import com.selvovo.connector.aras.innovator.repository.InnovatorValidateRepositoryOperation;
import com.selvovo.connector.aras.innovator.rest.InnovatorRestClientConfigurator;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactCreationSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchemaScope;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonSchema;
import com.selvovo.connector.aras.innovator.search.InnovatorListSearchTypesOperation;
import com.selvovo.connector.aras.innovator.search.InnovatorSearchOperationBinderOperation;
import com.selvovo.connector.aras.innovator.search.InnovatorSearchPersonOperation;
import com.selvovo.connector.aras.innovator.soap.InnovatorSoapClientConfigurator;

import java.util.Set;

public class InnovatorConnector extends AbstractArtifactConnector {

    /**
     * Connector kind handed to the base constructor as this connector's identifier.
     */
    private static final String KIND = "com.selvovo.connector.aras.innovator";

    public InnovatorConnector() {
        super(KIND);
    }

    /**
     * Connector-level bindings: repository schema, artifact handle schema and the capability class
     * that limits which person fields can be searched.
     */
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        binder.bindRepositorySchemaTo(InnovatorRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(InnovatorArtifactHandleSchema.class);
        binder.bindConnectorCapabilitiesTo(InnovatorArtifactConnectorCapabilities.class);
    }

    /**
     * Repository-level bindings: one class validates repository settings, another retrieves
     * repository metadata.
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        binder.bindValidationTo(InnovatorValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(InnovatorRetrieveRepositoryMetadataOperation.class);
    }

    /**
     * Artifact-service bindings: person handling, capabilities, field options, repository state,
     * workflow retrieval and transitions are bound here directly, and the rest through the four
     * helpers below, each receiving the same binder.
     */
    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {

        binder.bindPersonSchemaTo(InnovatorPersonSchema.class);
        binder.bindPersonHandleSchemaTo(InnovatorPersonHandleSchema.class);
        binder.bindPersonRetrievalTo(InnovatorRetrievePersonOperation.class);
        binder.bindPersonSearchTo(InnovatorSearchPersonOperation.class);
        // Binds the capability class whose create and update answers depend on the artifact type
        // found in the schema scope.
        binder.bindArtifactServiceCapabilitiesTo(InnovatorArtifactServiceCapabilities.class);
        binder.bindListFieldOptionsTo(InnovatorListFieldOptionsOperationBinderOperation.class);
        binder.bindRepositoryStateRetrievalTo(InnovatorRetrieveRepositoryStateOperation.class);
        binder.bindArtifactWorkflowRetrievalTo(InnovatorRetrieveArtifactWorkflowOperation.class);
        binder.bindPerformTransitionTo(InnovatorPerformTransitionOperation.class);

        bindSchemaOperations(binder);
        bindCrudOperations(binder);
        bindSearchOperations(binder);
        bindAttachmentOperations(binder);
    }

    /**
     * Scope, creation schema and retrieval schema for artifacts are bound together.
     */
    private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactSchemaScopeTo(InnovatorArtifactSchemaScope.class);
        binder.bindCreationSchemaTo(InnovatorArtifactCreationSchema.class);
        binder.bindArtifactSchemaRetrievalTo(InnovatorArtifactSchema.class);
    }

    /**
     * Create, retrieve, update and delete each get their own operation class.
     */
    private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactCreationTo(InnovatorCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(InnovatorRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(InnovatorUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(InnovatorDeleteArtifactOperation.class);
    }

    /**
     * Listing of search types and the artifact search itself; person search is bound separately
     * above.
     */
    private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
        binder.bindListSearchTypesTo(InnovatorListSearchTypesOperation.class);
        binder.bindSearchArtifactTo(InnovatorSearchOperationBinderOperation.class);
    }

    /**
     * Attachments get both a creation schema and a read schema besides the create, retrieve and
     * delete operations.
     */
    private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
        binder.bindAttachmentCreationSchemaTo(InnovatorAttachmentCreationSchema.class);
        binder.bindAttachmentSchemaTo(InnovatorAttachmentSchema.class);
        binder.bindAttachmentCreationTo(InnovatorCreateAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(InnovatorRetrieveAttachmentOperation.class);
        binder.bindAttachmentDeletionTo(InnovatorDeleteAttachmentOperation.class);
    }

    /**
     * Configurator classes for this connector, covering REST client, value conversion and SOAP
     * client setup, returned as an immutable set.
     */
    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        return ImmutableSet.of(InnovatorRestClientConfigurator.class, InnovatorValueConversionConfiguration.class,
                InnovatorSoapClientConfigurator.class);
    }

    /**
     * Human-readable name for this connector, separate from KIND.
     */
    @Override
    public String getLabel() {
        return "Aras Innovator";
    }

}
