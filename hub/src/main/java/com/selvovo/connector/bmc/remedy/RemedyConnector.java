/*
 * Registers the BMC Remedy connector with the artifact framework under one kind identifier and a
 * display label. The framework calls the bind methods to learn which class serves each operation.
 * bindArtifactServiceOperations binds a few service-wide classes itself and hands the rest to
 * private helpers grouped by area. Many slots receive two classes, one for the SOAP stack and one
 * for the REST stack, and the configurators for both client stacks are listed together with a
 * value-conversion configurator. A single-sign-on pre-authenticator is offered only while it
 * reports itself enabled.
 */
package com.selvovo.connector.bmc.remedy;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.bmc.remedy.attachment.RemedyAttachmentCreationSchema;
import com.selvovo.connector.bmc.remedy.attachment.RemedyAttachmentSchema;
import com.selvovo.connector.bmc.remedy.attachment.RemedyCreateAttachmentOperation;
import com.selvovo.connector.bmc.remedy.attachment.RemedyRetrieveAttachmentOperation;
import com.selvovo.connector.bmc.remedy.comment.RemedyStandardCommentCreationSchema;
import com.selvovo.connector.bmc.remedy.comment.RemedyStandardCommentSchema;
import com.selvovo.connector.bmc.remedy.comment.RemedyTaskCommentCreationSchema;
import com.selvovo.connector.bmc.remedy.comment.RemedyTaskCommentSchema;
import com.selvovo.connector.bmc.remedy.crud.RemedyCreateArtifactOperation;
import com.selvovo.connector.bmc.remedy.crud.RemedyListTransitionsOperation;
import com.selvovo.connector.bmc.remedy.crud.RemedyPerformTransitionsOperation;
import com.selvovo.connector.bmc.remedy.crud.RemedyRetrieveArtifactOperation;
import com.selvovo.connector.bmc.remedy.crud.RemedyUpdateArtifactOperation;
import com.selvovo.connector.bmc.remedy.migration.RemedyMigrateRepositoryOperation;
import com.selvovo.connector.bmc.remedy.person.RemedyRetrievePersonOperation;
import com.selvovo.connector.bmc.remedy.person.RemedySearchPersonOperation;
import com.selvovo.connector.bmc.remedy.repository.RemedyAuthenticationOperation;
import com.selvovo.connector.bmc.remedy.repository.RemedyRepositorySchema;
import com.selvovo.connector.bmc.remedy.repository.RemedyRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.bmc.remedy.repository.RemedyValidateRepositoryOperation;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestClientConfigurator;
import com.selvovo.connector.bmc.remedy.rest.attachment.RemedyRestCreateAttachmentOperation;
import com.selvovo.connector.bmc.remedy.rest.attachment.RemedyRestRetrieveAttachmentOperation;
import com.selvovo.connector.bmc.remedy.rest.authentication.RemedySingleSignOnPreAuthenticator;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyValueConversionConfigurator;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestCreateArtifactOperation;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestListTransitionsOperation;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestPerformTransitionOperation;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestRetrieveArtifactOperation;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestRetrieveChangeArtifactOperation;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestRetrieveTaskArtifactOperation;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestUpdateArtifactOperation;
import com.selvovo.connector.bmc.remedy.rest.person.RemedyRestRetrievePersonOperation;
import com.selvovo.connector.bmc.remedy.rest.person.RemedyRestSearchPersonOperation;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRestRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRestValidateRepositoryOperation;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRetrieveRepositoryStateOperation;
import com.selvovo.connector.bmc.remedy.rest.schema.RemedyRestArtifactCreationSchema;
import com.selvovo.connector.bmc.remedy.rest.schema.RemedyRestArtifactSchema;
import com.selvovo.connector.bmc.remedy.rest.search.RemedyRestSearchArtifactBinderOperation;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactCreationSchema;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactHandleSchema;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactSchema;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactSchemaScope;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonHandleSchema;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;
import com.selvovo.connector.bmc.remedy.schema.RemedyRetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.connector.bmc.remedy.schema.options.RemedyListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.bmc.remedy.search.RemedyListArtifactSearchTypesOperation;
import com.selvovo.connector.bmc.remedy.search.RemedySearchArtifactOperationBinderOperation;
import com.selvovo.connector.bmc.remedy.soap.RemedySoapClientConfigurator;

