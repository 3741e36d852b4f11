/*
 * Classifies an artifact delta event by testing whether every changed field satisfies a predicate:
 * a field type for comments, attachments and test steps, or membership in the model fields that
 * the target collection's state transitions use.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DeltaEventInspectionService {

    private final StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer;

    @Inject
    DeltaEventInspectionService(StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer) {
        this.stateTransitionFieldMappingComputer = stateTransitionFieldMappingComputer;
    }

    public boolean isCommentsDelta(ArtifactDeltaEvent event) {
        return isFieldDelta(event, FieldPredicates.ofType(Comment.class));
    }

    public boolean isAttachmentsDelta(ArtifactDeltaEvent event) {
        return isFieldDelta(event, FieldPredicates.ofType(Attachment.class));
    }

    public boolean isTestStepDelta(ArtifactDeltaEvent event) {
        return isFieldDelta(event, FieldPredicates.ofType(TestStep.class));
    }

    /**
     * The set of transition fields is recomputed from the target collection on every call, and a
     * delta counts only when all of its changed fields are in that set.
     */
    public boolean isStateTransitionDelta(ArtifactDeltaEvent deltaEvent, RepositoryCollection targetCollection) {
        Collection<Field<?>> fieldsUsedByStateTransitions = stateTransitionFieldMappingComputer
                .getModelFieldsUsedInTransitions(targetCollection);
        return isFieldDelta(deltaEvent, fieldsUsedByStateTransitions::contains);
    }

    /**
     * An empty changed-field set returns false for every kind. For example, {comment} gives true
     * for comments, while {comment, title} gives false because allMatch fails on title.
     */
    private boolean isFieldDelta(ArtifactDeltaEvent event, Predicate<Field<?>> predicate) {
        Set<Field<?>> changedFields = event.getDelta().getChangedFields();
        return !changedFields.isEmpty() && changedFields.stream().allMatch(predicate);
    }

}
