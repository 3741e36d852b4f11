/*
 * Entry point of the Jama connector: it passes its kind string to AbstractArtifactConnector and
 * answers the framework's binding callbacks by handing over classes, never instances. It has four
 * binding groups (connector, repository service, artifact service and migration), each pairing
 * framework roles with Jama operation or schema classes. It also supplies the configurators,
 * including JamaValueConversionConfigurator for value conversion, the display label and the one
 * OAuth2 authenticator. Several bound classes appear in other files shown here. Person searches
 * use fields of JamaPersonSchema, as JamaArtifactConnectorCapabilities lists. Transitions are
 * bound for all artifacts, while JamaArtifactServiceCapabilities reports them unsupported for the
 * Folder and Set type labels.
 */
package com.selvovo.connector.jama;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.jama.authentication.JamaOAuth2Authenticator;
import com.selvovo.connector.jama.containment.JamaContainmentSchema;
import com.selvovo.connector.jama.containment.JamaListContainerOperationBinderOperation;
import com.selvovo.connector.jama.crud.JamaCreateArtifactOperation;
import com.selvovo.connector.jama.crud.JamaDeleteAttachmentOperation;
import com.selvovo.connector.jama.crud.JamaV1CreateAttachmentOperation;
import com.selvovo.connector.jama.crud.JamaV1RetrieveAttachmentOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestDeleteArtifactOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestListTransitionsOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestPatchUpdateArtifactOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestPerformTransitionOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestPutUpdateArtifactOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestRetrieveArtifactOperation;
import com.selvovo.connector.jama.crud.rest.JamaRestRetrievePersonOperation;
import com.selvovo.connector.jama.migration.JamaMigrateArtifactRepositoryOperation;
import com.selvovo.connector.jama.migration.JamaMigrateContainerLinkOperation;
import com.selvovo.connector.jama.options.JamaListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;
import com.selvovo.connector.jama.repository.rest.JamaRestValidateRepositoryOperation;
import com.selvovo.connector.jama.rest.JamaRestClientConfigurator;
import com.selvovo.connector.jama.rest.JamaUrlVariableResolverConfigurator;
import com.selvovo.connector.jama.schema.JamaArtifactHandleSchema;
import com.selvovo.connector.jama.schema.JamaArtifactProfileConfigurator;
import com.selvovo.connector.jama.schema.JamaArtifactSchemaScope;
import com.selvovo.connector.jama.schema.JamaAttachmentCreationSchema;
import com.selvovo.connector.jama.schema.JamaAttachmentSchema;
import com.selvovo.connector.jama.schema.JamaCommentCreationSchema;
import com.selvovo.connector.jama.schema.JamaCommentSchema;
import com.selvovo.connector.jama.schema.JamaPersonHandleSchema;
import com.selvovo.connector.jama.schema.JamaPersonSchema;
import com.selvovo.connector.jama.schema.JamaRepositorySchema;
import com.selvovo.connector.jama.schema.rest.JamaPersonSearchScopeSchema;
import com.selvovo.connector.jama.schema.rest.JamaRestArtifactCreationSchema;
import com.selvovo.connector.jama.schema.rest.JamaRestArtifactSchema;
import com.selvovo.connector.jama.schema.rest.JamaTestStepCreationSchema;
import com.selvovo.connector.jama.schema.rest.JamaTestStepSchema;
import com.selvovo.connector.jama.schema.rest.JamaWebLinkCreationSchema;
import com.selvovo.connector.jama.schema.rest.JamaWebLinkSchema;
import com.selvovo.connector.jama.search.JamaRestListSearchTypesOperation;
import com.selvovo.connector.jama.search.JamaSearchArtifactOperationBinderOperation;
import com.selvovo.connector.jama.search.JamaSearchPersonOperation;

import java.util.Collections;
import java.util.Set;

public class JamaConnector extends AbstractArtifactConnector {

    /**
     * The kind identifier handed to the superclass; it is the same string as this package's name,
     * while getLabel returns the separate human-readable name.
     */
    private static final String KIND = "com.selvovo.connector.jama";
    
    public JamaConnector() {
        super(KIND);
    }
    
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // The capabilities class answers whether authentication and validation are distinct and
        // which person fields can be searched.
        binder.bindConnectorCapabilitiesTo(JamaArtifactConnectorCapabilities.class);
        
        // Repository and artifact-handle schemas are bound at connector level, before any
        // repository or artifact service operation.
        binder.bindRepositorySchemaTo(JamaRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(JamaArtifactHandleSchema.class);
    }
    
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Only validation and metadata retrieval are bound on the repository-service binder;
        // repository state retrieval goes through the artifact-service binder below.
        binder.bindValidationTo(JamaRestValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(JamaRetrieveRepositoryMetadataOperation.class);
    }

    @Override
    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        binder.bindArtifactServiceCapabilitiesTo(JamaArtifactServiceCapabilities.class);

