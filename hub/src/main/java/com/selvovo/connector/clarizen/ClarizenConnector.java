/*
 * Registers the Clarizen connector by handing classes, never instances, to the framework's
 * binders. There are connector-level bindings for the repository schema, artifact handle schema
 * and connector capabilities, and one repository-level binding for validation. Artifact-service
 * bindings cover schemas, search, containers, worklogs, comments, attachments, CRUD, persons and
 * transitions. The last overrides name the configurator and authenticator classes. No field other
 * than the kind constant is kept, so the class holds no state between calls.
 */
package com.selvovo.connector.clarizen;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.clarizen.authentication.ClarizenAuthenticationOperation;
import com.selvovo.connector.clarizen.authentication.apikey.ClarizenApiKeyAuthenticator;
import com.selvovo.connector.clarizen.container.ClarizenListContainerOperationBinderOperation;
import com.selvovo.connector.clarizen.container.ClarizenMilestoneContainmentSchema;
import com.selvovo.connector.clarizen.container.ClarizenNoOpContainmentSchema;
import com.selvovo.connector.clarizen.container.ClarizenProjectContainmentSchema;
import com.selvovo.connector.clarizen.container.ClarizenTaskContainmentSchema;
import com.selvovo.connector.clarizen.convert.values.ClarizenValueConversionConfigurator;
import com.selvovo.connector.clarizen.crud.ClarizenCreateArtifactOperation;
import com.selvovo.connector.clarizen.crud.ClarizenCreateAttachmentOperation;
import com.selvovo.connector.clarizen.crud.ClarizenDeleteArtifactOperation;
import com.selvovo.connector.clarizen.crud.ClarizenDeleteAttachmentOperation;
import com.selvovo.connector.clarizen.crud.ClarizenRetrieveArtifactOperation;
import com.selvovo.connector.clarizen.crud.ClarizenRetrieveAttachmentOperation;
import com.selvovo.connector.clarizen.crud.ClarizenUpdateArtifactOperation;
import com.selvovo.connector.clarizen.options.ClarizenListFieldOptionsBinderOperation;
import com.selvovo.connector.clarizen.person.ClarizenPersonHandleSchema;
import com.selvovo.connector.clarizen.person.ClarizenPersonSchema;
import com.selvovo.connector.clarizen.person.ClarizenRetrievePersonOperation;
import com.selvovo.connector.clarizen.person.ClarizenSearchPersonOperation;
import com.selvovo.connector.clarizen.repository.ClarizenRetrieveRepositoryStateOperation;
import com.selvovo.connector.clarizen.repository.ClarizenValidateRepositoryOperation;
import com.selvovo.connector.clarizen.rest.ClarizenRestClientConfigurator;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactCreationSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchemaScope;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentCreationSchema;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentSchema;
import com.selvovo.connector.clarizen.schema.ClarizenCommentCreationSchema;
import com.selvovo.connector.clarizen.schema.ClarizenCommentSchema;
import com.selvovo.connector.clarizen.schema.ClarizenWorklogCreationSchema;
import com.selvovo.connector.clarizen.schema.ClarizenWorklogSchema;
import com.selvovo.connector.clarizen.search.ClarizenSearchOperationBinderOperation;
import com.selvovo.connector.clarizen.search.ClarizenSearchTypesOperation;
import com.selvovo.connector.clarizen.transition.ClarizenPerformArtifactTransitionOperation;
import com.selvovo.connector.clarizen.transition.ClarizenRetrieveArtifactWorkflowOperation;

import java.util.Set;

public class ClarizenConnector extends AbstractArtifactConnector {

    /**
     * Kind string passed to the base constructor; it equals this package's name.
     */
    private static final String KIND = "com.selvovo.connector.clarizen";

