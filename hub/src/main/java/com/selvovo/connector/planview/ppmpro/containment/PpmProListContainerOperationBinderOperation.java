/*
 * Binds the project container listing to the PROJECT field template for every kind of context the
 * framework asks about. The four overloads take an artifact, a schema scope, a containment or a
 * query-language search definition. Each ignores its context and delegates to one private method,
 * so the binding is identical in every case.
 */
package com.selvovo.connector.planview.ppmpro.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;

/**
 * Binds container listing operations for this connector.
 */
public class PpmProListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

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

    /**
     * Single place that sets the binding; anything added here applies to all four contexts at
     * once.
     */
    private void bind(ListContainerOperationBinder binder) {
        binder.bind(PpmProListProjectContainerOperation.class, PpmProFieldTemplates.PROJECT);
    }

}
