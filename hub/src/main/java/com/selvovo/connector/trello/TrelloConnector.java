/*
 * Registers the Trello connector with the framework under a fixed kind, mapping each operation
 * slot to the Trello class that implements it. Three bind methods receive the connector,
 * repository and artifact service binders. The artifact service binding uses private helpers to
 * keep the CRUD, attachment and person bindings together. The connector also supplies the REST
 * client and value conversion configurators. Token authentication is its only authenticator and
 * also its default.
 */
package com.selvovo.connector.trello;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.trello.authentication.TrelloTokenAuthenticator;
import com.selvovo.connector.trello.convert.TrelloValueConversionConfigurator;
import com.selvovo.connector.trello.crud.TrelloCreateArtifactOperation;
import com.selvovo.connector.trello.crud.TrelloCreateAttachmentOperation;
import com.selvovo.connector.trello.crud.TrelloDeleteArtifactOperation;
import com.selvovo.connector.trello.crud.TrelloDeleteAttachmentOperation;
import com.selvovo.connector.trello.crud.TrelloRetrieveArtifactOperation;
import com.selvovo.connector.trello.crud.TrelloRetrieveAttachmentOperation;
import com.selvovo.connector.trello.crud.TrelloUpdateArtifactOperation;
import com.selvovo.connector.trello.options.TrelloListFieldOptionsBinder;
import com.selvovo.connector.trello.repository.TrelloValidateRepositoryOperation;
import com.selvovo.connector.trello.rest.TrelloRestClientConfigurator;
import com.selvovo.connector.trello.schema.TrelloArtifactCreationSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactHandleSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactLinkSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactSchemaScope;
import com.selvovo.connector.trello.schema.TrelloAttachmentCreationSchema;
import com.selvovo.connector.trello.schema.TrelloAttachmentSchema;
import com.selvovo.connector.trello.schema.TrelloCommentCreationSchema;
import com.selvovo.connector.trello.schema.TrelloCommentSchema;
import com.selvovo.connector.trello.schema.TrelloPersonHandleSchema;
import com.selvovo.connector.trello.schema.TrelloPersonSchema;
import com.selvovo.connector.trello.schema.TrelloWebLinkCreationSchema;
import com.selvovo.connector.trello.schema.TrelloWebLinkSchema;
import com.selvovo.connector.trello.search.TrelloListPersonsOperation;
import com.selvovo.connector.trello.search.TrelloListSearchTypesOperation;
import com.selvovo.connector.trello.search.TrelloSearchArtifactOperationBinder;

import java.util.Collections;
import java.util.Set;

/**
 * Trello Connector.
 */
public class TrelloConnector extends AbstractArtifactConnector {

    /**
     * Kind identifier handed to the superclass constructor; it is separate from the display label
     * returned by getLabel.
     */
    private static final String KIND = "com.selvovo.connector.trello";

    /**
     * Takes no arguments because the kind is fixed by KIND.
     */
    public TrelloConnector() {
        super(KIND);
    }

    /**
     * Binds connector-wide pieces: the capabilities, the repository settings schema and the
     * artifact handle schema.
     */
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        binder.bindConnectorCapabilitiesTo(TrelloArtifactConnectorCapabilities.class);
        binder.bindRepositorySchemaTo(TrelloRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(TrelloArtifactHandleSchema.class);
    }

    /**
     * Validation is the only repository service operation bound.
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        binder.bindValidationTo(TrelloValidateRepositoryOperation.class);
    }

    /**
     * Binds every per-artifact operation, from schemas through CRUD, search, comments, links,
     * attachments and persons.
     */
    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactServiceCapabilitiesTo(TrelloArtifactServiceCapabilities.class);

        // Schema scope, creation schema, retrieval schema and field options together describe the
        // artifact fields.
        binder.bindArtifactSchemaScopeTo(TrelloArtifactSchemaScope.class);
        binder.bindCreationSchemaTo(TrelloArtifactCreationSchema.class);
        binder.bindArtifactSchemaRetrievalTo(TrelloArtifactSchema.class);
        binder.bindListFieldOptionsTo(TrelloListFieldOptionsBinder.class);

        bindCrudOperations(binder);

        // Search support consists of listing search types plus an artifact search binder.
        binder.bindListSearchTypesTo(TrelloListSearchTypesOperation.class);
        binder.bindSearchArtifactTo(TrelloSearchArtifactOperationBinder.class);

        // Comments get both a creation schema and a read schema, and web links below follow the
        // same pattern.
        binder.bindCommentCreationSchemaTo(TrelloCommentCreationSchema.class);
        binder.bindCommentSchemaTo(TrelloCommentSchema.class);

        binder.bindWebLinkCreationSchemaTo(TrelloWebLinkCreationSchema.class);
        binder.bindWebLinkSchemaTo(TrelloWebLinkSchema.class);

        // Artifact links get only a read schema; no creation schema is bound for them here.
        binder.bindArtifactLinkSchemaTo(TrelloArtifactLinkSchema.class);

        bindAttachmentOperations(binder);

        bindPersonOperations(binder);
    }

    /**
     * Create, retrieve, update and delete each map to one Trello operation class.
     */
    private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactCreationTo(TrelloCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(TrelloRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(TrelloUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(TrelloDeleteArtifactOperation.class);
    }

    /**
     * Attachments get both schemas plus create, retrieve and delete operations, but no update
     * operation.
     */
    private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
        binder.bindAttachmentSchemaTo(TrelloAttachmentSchema.class);
        binder.bindAttachmentCreationSchemaTo(TrelloAttachmentCreationSchema.class);
        binder.bindAttachmentCreationTo(TrelloCreateAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(TrelloRetrieveAttachmentOperation.class);
        binder.bindAttachmentDeletionTo(TrelloDeleteAttachmentOperation.class);
    }

    /**
     * Person support binds a handle schema, a full schema and a listing operation; the searchable
     * person fields come from TrelloArtifactConnectorCapabilities.
     */
    private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
        binder.bindPersonHandleSchemaTo(TrelloPersonHandleSchema.class);
        binder.bindPersonSchemaTo(TrelloPersonSchema.class);
        binder.bindListPersonsTo(TrelloListPersonsOperation.class);
    }

    /**
     * Immutable set of exactly two configurators: one for the REST client and one for value
     * conversion.
     */
    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        return ImmutableSet.of(TrelloRestClientConfigurator.class, TrelloValueConversionConfigurator.class);
    }

    /**
     * A singleton set, so token authentication is the only choice offered.
     */
    @Override
    public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
        return Collections.singleton(TrelloTokenAuthenticator.class);
    }

    /**
     * Matches the sole class returned by getAuthenticatorClasses.
     */
    @Override
    protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
        return TrelloTokenAuthenticator.class;
    }

    /**
     * Human-readable name, distinct from the KIND identifier.
     */
    @Override
    public String getLabel() {
        return "Trello";
    }
}
