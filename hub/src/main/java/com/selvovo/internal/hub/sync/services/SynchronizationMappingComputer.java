/*
 * Derives the mapping applied during synchronization: on creation from the context's effective
 * mapping to the target, on update from the given entity mapping. In both cases each mapping entry
 * whose targets include a field with Comment or Attachment components is dropped.
 */
package com.selvovo.internal.hub.sync.services;

import static com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates.componentType;

import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
class SynchronizationMappingComputer {

    ArtifactAndModelMapping computeMappingToApplyOnCreation(SynchronizationContext context) {
        return excludeCommentsAndAttachments(context.getEffectiveMappingToTarget());
    }

    ArtifactAndModelMapping computeMappingToApplyOnUpdate(ArtifactAndModelMapping entityMapping) {
        return excludeCommentsAndAttachments(entityMapping);
    }

    private ArtifactAndModelMapping excludeCommentsAndAttachments(ArtifactAndModelMapping entityMapping) {
        return entityMapping.createEffectiveMapping(mapping -> !isCommentsOrAttachments(mapping.getTargets()));
    }

    /**
     * True if at least one target descriptor has Comment or Attachment as component type; an empty
     * target list gives false, so such an entry is kept.
     */
    private boolean isCommentsOrAttachments(List<FieldDescriptor<?>> fieldDescriptors) {
        return fieldDescriptors.stream().anyMatch(componentType(Comment.class)
                .or(componentType(Attachment.class)));
    }

}