        // Repository state is retrieved through the artifact service, next to the other artifact
        // operations.
        binder.bindRepositoryStateRetrievalTo(JamaRetrieveRepositoryStateOperation.class);

        binder.bindArtifactSchemaScopeTo(JamaArtifactSchemaScope.class);

        binder.bindListFieldOptionsTo(JamaListFieldOptionsOperationBinderOperation.class);

        // Person search, its scope schema and single-person retrieval are bound together. The
        // person search fields declared in JamaArtifactConnectorCapabilities are all constants of
        // JamaPersonSchema, bound just below.
        binder.bindPersonSearchTo(JamaSearchPersonOperation.class);
        binder.bindPersonSearchScopeSchemaTo(JamaPersonSearchScopeSchema.class);
        binder.bindPersonRetrievalTo(JamaRestRetrievePersonOperation.class);

        binder.bindPersonSchemaTo(JamaPersonSchema.class);
        binder.bindPersonHandleSchemaTo(JamaPersonHandleSchema.class);

        // Each artifact operation is paired with the schema describing its data: creation with the
        // REST creation schema, retrieval with the REST artifact schema.
        binder.bindArtifactCreationTo(JamaCreateArtifactOperation.class);
        binder.bindCreationSchemaTo(JamaRestArtifactCreationSchema.class);
        
        binder.bindArtifactRetrievalTo(JamaRestRetrieveArtifactOperation.class);
        binder.bindArtifactSchemaRetrievalTo(JamaRestArtifactSchema.class);

        // Two update operations go through the same bindArtifactUpdateTo method, one with Put and
        // one with Patch in its name.
        binder.bindArtifactUpdateTo(JamaRestPutUpdateArtifactOperation.class);
        binder.bindArtifactUpdateTo(JamaRestPatchUpdateArtifactOperation.class);

        binder.bindArtifactDeletionTo(JamaRestDeleteArtifactOperation.class);

        // Artifact search is bound through an operation-binder class, as are field options and
        // container listing.
        binder.bindSearchArtifactTo(JamaSearchArtifactOperationBinderOperation.class);
        binder.bindListSearchTypesTo(JamaRestListSearchTypesOperation.class);

        binder.bindCommentCreationSchemaTo(JamaCommentCreationSchema.class);
        binder.bindCommentSchemaTo(JamaCommentSchema.class);
        
        // Attachments get create, retrieve and delete operations plus a read schema and a creation
        // schema; comments, web links and test steps only get schemas here.
        binder.bindAttachmentCreationTo(JamaV1CreateAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(JamaV1RetrieveAttachmentOperation.class);
        binder.bindAttachmentSchemaTo(JamaAttachmentSchema.class);
        binder.bindAttachmentCreationSchemaTo(JamaAttachmentCreationSchema.class);
        binder.bindAttachmentDeletionTo(JamaDeleteAttachmentOperation.class);

        binder.bindListContainersTo(JamaListContainerOperationBinderOperation.class);
        binder.bindContainmentSchemaTo(JamaContainmentSchema.class);
        
        // Transition listing and performing are bound for every artifact;
        // JamaArtifactServiceCapabilities.supportsTransitions returns false when the scope's type
        // label is Folder or Set.
        binder.bindListTransitionsTo(JamaRestListTransitionsOperation.class);
        binder.bindPerformTransitionTo(JamaRestPerformTransitionOperation.class);

        binder.bindWebLinkCreationSchemaTo(JamaWebLinkCreationSchema.class);
        binder.bindWebLinkSchemaTo(JamaWebLinkSchema.class);
        
        binder.bindTestStepSchemaTo(JamaTestStepSchema.class);
        binder.bindTestStepCreationSchemaTo(JamaTestStepCreationSchema.class);
    }
    
    @Override
    public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
        // Migration covers the artifact repository and container links.
        binder.bindMigrateArtifactRepositoryTo(JamaMigrateArtifactRepositoryOperation.class);
        binder.bindMigrateContainerLinkTo(JamaMigrateContainerLinkOperation.class);
    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // The four configurators are returned in an ImmutableSet, which iterates in the order
        // written here; JamaValueConversionConfigurator registers the converters and the
        // null-value strategy.
        return ImmutableSet.of(
                JamaRestClientConfigurator.class,
                JamaValueConversionConfigurator.class,
                JamaUrlVariableResolverConfigurator.class,
                JamaArtifactProfileConfigurator.class);
    }
    
    @Override
    public String getLabel() {
        // Display name, separate from the KIND identifier passed to the superclass.
        return "Jama Connect";
    }
    
    @Override
    public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
        // The explicit type argument makes the singleton's element type Class<? extends
        // Authenticator>, so it matches the declared return type.
        return Collections.<Class<? extends Authenticator>> singleton(JamaOAuth2Authenticator.class);
    }
}
