/*
 * Binds JiraAlignListProgramOperation as the container-listing operation for both the PROGRAM and
 * PROGRAMS field templates. The binding is the same whether the request comes from an artifact, a
 * schema scope or a containment.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;

public class JiraAlignListContainerBinderOperation extends ListContainerOperationBinderOperation {

    @Override
    protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
        // The singular and plural program templates share one listing operation, so a change to
        // how programs are listed affects both.
        binder.bind(JiraAlignListProgramOperation.class, JiraAlignFieldTemplates.PROGRAM);
        binder.bind(JiraAlignListProgramOperation.class, JiraAlignFieldTemplates.PROGRAMS);
    }

    @Override
    protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
            ListContainerOperationBinder binder) {
        // This is the same pair of bindings as the artifact overload. A template added to one
        // overload must be added to the other two as well.
        binder.bind(JiraAlignListProgramOperation.class, JiraAlignFieldTemplates.PROGRAM);
        binder.bind(JiraAlignListProgramOperation.class, JiraAlignFieldTemplates.PROGRAMS);
    }

    @Override
    protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
        // The containment context gets the identical bindings, so the three overloads stay in step
        // with each other.
        binder.bind(JiraAlignListProgramOperation.class, JiraAlignFieldTemplates.PROGRAM);
        binder.bind(JiraAlignListProgramOperation.class, JiraAlignFieldTemplates.PROGRAMS);
    }
}
