/*
 * Decides whether an artifact link may be stored in a given target field. A field with the
 * TARGET_ATTRIBUTE_VALUE constraint accepts a link only when the linked artifact's constrained
 * attribute has an id in the configured values; any other field accepts every link. The attribute
 * is taken from the link's partial target when its schema has the field; otherwise the artifact is
 * fetched with a one-field profile. Instances come from TargetFieldSupportsLinkPredicateFactory.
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
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.type.ValueType;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public class TargetFieldSupportsLinkPredicate implements Predicate<ArtifactLink> {

    private final ArtifactServiceLocator artifactServiceLocator;

    private final Field<?> targetField;

    private final ArtifactProfileProvider artifactProfileProvider;

    TargetFieldSupportsLinkPredicate(ArtifactServiceLocator artifactServiceLocator, Field<?> targetField,
            ArtifactProfileProvider artifactProfileProvider) {
        this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
        this.targetField = Preconditions.checkNotNull(targetField);
        this.artifactProfileProvider = Preconditions.checkNotNull(artifactProfileProvider);
    }

    @Override
    public boolean test(@Nullable ArtifactLink input) {
        // Null input fails here with a NullPointerException.
        ArtifactLink link = Preconditions.checkNotNull(input);
        FieldConstraints constraints = targetField.getConstraints();
        // Fields without the constraint skip the lookup entirely.
        if (constraints.hasConstraint(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
            FieldTemplate<ValueWithLabel> fieldTemplate = constraints.getConfiguration(
                    ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getFieldTemplate();

            // This may require a round-trip. Try from partial artifact first
            ArtifactHandle handle = link.getTarget();
            // Unlike the container predicate, the link's target is used without a null check.
            Entity entity = handle;
            // A round-trip is needed only when the partial schema lacks the constrained field.
            if (!entity.getSchema().hasField(fieldTemplate)) {
                try {
                    entity = retrieveArtifact(handle, fieldTemplate);
                } catch (ArtifactNotFoundException e) {
                    // A target that cannot be found makes the link unsupported.
                    return false;
                }
            }
            return hasRequiredValue(entity, constraints);
        }
        return true;
    }

    /**
     * The profile requests just the constrained field as ValueWithLabel, so the fetched entity
     * carries that field.
     */
    private Entity retrieveArtifact(ArtifactHandle handle, FieldTemplate<ValueWithLabel> fieldTemplate) {
        ArtifactRepositoryHandle repositoryHandle = handle.getRepositoryHandle();
        ArtifactService service = artifactServiceLocator.getArtifactService(repositoryHandle);
        ArtifactProfile profile = artifactProfileProvider.createProfileByFieldTemplate(repositoryHandle, fieldTemplate,
                ValueType.create(ValueWithLabel.class));
        return service.retrieveArtifact(handle, profile);
    }

    private boolean hasRequiredValue(Entity entity, FieldConstraints constraints) {
        ValueWithLabel value = entity.getAttribute(constraints
                .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getFieldTemplate());
        // An absent attribute fails. Otherwise its id, not its label, must be among the allowed
        // values.
        return value != null
                && constraints.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getValues()
                        .contains(value.getId());
    }

}
