/*
 * Plugs the Bugzilla connector into the artifact framework by handing each binder the Bugzilla
 * class that fills each role. Each bind call maps one role, such as validation, retrieval, search
 * or migration, to a class literal; nothing here creates instances. The fixed kind string
 * identifies the connector, and three configurators set up the REST client, URL resolution and
 * value conversion. API-key authentication is both the only authenticator offered and the default
 * one.
 */
package com.selvovo.connector.mozilla.bugzilla;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaValueConversionConfigurator;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaCreateArtifactOperation;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaCreateAttachmentOperation;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaPerformTransitionOperation;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaRetrieveArtifactOperation;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaRetrieveAttachmentOperation;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaRetrievePersonOperation;
import com.selvovo.connector.mozilla.bugzilla.crud.BugzillaUpdateArtifactOperation;
import com.selvovo.connector.mozilla.bugzilla.migration.BugzillaLegacyArtifactSchemaScope;
import com.selvovo.connector.mozilla.bugzilla.migration.BugzillaLegacyProductSearchDefinitionOperation;
import com.selvovo.connector.mozilla.bugzilla.migration.BugzillaMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.mozilla.bugzilla.migration.BugzillaMigrateProductSearchDefinitionOperation;
import com.selvovo.connector.mozilla.bugzilla.options.BugzillaListFieldOptionsBinder;
import com.selvovo.connector.mozilla.bugzilla.options.BugzillaListTransitionsOperation;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaRepositoryState;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaValidateRepositoryOperation;
import com.selvovo.connector.mozilla.bugzilla.repository.authentication.BugzillaApiKeyAuthenticator;
import com.selvovo.connector.mozilla.bugzilla.rest.BugzillaRestClientConfigurator;
import com.selvovo.connector.mozilla.bugzilla.rest.BugzillaUrlResolverConfigurator;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactCreationSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactHandleSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchemaScope;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaAttachmentCreationSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaAttachmentSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaCommentCreationSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaCommentSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaPersonHandleSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaPersonSchema;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaListSearchTypesOperation;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaPersonSearchOperation;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaSearchArtifactOperationBinder;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaSearchTypes;

import java.util.Collections;
import java.util.Set;

/**
 * Bugzilla connector SPI
 */
public class BugzillaConnector extends AbstractArtifactConnector {

    /**
     * Kind identifier handed to the base constructor; it equals this class's package name.
     */
    private static final String KIND = "com.selvovo.connector.mozilla.bugzilla";

    /**
     * No-argument constructor; since the kind is a constant, every instance reports the same kind.
     */
    public BugzillaConnector() {
        super(KIND);
    }

    /**
     * Binds the connector-wide definitions: its capabilities, the repository schema with location,
     * REST endpoint, proxy and throttling fields, and the schema of artifact handles.
     */
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        // Connector definitions -- how the connector itself works.
        binder.bindConnectorCapabilitiesTo(BugzillaArtifactConnectorCapabilities.class);

        // Repository and artifact definitions -- what repositories/artifacts
        // look like.
        binder.bindRepositorySchemaTo(BugzillaRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(BugzillaArtifactHandleSchema.class);
    }

