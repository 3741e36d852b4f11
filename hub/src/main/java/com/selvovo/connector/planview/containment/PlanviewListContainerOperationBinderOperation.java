/*
 * Binds the Planview project listing operation to the PROJECT field template whenever container
 * operations are requested. All four overloads ignore their artifact, schema scope, containment or
 * search definition and defer to one private bind, so every context gets the same binding.
 */
package com.selvovo.connector.planview.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;

public class PlanviewListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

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
     * Any change here applies to artifacts, schema scopes, containments and search definitions
     * alike.
     */
    private void bind(ListContainerOperationBinder binder) {
        binder.bind(PlanviewListProjectContainerOperation.class, PlanviewFieldTemplates.PROJECT);
    }

}