    /**
     * Takes no arguments; the only setup is passing KIND to AbstractArtifactConnector.
     */
    public ClarizenConnector() {
        super(KIND);
    }

    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // ClarizenRepositorySchema supplies the location, credential, proxy, throttling and
        // hours-per-day fields for a repository.
        binder.bindRepositorySchemaTo(ClarizenRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(ClarizenArtifactHandleSchema.class);
        // Connector capabilities report distinct authentication and validation and the six
        // supported person search fields.
        binder.bindConnectorCapabilitiesTo(ClarizenArtifactConnectorCapabilities.class);
    }

    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Validation is the only repository-level binding made here.
        binder.bindValidationTo(ClarizenValidateRepositoryOperation.class);
    }

    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        // The authentication operation is bound separately from the authenticator class returned
        // by getAuthenticatorClasses, which is the API key authenticator.
        binder.bindAuthenticationTo(ClarizenAuthenticationOperation.class);
        // Service capabilities also exclude comments and attachments from change detection for
        // every scope.
        binder.bindArtifactServiceCapabilitiesTo(ClarizenArtifactServiceCapabilities.class);
        binder.bindArtifactSchemaScopeTo(ClarizenArtifactSchemaScope.class);
        binder.bindCreationSchemaTo(ClarizenArtifactCreationSchema.class);
        binder.bindArtifactSchemaRetrievalTo(ClarizenArtifactSchema.class);
        binder.bindListFieldOptionsTo(ClarizenListFieldOptionsBinderOperation.class);
        binder.bindSearchArtifactTo(ClarizenSearchOperationBinderOperation.class);
        binder.bindListSearchTypesTo(ClarizenSearchTypesOperation.class);
        binder.bindRepositoryStateRetrievalTo(ClarizenRetrieveRepositoryStateOperation.class);
        binder.bindListContainersTo(ClarizenListContainerOperationBinderOperation.class);
        // bindContainmentSchemaTo is called four times, with project, task, milestone and no-op
        // schemas, so several containment schemas are registered on one binder.
        binder.bindContainmentSchemaTo(ClarizenProjectContainmentSchema.class);
        binder.bindContainmentSchemaTo(ClarizenTaskContainmentSchema.class);
        binder.bindContainmentSchemaTo(ClarizenMilestoneContainmentSchema.class);
        binder.bindContainmentSchemaTo(ClarizenNoOpContainmentSchema.class);

        // Worklog, comment and attachment schemas are bound in creation and read pairs; the
        // attachment operations themselves are bound in bindCrudOperations.
        binder.bindWorklogCreationSchemaTo(ClarizenWorklogCreationSchema.class);
        binder.bindWorklogSchemaTo(ClarizenWorklogSchema.class);

        binder.bindCommentSchemaTo(ClarizenCommentSchema.class);
        binder.bindCommentCreationSchemaTo(ClarizenCommentCreationSchema.class);

        binder.bindAttachmentCreationSchemaTo(ClarizenAttachmentCreationSchema.class);
        binder.bindAttachmentSchemaTo(ClarizenAttachmentSchema.class);

        // The helpers below run on the same binder after the schema bindings; they only group the
        // calls by area.
        bindCrudOperations(binder);
        bindPersonOperations(binder);
        bindTransitionOperations(binder);
    }

    /**
     * Artifacts get create, retrieve, update and delete; attachments get create, retrieve and
     * delete, with no attachment update bound here.
     */
    private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactCreationTo(ClarizenCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(ClarizenRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(ClarizenUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(ClarizenDeleteArtifactOperation.class);
        binder.bindAttachmentCreationTo(ClarizenCreateAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(ClarizenRetrieveAttachmentOperation.class);
        binder.bindAttachmentDeletionTo(ClarizenDeleteAttachmentOperation.class);
    }

    /**
     * ClarizenPersonSchema is also the source of the person search fields listed in
     * ClarizenArtifactConnectorCapabilities.
     */
    private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
        binder.bindPersonSchemaTo(ClarizenPersonSchema.class);
        binder.bindPersonHandleSchemaTo(ClarizenPersonHandleSchema.class);
        binder.bindPersonRetrievalTo(ClarizenRetrievePersonOperation.class);
        binder.bindPersonSearchTo(ClarizenSearchPersonOperation.class);
    }

    /**
     * These two bindings back the transition and workflow-retrieval capabilities that
     * ClarizenArtifactServiceCapabilities reports as true.
     */
    private void bindTransitionOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactWorkflowRetrievalTo(ClarizenRetrieveArtifactWorkflowOperation.class);
        binder.bindPerformTransitionTo(ClarizenPerformArtifactTransitionOperation.class);
    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // Returns an immutable two-element set: the REST client configurator and the value
        // conversion configurator.
        return ImmutableSet.of(ClarizenRestClientConfigurator.class, ClarizenValueConversionConfigurator.class);
    }

    @Override
    public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
        // API key is the only authenticator class offered; the set is immutable.
        return ImmutableSet.of(ClarizenApiKeyAuthenticator.class);
    }

    @Override
    public String getLabel() {
        // The label text does not match the Clarizen naming used in KIND and the class names.
        return "Planview AdaptiveWork";
    }
}