    /*
     * Repository service operations
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        // Validation and metadata retrieval are the only repository-level operations bound in this
        // method.
        binder.bindValidationTo(BugzillaValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(BugzillaRetrieveRepositoryMetadataOperation.class);
    }

    /*
     * Artifact service operations
     */
    @Override
    public void bindArtifactServiceOperations(final ArtifactServiceOperationBinder binder) {
        // Binds the capabilities that report no sub-second revisions, no stale detection and
        // modification-ordered search, answered the same way for every scope.
        binder.bindArtifactServiceCapabilitiesTo(BugzillaArtifactServiceCapabilities.class);
        // State retrieval is bound to a class nested inside BugzillaRepositoryState rather than a
        // top-level class.
        binder.bindRepositoryStateRetrievalTo(BugzillaRepositoryState.RetrieveBugzillaRepositoryStateOperation.class);

        // Schema group: the scope, the full artifact schema, the schema used for new artifacts,
        // and the provider of allowed values for list fields.
        binder.bindArtifactSchemaScopeTo(BugzillaArtifactSchemaScope.class);
        binder.bindArtifactSchemaRetrievalTo(BugzillaArtifactSchema.class);
        binder.bindCreationSchemaTo(BugzillaArtifactCreationSchema.class);
        // Takes a binder class rather than a single operation, as the search binding below also
        // does.
        binder.bindListFieldOptionsTo(BugzillaListFieldOptionsBinder.class);

        // Create, retrieve and update are each bound to their own operation class.
        binder.bindArtifactCreationTo(BugzillaCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(BugzillaRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(BugzillaUpdateArtifactOperation.class);

        binder.bindListSearchTypesTo(BugzillaListSearchTypesOperation.class);
        // The search itself goes through a binder class, while listing the available search types
        // is a single operation.
        binder.bindSearchArtifactTo(BugzillaSearchArtifactOperationBinder.class);

        // Attachments get both a read schema and a creation schema, plus create and retrieve
        // operations.
        binder.bindAttachmentSchemaTo(BugzillaAttachmentSchema.class);
        binder.bindAttachmentCreationSchemaTo(BugzillaAttachmentCreationSchema.class);
        binder.bindAttachmentCreationTo(BugzillaCreateAttachmentOperation.class);
        binder.bindAttachmentRetrievalTo(BugzillaRetrieveAttachmentOperation.class);

        // Person support: handle schema, full schema, retrieval and search, where search is
        // limited to the four fields named in the connector capabilities.
        binder.bindPersonHandleSchemaTo(BugzillaPersonHandleSchema.class);
        binder.bindPersonSchemaTo(BugzillaPersonSchema.class);
        binder.bindPersonRetrievalTo(BugzillaRetrievePersonOperation.class);
        binder.bindPersonSearchTo(BugzillaPersonSearchOperation.class);

        // Workflow transitions: one operation lists the available transitions and another performs
        // one.
        binder.bindListTransitionsTo(BugzillaListTransitionsOperation.class);
        binder.bindPerformTransitionTo(BugzillaPerformTransitionOperation.class);

        // Comments get a read schema and a creation schema but no operation of their own in this
        // method.
        binder.bindCommentSchemaTo(BugzillaCommentSchema.class);
        binder.bindCommentCreationSchemaTo(BugzillaCommentCreationSchema.class);
    }

    /*
     * Migration service operations
     */
    @Override
    public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
        // Pairs the schema scope migration operation with the legacy scope class.
        binder.bindMigrateArtifactSchemaScopeTo(BugzillaMigrateArtifactSchemaScopeOperation.class,
                BugzillaLegacyArtifactSchemaScope.class);
        // Search definition migration is registered only for the PRODUCT search type, pairing the
        // migration operation with the legacy definition operation.
        binder.bindMigrateSearchDefinitionTo(BugzillaSearchTypes.PRODUCT,
                BugzillaMigrateProductSearchDefinitionOperation.class, BugzillaLegacyProductSearchDefinitionOperation.class);
    }

    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        // Three configurators, for the REST client, URL resolution and value conversion; the
        // immutable set keeps them in the order given here.
        ImmutableSet<Class<? extends Configurator<?>>> configurators = ImmutableSet.of(BugzillaRestClientConfigurator.class,
                BugzillaUrlResolverConfigurator.class, BugzillaValueConversionConfigurator.class);
        return configurators;
    }

    @Override
    public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
        // The explicit type witness makes this a set of Class<? extends Authenticator> rather than
        // of the concrete class type, so it matches the declared return type.
        return Collections.<Class<? extends Authenticator>> singleton((BugzillaApiKeyAuthenticator.class));
    }

    @Override
    protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
        // The default is the same API-key authenticator that is the only entry in the set above,
        // so the two methods agree.
        return BugzillaApiKeyAuthenticator.class;
    }

    @Override
    public String getLabel() {
        // Human-readable name, kept apart from the kind string that serves as the identifier.
        return "Mozilla Bugzilla";
    }
}
