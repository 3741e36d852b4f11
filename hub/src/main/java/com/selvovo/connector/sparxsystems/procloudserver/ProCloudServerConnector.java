/*
 * Connects Pro Cloud Server to the artifact connector framework by naming the class that
 * implements each framework operation. The constructor passes the connector's kind string to the
 * superclass. The three bind methods map connector-level, repository-level and artifact-level
 * operations to classes in this package and its subpackages. getConfiguratorClasses lists the REST
 * client and value conversion configurators. Classes rather than instances are handed to the
 * binders, so nothing is constructed here. Adding a new operation therefore means writing its
 * class and adding the matching bind call in the right method.
 */
package com.selvovo.connector.sparxsystems.procloudserver;

import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.sparxsystems.procloudserver.convert.values.ProCloudServerValueConversionConfigurator;
import com.selvovo.connector.sparxsystems.procloudserver.crud.ProCloudServerCreateArtifactOperation;
import com.selvovo.connector.sparxsystems.procloudserver.crud.ProCloudServerDeleteArtifactOperation;
import com.selvovo.connector.sparxsystems.procloudserver.crud.ProCloudServerRetrieveArtifactOperation;
import com.selvovo.connector.sparxsystems.procloudserver.crud.ProCloudServerUpdateArtifactOperation;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerListContainerOperationBinderOperation;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerAuthenticationOperation;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerRetrieveRepositoryStateOperation;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerValidateRepositoryOperation;
import com.selvovo.connector.sparxsystems.procloudserver.rest.ProCloudServerRestClientConfigurator;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactCreationSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactHandleSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactLinkSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactSchemaScope;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerCommentCreationSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerCommentSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerContainmentSchema;
import com.selvovo.connector.sparxsystems.procloudserver.search.ProCloudServerListSearchTypesOperation;
import com.selvovo.connector.sparxsystems.procloudserver.search.ProCloudServerSearchArtifactOperationBinderOperation;

import java.util.HashSet;
import java.util.Set;

public class ProCloudServerConnector extends AbstractArtifactConnector {
    /**
     * The kind string is identical to this connector's package name.
     */
    private static final String KIND = "com.selvovo.connector.sparxsystems.procloudserver";

    public ProCloudServerConnector() {
        super(KIND);
    }

    /**
     * Binds the connector-wide pieces: the capabilities class, the repository configuration schema
     * with its location, credential, tag name, proxy and throttling fields, and the artifact
     * handle schema.
     */
    @Override
    public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
        binder.bindConnectorCapabilitiesTo(ProCloudServerArtifactConnectorCapabilities.class);
        binder.bindRepositorySchemaTo(ProCloudServerRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(ProCloudServerArtifactHandleSchema.class);
    }

    /**
     * Binds the repository-level pieces, which validate a repository configuration and retrieve
     * its metadata. Authentication is bound separately, in bindArtifactServiceOperations, which
     * matches the connector capabilities reporting that authentication and validation are
     * distinct.
     */
    @Override
    public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
        binder.bindValidationTo(ProCloudServerValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(ProCloudServerRetrieveRepositoryMetadataOperation.class);
    }

    /**
     * Binds the artifact-level pieces: repository state, service capabilities, authentication, the
     * schema scope and artifact schema, field options, the creation schema, and create, retrieve,
     * update and delete. It also binds search and search types, the link schema, container
     * listing, the containment schema, and the comment creation and comment schemas.
     */
    @Override

    public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
        binder.bindRepositoryStateRetrievalTo(ProCloudServerRetrieveRepositoryStateOperation.class);
        binder.bindArtifactServiceCapabilitiesTo(ProCloudServerArtifactServiceCapabilities.class);
        binder.bindAuthenticationTo(ProCloudServerAuthenticationOperation.class);
        binder.bindArtifactSchemaScopeTo(ProCloudServerArtifactSchemaScope.class);
        binder.bindArtifactSchemaRetrievalTo(ProCloudServerArtifactSchema.class);
        binder.bindListFieldOptionsTo(ProCloudServerListFieldOptionsOperationBinderOperation.class);
        binder.bindCreationSchemaTo(ProCloudServerArtifactCreationSchema.class);
        binder.bindArtifactCreationTo(ProCloudServerCreateArtifactOperation.class);
        binder.bindArtifactRetrievalTo(ProCloudServerRetrieveArtifactOperation.class);
        binder.bindArtifactUpdateTo(ProCloudServerUpdateArtifactOperation.class);
        binder.bindArtifactDeletionTo(ProCloudServerDeleteArtifactOperation.class);
        binder.bindSearchArtifactTo(ProCloudServerSearchArtifactOperationBinderOperation.class);
        binder.bindListSearchTypesTo(ProCloudServerListSearchTypesOperation.class);
        binder.bindArtifactLinkSchemaTo(ProCloudServerArtifactLinkSchema.class);
        binder.bindListContainersTo(ProCloudServerListContainerOperationBinderOperation.class);
        binder.bindContainmentSchemaTo(ProCloudServerContainmentSchema.class);
        binder.bindCommentCreationSchemaTo(ProCloudServerCommentCreationSchema.class);
        binder.bindCommentSchemaTo(ProCloudServerCommentSchema.class);
    }

    /**
     * Builds a new HashSet on each call. A HashSet has no defined iteration order, so this set
     * places no order between the two configurators.
     */
    @Override
    protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
        Set<Class<? extends Configurator<?>>> configurators = new HashSet<>();
        configurators.add(ProCloudServerRestClientConfigurator.class);
        configurators.add(ProCloudServerValueConversionConfigurator.class);
        return configurators;
    }

    /**
     * Fixed human-readable name, kept separate from the KIND identifier.
     */
    @Override
    public String getLabel() {
        return "Sparx Systems Pro Cloud Server";
    }

}
