/*
 * Binds the same two list-container operations for every context the framework passes in
 * (artifact, schema scope, containment or query search). Each context therefore resolves
 * requirement parents and test suite container links the same way.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

public class HpNgaListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

    @Override
    protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
        bind(binder);
    }

    @Override
    protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
            ListContainerOperationBinder binder) {
        bind(binder);
    }

    @Override
    protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
        bind(binder);
    }

    @Override
    protected void bindListContainerOperations(QueryLanguageSearchDefinition searchDefinition,
            ListContainerOperationBinder binder) {
        bind(binder);
    }

    private void bind(ListContainerOperationBinder binder) {
        // Each binding pairs an operation class with the field template it serves: requirement
        // parents with HpNgaListRequirementContainerOperation, and test suite container links with
        // HpNgaListTestSuiteContainerOperation.
        binder.bind(HpNgaListRequirementContainerOperation.class, HpNgaFieldTemplates.REQUIREMENT_PARENT);
        binder.bind(HpNgaListTestSuiteContainerOperation.class, HpNgaFieldTemplates.TEST_SUITE_CONTAINER_LINK);
    }

}
