/*
 * Chooses which operation lists the containers for the UiPathFieldTemplates.TEST_SETS field. For
 * an artifact and for a containment, UiPathListTestSetContainerOperation is bound, while the
 * schema-scope variant binds nothing.
 */
package com.selvovo.connector.uipath.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

public class UiPathListContainerBinderOperation extends ListContainerOperationBinderOperation {

    @Override
    protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
        binder.bind(
            UiPathListTestSetContainerOperation.class,
            UiPathFieldTemplates.TEST_SETS);
    }

    /**
     * With only a schema scope, no test-set listing is offered, so choices appear only when an
     * artifact or a containment is at hand.
     */
    @Override
    protected void bindListContainerOperations(
            ArtifactSchemaScope artifactSchemaScope, ListContainerOperationBinder binder) {
        // do nothing
    }

    @Override
    protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
        binder.bind(
            UiPathListTestSetContainerOperation.class,
            UiPathFieldTemplates.TEST_SETS);
    }

}
