package com.selvovo.connector.jama.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.exceptions.ArtifactValidationException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Handle some of the corner cases around the containment hierarchy
 */
public class JamaContainmentHierarchyHelper {

    /**
     * True when any changed field can move the item: parent, requirement parent, set or component.
     */
    public boolean hasParentChanged(EntityDelta<?> delta) {
        FieldPredicate isParentField = FieldPredicates.or(FieldPredicates.fieldTemplate(ArtifactFields.PARENT_ARTIFACT),
                FieldPredicates.fieldTemplate(JamaFieldTemplates.REQUIREMENT_PARENT), FieldPredicates.fieldTemplate(JamaFieldTemplates.SET),
                FieldPredicates.fieldTemplate(JamaFieldTemplates.COMPONENT));
        return FieldIterable.from(delta.getChangedFields()).filter(isParentField).iterator().hasNext();
    }

    /**
     * Return the field whose value would be used for the parent, prioritizing the parent field, then the Set field,
     * then the Component field.
     */
    @Nullable
    public Field<?> getActualParentField(Entity entity) {
        // Priority is parent, then set, then component. The first non-empty one wins.
        Field<?> parentField = entity.getSchema().getField(StandardFields.PARENT_ARTIFACT);
        if (parentField != null && !entity.isAttributeEmpty(parentField)) {
            return parentField;
        }
        Field<?> setField = entity.getSchema().getField(JamaFieldTemplates.SET);
        if (setField != null && !entity.isAttributeEmpty(setField)) {
            return setField;
        }

        // The component field is returned even when empty, and null when the schema lacks it.
        return entity.getSchema().getField(JamaFieldTemplates.COMPONENT);

    }

    /**
     * Return true if changes in a field with the given template can affect the parent value used by {@link #getActualParentField(Entity)}.
     */
    public boolean isAncestorField(Field<?> field) {
        FieldTemplate<?> template = field.getFieldTemplate();
        return ArtifactFields.PARENT_ARTIFACT.equals(template) || JamaFieldTemplates.REQUIREMENT_PARENT.equals(template)
                || JamaFieldTemplates.SET.equals(template) || JamaFieldTemplates.COMPONENT.equals(template);

    }

    /**
     * Throws when the chosen set is not among the containers listed for the set field. An empty
     * set value, or a schema without a set field, passes without a check.
     */
    public void validateLocationChange(Artifact artifact, ArtifactService artifactService) {
        Field<?> setField = artifact.getSchema().getField(JamaFieldTemplates.SET);
        if (setField != null) {
            List<ContainerLink> children = artifactService.listContainers(artifact, setField);
            ContainerLink set = artifact.getAttribute(JamaFieldTemplates.SET);
            if (set != null && !children.contains(set)) {
                // the set is not under the current component, e.g. when the component changed but the set did not;
                // report a clearer error for this case.
                String setParent = getSetParentSummary(artifact);
                ValidationStatus validationStatus = new ValidationStatus();
                validationStatus.addError(
                        MessageFormat.format(
                                "Could not find {0} under {1}. This may be caused by attempting to change this Artifact''s Component value.",
                                set.getSummary(), setParent), setField);
                throw new ArtifactValidationException(artifact.toHandle(), validationStatus);

            }
        }
    }

    /**
     * A set hangs under a component when one is present, otherwise directly under the project. The
     * label of that owner goes into the error message.
     */
    private String getSetParentSummary(Artifact artifact) {
        ContainerLink component = artifact.getAttribute(JamaFieldTemplates.COMPONENT);
        ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
        return component == null ? project.getLabel() : component.getSummary();
    }
}
