/*
 * Registers which operation lists possible parent containers. For an artifact or a containment it
 * binds ProCloudServerListContainersOperation to the PARENT field template, while at schema scope
 * no parent options are offered.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

public class ProCloudServerListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

    @Override
    protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
            ListContainerOperationBinder binder) {
        // no container listing is bound at schema scope
    }

    @Override
    protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
        // Uses the same binding as the containment case, so artifacts and containments resolve
        // parents the same way.
        binder.bind(ProCloudServerListContainersOperation.class, ProCloudServerFieldTemplates.PARENT);
    }

    @Override
    protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
        binder.bind(ProCloudServerListContainersOperation.class, ProCloudServerFieldTemplates.PARENT);
    }

}
