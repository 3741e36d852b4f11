/*
 * Decides whether a container link may be stored in a given target field. Only a field carrying
 * the TARGET_ATTRIBUTE_VALUE constraint restricts links. For such a field, the link's target
 * artifact must have the constrained attribute, and that attribute's id must be among the
 * configured values. The attribute is read from the handle's partial schema when present;
 * otherwise the artifact is fetched with a profile limited to that one field. Instances come from
 * TargetFieldSupportsContainerPredicateFactory.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public class TargetFieldSupportsContainerPredicate implements Predicate<ContainerLink> {

    private final ArtifactServiceLocator artifactServiceLocator;

    private final Field<?> targetField;

    private final ArtifactProfileProvider artifactProfileProvider;

    TargetFieldSupportsContainerPredicate(ArtifactServiceLocator artifactServiceLocator, Field<?> targetField,
            ArtifactProfileProvider artifactProfileProvider) {
        this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
        this.targetField = Preconditions.checkNotNull(targetField);
        this.artifactProfileProvider = Preconditions.checkNotNull(artifactProfileProvider);
    }

    @Override
    public boolean test(@Nullable ContainerLink input) {
        // Null input fails here with a NullPointerException, despite the @Nullable parameter.
        ContainerLink link = Preconditions.checkNotNull(input);
        FieldConstraints constraints = targetField.getConstraints();
        // A field without this constraint accepts every link.
        if (constraints.hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
            // A link with no target artifact can never satisfy the attribute constraint.
            if (link.getTarget() == null) {
                return false;
            } else {
                return hasRequiredValueInTarget(Preconditions.checkNotNull(link.getTarget()), constraints);
            }
        }
        return true;
    }

    private boolean hasRequiredValueInTarget(ArtifactHandle handle, FieldConstraints constraints) {
        // The handle is itself an Entity, possibly with only a partial schema.
        Entity entity = handle;

        FieldTemplate<ValueWithLabel> fieldTemplate = constraints.getConfiguration(
                ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getFieldTemplate();

        // if it is in the partial schema, we're golden
        if (!entity.getSchema().hasField(fieldTemplate)) {
            // otherwise, we have to pay for a round-trip
            try {
                // Fetches only the constrained attribute, costing one repository round-trip.
                entity = retrieveArtifact(handle, fieldTemplate);
            } catch (ArtifactNotFoundException e) {
                // A target that no longer exists counts as unsupported rather than as an error.
                return false;
            }
        }

        // A missing attribute gives false. The comparison uses the value's id, not its label: with
        // allowed values {"open"}, an attribute with id "open" passes.
        return Optional.ofNullable(entity.getAttribute(fieldTemplate)).map(ValueWithLabel::getId).map(
                value -> constraints
                        .getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)
                        .getValues()
                        .contains(value))
                .orElse(false);
    }

    /**
     * The profile is built from the single field template, typed as ValueWithLabel, so the fetched
     * entity is guaranteed to carry that field in its schema.
     */
    private Entity retrieveArtifact(ArtifactHandle handle, FieldTemplate<ValueWithLabel> fieldTemplate) {
        ArtifactRepositoryHandle repositoryHandle = handle.getRepositoryHandle();
        ArtifactService service = artifactServiceLocator.getArtifactService(repositoryHandle);
        ArtifactProfile profile = artifactProfileProvider.createProfileByFieldTemplate(repositoryHandle, fieldTemplate,
                ValueType.create(ValueWithLabel.class));
        return service.retrieveArtifact(handle, profile);
    }

}
