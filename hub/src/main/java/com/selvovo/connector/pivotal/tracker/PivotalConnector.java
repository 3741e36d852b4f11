/*
 * Entry point of the Pivotal Tracker connector: it registers under a fixed kind string and names,
 * through three binder callbacks, the class behind each operation and schema. Connector-level
 * bindings cover capabilities, repository schema and handle schema, and repository-level bindings
 * cover validation. Artifact-service bindings cover capabilities, authentication, field options,
 * search, artifact create/retrieve/update/delete, person retrieval and listing, search types,
 * attachment create/retrieve/delete, and schemas for artifacts, persons, comments, web links and
 * attachments. Four configurators set up the REST client, value conversions, concurrency guarding
 * and URL variable resolution.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.pivotal.tracker.crud.PivotalCreateArtifactOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalCreateAttachmentOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalDeleteArtifactOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalDeleteAttachmentOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalRetrieveArtifactOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalRetrieveAttachmentOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalRetrievePersonOperation;
import com.selvovo.connector.pivotal.tracker.crud.PivotalUpdateArtifactOperation;
import com.selvovo.connector.pivotal.tracker.options.PivotalListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.pivotal.tracker.rest.PivotalRestClientConfigurator;
import com.selvovo.connector.pivotal.tracker.schema.PivotalArtifactCreationSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalArtifactSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalArtifactSchemaScope;
import com.selvovo.connector.pivotal.tracker.schema.PivotalAttachmentCreationSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalAttachmentSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalCommentCreationSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalCommentSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalGoogleLinkSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalPersonSchema;
import com.selvovo.connector.pivotal.tracker.search.PivotalListPersonsOperation;
import com.selvovo.connector.pivotal.tracker.search.PivotalListSearchTypesOperation;
import com.selvovo.connector.pivotal.tracker.search.PivotalSearchArtifactOperationBinderOperation;

import java.util.Set;

public class PivotalConnector extends AbstractArtifactConnector {
    /**
     * The kind string handed to the superclass constructor, written out as this package's name.
     */
    private static final String KIND = "com.selvovo.connector.pivotal.tracker";

    public PivotalConnector() {
        super(KIND);
    }

    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        binder.bindConnectorCapabilitiesTo(PivotalArtifactConnectorCapabilities.class);
        binder.bindRepositorySchemaTo(PivotalRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(PivotalArtifactHandleSchema.class);
    }

    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        binder.bindValidationTo(PivotalValidateRepositoryOperation.class);
    }

    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactServiceCapabilitiesTo(PivotalArtifactServiceCapabilities.class);
        binder.bindAuthenticationTo(PivotalAuthenticationOperation.class);
        binder.bindArtifactSchemaScopeTo(PivotalArtifactSchemaScope.class);
        binder.bindListFieldOptionsTo(PivotalListFieldOptionsOperationBinderOperation.class);
        binder.bindArtifactCreationTo(PivotalCreateArtifactOperation.class);
        binder.bindCreationSchemaTo(PivotalArtifactCreationSchema.class);

        binder.bindArtifactRetrievalTo(PivotalRetrieveArtifactOperation.class);
        binder.bindArtifactSchemaRetrievalTo(PivotalArtifactSchema.class);
        binder.bindArtifactUpdateTo(PivotalUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(PivotalDeleteArtifactOperation.class);

        binder.bindSearchArtifactTo(PivotalSearchArtifactOperationBinderOperation.class);

        binder.bindPersonSchemaTo(PivotalPersonSchema.class);
        binder.bindPersonRetrievalTo(PivotalRetrievePersonOperation.class);
        binder.bindListPersonsTo(PivotalListPersonsOperation.class);

        binder.bindListSearchTypesTo(PivotalListSearchTypesOperation.class);

        binder.bindCommentSchemaTo(PivotalCommentSchema.class);
        binder.bindCommentCreationSchemaTo(PivotalCommentCreationSchema.class);

        binder.bindWebLinkSchemaTo(PivotalGoogleLinkSchema.class);

        binder.bindAttachmentSchemaTo(PivotalAttachmentSchema.class);
        binder.bindAttachmentCreationSchemaTo(PivotalAttachmentCreationSchema.class);
        binder.bindAttachmentCreationTo(PivotalCreateAttachmentOperation.class);
        binder.bindAttachmentDeletionTo(PivotalDeleteAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(PivotalRetrieveAttachmentOperation.class);
    }

    @Override
    public String getLabel() {
        return "Pivotal Tracker";
    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        return ImmutableSet.<Class<? extends Configurator<?>>> of(PivotalRestClientConfigurator.class,
                PivotalValueConversionConfigurator.class, PivotalConcurrencyConfigurator.class,
                PivotalUrlVariableResolverConfiguration.class);
    }

}
