/*
 * Builds reusable predicates over Mapping objects by testing their source and target field
 * descriptors. Every field test needs exactly one field on the inspected side, so a side with zero
 * or several fields never matches.
 */
package com.selvovo.hub.mapping;

import static com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates.componentType;

import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

public class MappingPredicates {

    /**
     * Matches mappings whose single target is not a Comment, Attachment, TestStep or Worklog
     * component. Because the whole combination is negated, a mapping with zero or several targets
     * also matches.
     */
    static final Predicate<Mapping> targetIsNotSubEntityField() {
        return targetFieldMatches(componentType(Comment.class).or(componentType(Attachment.class))
                .or(componentType(TestStep.class))).or(targetIsWorklogsField()).negate();
    }

    public static Predicate<Mapping> targetIsWorklogsField() {
        return targetFieldMatches(componentType(Worklog.class));
    }

    /**
     * True only for a FieldMapping with exactly one source and one target that both pass the
     * predicate. Any other kind of Mapping yields false.
     */
    public static Predicate<Mapping> isOneToOneFieldMappingMatching(Predicate<FieldDescriptor<?>> predicate) {
        return mapping -> mapping instanceof FieldMapping && isOneToOneFieldMappingMatching((FieldMapping) mapping, predicate);
    }

    private static boolean isOneToOneFieldMappingMatching(FieldMapping fieldMapping, Predicate<FieldDescriptor<?>> predicate) {
        return isSingleFieldMatching(fieldMapping.getSources(), predicate) && isSingleFieldMatching(fieldMapping.getTargets(), predicate);
    }

    /**
     * A list with zero or several entries fails without the predicate being called.
     */
    private static boolean isSingleFieldMatching(List<FieldDescriptor<?>> fields, Predicate<FieldDescriptor<?>> predicate) {
        return fields.size() == 1 && predicate.test(fields.get(0));
    }

    private static Predicate<Mapping> targetFieldMatches(@NonNull Predicate<FieldDescriptor<?>> predicate) {
        return mapping -> isSingleFieldMatching(mapping.getTargets(), predicate);
    }

    private MappingPredicates() {
    }

}
