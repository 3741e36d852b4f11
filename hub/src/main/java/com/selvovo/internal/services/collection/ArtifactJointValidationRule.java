/*
 * Validation rule for an artifact joint. It finds the collection enclosing the joint, gets that
 * collection's artifact schema, and checks that the joint's field descriptor resolves within that
 * schema. A joint whose field cannot be resolved yields a single INVALID_ARTIFACT_JOINT error
 * naming the field, with the joint as cause context and the collection as participant context.
 * Otherwise the result is an empty list.
 */
package com.selvovo.internal.services.collection;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorResolutionException;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactJointValidationRule extends ValidationRule<ArtifactJoint> {
    private final ArtifactJointService artifactJointService;
    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final HubContextService hubContextService;

    @Inject
    ArtifactJointValidationRule(ArtifactJointService artifactJointService,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            HubContextService hubContextService) {
        this.artifactJointService = artifactJointService;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.hubContextService = hubContextService;
    }

    @Override
    public List<ApplicationError> validate(ArtifactJoint artifactJoint) {
        RepositoryCollection enclosingCollection = artifactJointService.findEnclosingCollection(artifactJoint.getId());
        Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(enclosingCollection);
        // At most one error is returned per joint, so an empty list means the joint passed.
        if (!canResolveWithinSchema(artifactJoint.getFieldDescriptor(), artifactSchema)) {
            return ImmutableList.of(createUnresolvableFieldError(artifactJoint, enclosingCollection));
        }

        return ImmutableList.of();
    }

    private ApplicationError createUnresolvableFieldError(ArtifactJoint artifactJoint,
            RepositoryCollection enclosingCollection) {
        // The detail message quotes the descriptor's log identity so the missing field can be
        // identified from the error alone.
        return ApplicationError.builder(ApplicationErrorType.INVALID_ARTIFACT_JOINT)
                .causeContext(hubContextService.create(artifactJoint))
                .participantContext(hubContextService.create(enclosingCollection))
                .detailMessage(
                        MessageFormat.format("Field \"{0}\" does not exist within the collection.",
                                artifactJoint.getFieldDescriptor().logIdentity()))
                .create();
    }

    /**
     * An empty resolution and a FieldDescriptorResolutionException both count as unresolvable, so
     * a descriptor that fails to resolve produces the validation error instead of propagating the
     * exception.
     */
    private boolean canResolveWithinSchema(FieldDescriptor<?> field, Schema schema) {
        try {
            return field.resolveWithin(schema).isPresent();
        } catch (FieldDescriptorResolutionException e) {
            return false;
        }
    }
}
