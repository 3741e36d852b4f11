package com.selvovo.connector.taucraft.targetprocess.options;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Uses the project attribute from the context to limit release options to the current project.
 */
public class TargetprocessListReleasesOperation
        extends TargetprocessListValueWithLabelOptionsOperation {
    @Override
    protected String getFields(Field<?> field) {
        return "Id,Name,Projects";
    }

    @Override
    protected String getWhereClause(Field<?> field) {
        // For a project with id 42, the clause is "Projects.Id eq 42".
        return "Projects.Id eq " + getProject().getId();
    }

    private ValueWithLabel getProject() {
        return getContext().getAttributeChecked(ArtifactFields.PROJECT);
    }
}
