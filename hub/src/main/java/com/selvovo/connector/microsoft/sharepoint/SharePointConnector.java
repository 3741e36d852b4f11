/*
 * Wires the SharePoint connector into the artifact framework by mapping each framework operation
 * slot to a SharePoint class, grouped by scope: connector-level capabilities and schemas,
 * repository validation and metadata, artifact service operations, and migration. Each bind method
 * only registers classes; no SharePoint code runs here. Artifact service bindings are split into
 * private helpers by concern (CRUD, schema, search, web links, persons, attachments), all called
 * from one override. Configurators, the list-field options for the deployment type, the display
 * label and the single Azure Active Directory authenticator are supplied through further
 * overrides.
 */
package com.selvovo.connector.microsoft.sharepoint;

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
import com.selvovo.connector.microsoft.authentication.SharePointAuthenticationOperation;
import com.selvovo.connector.microsoft.authentication.SharePointListDeploymentTypeOptionsOperation;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;
import com.selvovo.connector.microsoft.authentication.SharePointValidateRepositoryOperation;
import com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticator;
import com.selvovo.connector.microsoft.sharepoint.convert.values.SharePointValueConversionConfigurator;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointCreateArtifactOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointCreateAttachmentOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointDeleteArtifactOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointDeleteAttachmentOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointRetrieveArtifactOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointRetrieveAttachmentOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointRetrievePersonOperation;
import com.selvovo.connector.microsoft.sharepoint.crud.SharePointUpdateArtifactOperation;
import com.selvovo.connector.microsoft.sharepoint.migration.SharepointMigrateArtifactRepositoryOperation;
import com.selvovo.connector.microsoft.sharepoint.options.SharePointListOptionsBinderOperation;
import com.selvovo.connector.microsoft.sharepoint.repository.SharePointRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.microsoft.sharepoint.rest.SharePointRestClientConfigurator;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointArtifactCreationSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointArtifactHandleSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointArtifactSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointAttachmentCreationSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointAttachmentSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointPersonHandleSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointPersonSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointSchemaScope;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointWebLinkCreationSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointWebLinkSchema;
import com.selvovo.connector.microsoft.sharepoint.search.SharePointListPersonOperation;
import com.selvovo.connector.microsoft.sharepoint.search.SharePointListSearchTypesOperation;
import com.selvovo.connector.microsoft.sharepoint.search.SharePointSearchArtifactOperationBinderOperation;

import java.util.Set;

public class SharePointConnector extends AbstractArtifactConnector {

    /**
     * Connector kind passed to the base constructor; it reuses the package name as its identifier.
     */
    private static final String KIND = "com.selvovo.connector.microsoft.sharepoint";

    public SharePointConnector() {
        super(KIND);
    }

    /**
     * Connector-wide bindings: the capabilities class, the repository settings schema (location,
     * credentials, deployment type, proxy, throttling, NTLM switch) and the schema of artifact
     * handles.
     */
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        binder.bindConnectorCapabilitiesTo(SharePointArtifactConnectorCapabilities.class);
        binder.bindRepositorySchemaTo(SharePointRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(SharePointArtifactHandleSchema.class);
    }

    /**
     * Validation is bound here, apart from the authentication bound in the artifact service, which
     * is what the capabilities class's distinct-authentication flag reports.
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        binder.bindValidationTo(SharePointValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(SharePointRetrieveRepositoryMetadataOperation.class);
    }

    /**
     * Binds the service-level capabilities, authentication, repository state and list options
     * directly, then registers each related group through a private helper.
     */
    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactServiceCapabilitiesTo(SharePointArtifactServiceCapabilities.class);
        binder.bindAuthenticationTo(SharePointAuthenticationOperation.class);
        binder.bindRepositoryStateRetrievalTo(SharePointRepositoryStateOperation.class);
        // These list-field options are separate from the deployment-type options bound per
        // repository field further down.
        binder.bindListFieldOptionsTo(SharePointListOptionsBinderOperation.class);

        // Each helper below fills one group of slots on the same binder.
        bindCrudOperations(binder);
        bindArtifactSchemaOperations(binder);
        bindSearchOperations(binder);
        bindWeblinkOperations(binder);
        bindPersonOperations(binder);
        bindAttachmentOperations(binder);
    }

    /**
     * Create, retrieve, update and delete for artifacts, one class per operation.
     */
    private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactCreationTo(SharePointCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(SharePointRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(SharePointUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(SharePointDeleteArtifactOperation.class);
    }

    /**
     * Schema scope, the schema for creating artifacts and the retrievable artifact schema.
     */
    private void bindArtifactSchemaOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactSchemaScopeTo(SharePointSchemaScope.class);
        binder.bindCreationSchemaTo(SharePointArtifactCreationSchema.class);
        binder.bindArtifactSchemaRetrievalTo(SharePointArtifactSchema.class);
    }

    /**
     * Listing the available search types and running artifact searches; the person fields accepted
     * in searches come from the connector capabilities class.
     */
    private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
        binder.bindListSearchTypesTo(SharePointListSearchTypesOperation.class);
        binder.bindSearchArtifactTo(SharePointSearchArtifactOperationBinderOperation.class);
    }

    /**
     * Schemas only for web links; no web link create or retrieve operation is bound here.
     */
    private void bindWeblinkOperations(ArtifactServiceOperationBinder binder) {
        binder.bindWebLinkCreationSchemaTo(SharePointWebLinkCreationSchema.class);
        binder.bindWebLinkSchemaTo(SharePointWebLinkSchema.class);
    }

    /**
     * Person handle schema, person schema, single-person retrieval and person listing.
     */
    private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
        binder.bindPersonHandleSchemaTo(SharePointPersonHandleSchema.class);
        binder.bindPersonSchemaTo(SharePointPersonSchema.class);
        binder.bindPersonRetrievalTo(SharePointRetrievePersonOperation.class);
        binder.bindListPersonsTo(SharePointListPersonOperation.class);
    }

    /**
     * Attachments get schemas plus create, retrieve and delete; unlike artifacts, no update
     * operation is bound.
     */
    private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
        binder.bindAttachmentSchemaTo(SharePointAttachmentSchema.class);
        binder.bindAttachmentCreationSchemaTo(SharePointAttachmentCreationSchema.class);
        binder.bindAttachmentCreationTo(SharePointCreateAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(SharePointRetrieveAttachmentOperation.class);
        binder.bindAttachmentDeletionTo(SharePointDeleteAttachmentOperation.class);
    }

    /**
     * Migration of a whole artifact repository is the only migration operation bound.
     */
    @Override
    public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
        binder.bindMigrateArtifactRepositoryTo(SharepointMigrateArtifactRepositoryOperation.class);
    }

    /**
     * Configurator classes for the REST client and for value conversion, returned as an immutable
     * set.
     */
    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        return ImmutableSet.of(SharePointRestClientConfigurator.class, SharePointValueConversionConfigurator.class);
    }

    /**
     * Attaches the deployment-type options operation to the DEPLOYMENT_TYPE repository field, so
     * the choices offered for that field come from that operation.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(SharePointListDeploymentTypeOptionsOperation.class,
                SharePointRepositorySchema.DEPLOYMENT_TYPE);
    }

    /**
     * Display name shown for this connector.
     */
    @Override
    public String getLabel() {
        return "Microsoft SharePoint";
    }

    /**
     * Azure Active Directory is the only authenticator class offered.
     */
    @Override
    public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
        return ImmutableSet.of(AzureActiveDirectoryAuthenticator.class);
    }
}
