/*
 * Builds a ClarizenItem holding the outgoing values of an ArtifactDelta, each stored as a string
 * under its Clarizen API name. convert copies every changed field that is writable and not
 * synthetic. It skips program parent or ancestor fields when the artifact is newly created.
 * Afterwards, for an existing project whose parent is only a program, it writes that program into
 * the Parent attribute. Each value passes through the ToModelValueConversion, which turns it into
 * a String.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

/**
 * Converts an {@link ArtifactDelta} to a {@link ClarizenItem}.
 */
public class ClarizenToWorkItemConverter {

    private final ToModelValueConversion conversion;
    private final ArtifactDelta delta;

    public ClarizenToWorkItemConverter(ToModelValueConversion conversion, ArtifactDelta delta) {
        this.conversion = conversion;
        this.delta = delta;
    }

    public ClarizenItem convert() {
        ClarizenItem workItem = new ClarizenItem();

        delta.getChangedFields().stream()
                .filter(FieldPredicates.not(FieldPredicates.readOnly()))
                .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(ClarizenFieldProperties.IS_SYNTHETIC,
                        true)))
                .filter(f -> !isSeparatelyUpdated(f))
                .forEach(field -> convertOnto(field, workItem));

        convertProgramOnto(workItem);

        return workItem;
    }

    private boolean isSeparatelyUpdated(Field<?> field) {
        // Program parent fields are left out only for a created artifact. For an existing artifact
        // they are copied like any other changed field.
        return ClarizenConversionUtility.isParentOrAncestorProgram(field) && delta.toArtifact().isCreated();
    }

    private void convertOnto(Field<?> field, ClarizenItem workItem) {
        workItem.setAttribute(ClarizenConversionUtility.toApiName(field),
                conversion.convertValueOf(field).to(String.class));
    }

    private void convertProgramOnto(ClarizenItem workItem) {
        if (isProjectWithDirectProgramParent()) {
            // This runs after the field loop, so if a changed field also maps to Parent, this
            // value replaces it. It is written whether or not the ancestor program changed in this
            // delta.
            workItem.setAttribute("Parent", conversion.convertValueOf(ClarizenFieldTemplates.ANCESTOR_PROGRAM)
                    .to(String.class));
        }
    }

    private boolean isProjectWithDirectProgramParent() {
        Artifact artifact = delta.toArtifact();
        return ClarizenTypes.isProject(artifact) && !artifact.isCreated() && hasParentProgram(artifact)
                && hasNullParentProject(artifact);
    }

    private boolean hasParentProgram(Artifact artifact) {
        return artifact.getSchema().hasField(ClarizenFieldTemplates.ANCESTOR_PROGRAM)
                && artifact.getAttribute(ClarizenFieldTemplates.ANCESTOR_PROGRAM) != null;
    }

    /**
     * By operator precedence this reads as (field present and value null) or field absent, so a
     * schema without the parent project field counts as having no parent project.
     */
    private boolean hasNullParentProject(Artifact artifact) {
        return artifact.getSchema().hasField(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE)
                && artifact.getAttribute(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE) == null
                || !artifact.getSchema().hasField(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
    }
}
