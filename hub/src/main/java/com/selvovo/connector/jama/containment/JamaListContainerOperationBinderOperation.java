/*
 * Binds the REST list-containers operation to the Component, Set and requirement-parent field
 * templates, so these fields can list candidate containers. The binding is made for an artifact or
 * a containment. For a schema scope the override leaves the binder empty.
 */
package com.selvovo.connector.jama.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

public class JamaListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {
    @Override
    protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
        bindListOperations(binder);
    }

    @Override
    protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope, ListContainerOperationBinder binder) {

    }

    @Override
    protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
        bindListOperations(binder);
    }

    /**
     * One operation class serves all three templates, and it tells them apart by field template
     * when it is called.
     */
    private void bindListOperations(ListContainerOperationBinder binder) {
        binder.bind(JamaListContainersOperation.JamaRestListContainersOperation.class, JamaFieldTemplates.COMPONENT);
        binder.bind(JamaListContainersOperation.JamaRestListContainersOperation.class, JamaFieldTemplates.SET);
        binder.bind(JamaListContainersOperation.JamaRestListContainersOperation.class, JamaFieldTemplates.REQUIREMENT_PARENT);
    }

}