import java.util.Set;

public class RemedyConnector extends AbstractArtifactConnector {

    /**
     * Passed to the base constructor as the connector's kind identifier; its value matches this
     * package's name.
     */
    private static final String KIND = "com.selvovo.connector.bmc.remedy";

    public RemedyConnector() {
        super(KIND);
    }

    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // Binds the connector-level pieces: the capabilities class, which defines the searchable
        // person fields, plus the repository schema and the artifact-handle schema.
        binder.bindConnectorCapabilitiesTo(RemedyArtifactConnectorCapabilities.class);
        binder.bindRepositorySchemaTo(RemedyRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(RemedyArtifactHandleSchema.class);
    }

    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Each of these slots gets one SOAP class and one REST class; nothing in this method
        // selects between them, so that choice is left to the binder.
        binder.bindValidationTo(RemedyValidateRepositoryOperation.class);
        binder.bindValidationTo(RemedyRestValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(RemedyRetrieveRepositoryMetadataOperation.class); // soap version
        binder.bindMetadataRetrievalTo(RemedyRestRetrieveRepositoryMetadataOperation.class); // REST version
    }

    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        // Capabilities, schema-scope state, authentication, repository state and field options
        // cover the whole service rather than one area, so they are bound here rather than in a
        // helper.
        binder.bindArtifactServiceCapabilitiesTo(RemedyArtifactServiceCapabilities.class);
        binder.bindArtifactSchemaScopeStateRetrievalTo(RemedyRetrieveArtifactSchemaScopeStateOperation.class);

        binder.bindAuthenticationTo(RemedyAuthenticationOperation.class);
        // Authentication uses a class from the repository package, while repository state comes
        // from the REST repository package; each of these slots gets a single class.
        binder.bindRepositoryStateRetrievalTo(RemedyRetrieveRepositoryStateOperation.class);
        binder.bindListFieldOptionsTo(RemedyListFieldOptionsOperationBinderOperation.class);

