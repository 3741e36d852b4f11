/*
 * Decides, for an artifact delta, whether a project update must wait for its program. The answer
 * can be true only for a project artifact. It is true when the parent field changed and points at
 * a project that the server reports as having a Program. It is also true when the parent field
 * exists but is empty while the ancestor-program field changed. Each check reads
 * delta.toArtifact() again, and only doesParentProjectHaveParentProgram calls the server; the
 * short-circuit order keeps that query from running unless the parent is a changed project link.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenShouldWaitForProgramToUpdateSupplier {
    private final ArtifactDelta delta;
    private final RestClient client;

    public ClarizenShouldWaitForProgramToUpdateSupplier(ArtifactDelta delta, RestClient client) {
        this.delta = delta;
        this.client = client;
    }

    public boolean get() {
        // A non-project delta returns false at once, with no schema lookups and no server request.
        return ClarizenTypes.isProject(delta.toArtifact())
                && (parentProjectHasParentProgram() || parentFieldIsEmptyAndProgramIsUpdated());
    }

    private boolean parentProjectHasParentProgram() {
        return doesParentFieldHaveProjectValue() && doesParentProjectHaveParentProgram();
    }

    private boolean doesParentFieldHaveProjectValue() {
        // The order matters: parentHandle uses checkNotNull, so the field must exist and hold a
        // value before isParentValueProjectType reads the link target.
        return parentField() != null && delta.getChangedFields().contains(parentField())
                && delta.toArtifact().getAttribute(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE) != null
                && isParentValueProjectType();
    }

    private boolean isParentValueProjectType() {
        return ClarizenTypes.isProject(parentHandle());
    }

    private boolean doesParentProjectHaveParentProgram() {
        // One query selects only the Program reference of the project whose external id matches
        // the parent link's target.
        ClarizenQueryRequest queryRequest = new ClarizenQueryRequestBuilder().forTypeProject()
                .whereExternalIdEquals(parentHandle().getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID))
                .selectFields(ImmutableSet.of("Program"))
                .create();

        ClarizenItem parentItem = ClarizenItemRetriever.getClarizenWorkItemChecked(client, queryRequest);
        // A null or empty Program reference on the parent project counts as having no program.
        return !Strings.isNullOrEmpty(parentItem.getIdFromMapAttribute("Program"));
    }

    private ArtifactHandle parentHandle() {
        // This throws NullPointerException if the schema lacks the parent field or the link has no
        // target; callers check the field and its value first.
        return Preconditions.checkNotNull(
                delta.toArtifact().getAttributeChecked(Preconditions.checkNotNull(parentField()))
                        .getTarget());
    }

    @Nullable
    private Field<ContainerLink> parentField() {
        // The result is null when the artifact's schema has no parent project, task or milestone
        // field.
        return delta.toArtifact().getSchema().getField(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
    }

    private boolean parentFieldIsEmptyAndProgramIsUpdated() {
        // This needs the parent field to exist in the schema but hold no value, together with a
        // change to the ancestor-program field.
        return parentField() != null && delta.toArtifact().getAttribute(parentField()) == null
                && programFieldIsUpdated();
    }

    private boolean programFieldIsUpdated() {
        Field<ContainerLink> programField = delta.toArtifact().getSchema()
                .getField(ClarizenFieldTemplates.ANCESTOR_PROGRAM);
        // Changed here means present in the delta's changed-field set; a schema without the
        // ancestor-program field gives false.
        return programField != null && delta.getChangedFields().contains(programField);
    }

}