        // Each helper binds one area; together they cover schemas, create/retrieve/update, search,
        // comments, attachments, people and transitions.
        bindSchemaOperations(binder);
        bindCruOperations(binder);
        bindSearchOperations(binder);
        bindCommentOperations(binder);
        bindAttachmentOperations(binder);
        bindPersonOperations(binder);
        bindTransitionOperations(binder);
    }

    /**
     * The schemas for reading and for creating artifacts each exist per transport, while the
     * schema scope is bound once with no transport-specific variant.
     */
    private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactSchemaRetrievalTo(RemedyArtifactSchema.class); // soap version
        binder.bindArtifactSchemaRetrievalTo(RemedyRestArtifactSchema.class); // REST version

        binder.bindCreationSchemaTo(RemedyArtifactCreationSchema.class); // soap version
        binder.bindCreationSchemaTo(RemedyRestArtifactCreationSchema.class); // REST version

        binder.bindArtifactSchemaScopeTo(RemedyArtifactSchemaScope.class);
    }

    private void bindCruOperations(ArtifactServiceOperationBinder binder) {

        // Artifact create/retrieve/update operations with both SOAP and REST implementations
        binder.bindArtifactCreationTo(RemedyCreateArtifactOperation.class);
        binder.bindArtifactCreationTo(RemedyRestCreateArtifactOperation.class);
        // Retrieval has four classes: the SOAP one, a general REST one, and REST variants for
        // Change and Task artifacts. Create and update each have one class per transport.
        binder.bindArtifactRetrievalTo(RemedyRetrieveArtifactOperation.class);
        binder.bindArtifactRetrievalTo(RemedyRestRetrieveArtifactOperation.class);
        binder.bindArtifactRetrievalTo(RemedyRestRetrieveChangeArtifactOperation.class);
        binder.bindArtifactRetrievalTo(RemedyRestRetrieveTaskArtifactOperation.class);
        binder.bindArtifactUpdateTo(RemedyUpdateArtifactOperation.class);
        binder.bindArtifactUpdateTo(RemedyRestUpdateArtifactOperation.class);
    }

    private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
        // Listing search types has only a SOAP class, while searching itself is bound per
        // transport through binder operations.
        binder.bindListSearchTypesTo(RemedyListArtifactSearchTypesOperation.class); // soap version
        binder.bindSearchArtifactTo(RemedySearchArtifactOperationBinderOperation.class); // soap version
        binder.bindSearchArtifactTo(RemedyRestSearchArtifactBinderOperation.class); // REST version
    }

    /**
     * Comment schemas come as a standard pair and a task pair, each with a read schema and a
     * creation schema; no comment retrieval or creation operation is bound here.
     */
    private void bindCommentOperations(ArtifactServiceOperationBinder binder) {
        binder.bindCommentSchemaTo(RemedyStandardCommentSchema.class);
        binder.bindCommentSchemaTo(RemedyTaskCommentSchema.class);

        binder.bindCommentCreationSchemaTo(RemedyStandardCommentCreationSchema.class);
        binder.bindCommentCreationSchemaTo(RemedyTaskCommentCreationSchema.class);
    }

    /**
     * The attachment schemas are single classes, while retrieval and creation each have a SOAP
     * class and a REST class.
     */
    private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
        binder.bindAttachmentSchemaTo(RemedyAttachmentSchema.class);
        binder.bindAttachmentCreationSchemaTo(RemedyAttachmentCreationSchema.class);

        binder.bindAttachmentRetrievalTo(RemedyRetrieveAttachmentOperation.class); // soap version
        binder.bindAttachmentRetrievalTo(RemedyRestRetrieveAttachmentOperation.class); // REST version

        binder.bindAttachmentCreationTo(RemedyCreateAttachmentOperation.class); // soap version
        binder.bindAttachmentCreationTo(RemedyRestCreateAttachmentOperation.class); // REST version
    }

    /**
     * The person handle and person schemas are single classes, while search and retrieval come per
     * transport; the searchable person fields are those listed in
     * RemedyArtifactConnectorCapabilities.
     */
    private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
        binder.bindPersonHandleSchemaTo(RemedyPersonHandleSchema.class);
        binder.bindPersonSchemaTo(RemedyPersonSchema.class);
        binder.bindPersonSearchTo(RemedySearchPersonOperation.class); // soap version
        binder.bindPersonSearchTo(RemedyRestSearchPersonOperation.class); // REST version
        binder.bindPersonRetrievalTo(RemedyRetrievePersonOperation.class); // soap version
        binder.bindPersonRetrievalTo(RemedyRestRetrievePersonOperation.class); // REST version
    }

    /**
     * Listing transitions and performing transitions each get a SOAP class and a REST class.
     */
    private void bindTransitionOperations(ArtifactServiceOperationBinder binder) {
        binder.bindListTransitionsTo(RemedyListTransitionsOperation.class); // soap version
        binder.bindListTransitionsTo(RemedyRestListTransitionsOperation.class); // REST version
        binder.bindPerformTransitionTo(RemedyPerformTransitionsOperation.class); // soap version
        binder.bindPerformTransitionTo(RemedyRestPerformTransitionOperation.class); // REST version
    }

    @Override
    public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
        // Migration has one operation, with no transport variant.
        binder.bindMigrateArtifactRepositoryTo(RemedyMigrateRepositoryOperation.class);
    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // Returns the same three configurator classes on every call, with no condition on
        // transport.
        return ImmutableSet.of(RemedySoapClientConfigurator.class, // SOAP stack configuration
                RemedyRestClientConfigurator.class, // REST stack configuration
                RemedyValueConversionConfigurator.class);
    }

    @Override
    public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {

        // Checked on each call, so the result follows the pre-authenticator's current enabled
        // state; when it is disabled, the connector offers no authenticator classes at all.
        if (RemedySingleSignOnPreAuthenticator.isEnabled()) {
            return ImmutableSet.<Class<? extends Authenticator>> of(RemedySingleSignOnPreAuthenticator.class);
        } else {
            return ImmutableSet.of();
        }
    }

    @Override
    public String getLabel() {
        // A fixed display label, kept separate from the KIND identifier.
        return "BMC Remedy";
    }
}
