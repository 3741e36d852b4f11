/*
 * Compares two list-valued field values, requiring exact order for comment, attachment and worklog
 * lists and otherwise an order-free match through a caller-supplied element equality.
 */
package com.selvovo.internal.hub.artifact;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Worklog;

import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiValueFieldComparator {

    /**
     * Lists with these field types compare with List.equals, so the same elements in a different
     * order count as different and the equals predicate is not consulted.
     */
    private static final Set<Class<?>> TYPES_REQUIRING_SAME_ORDER = ImmutableSet
            .of(Comment.class, Attachment.class, Worklog.class);

    public boolean equal(Class<?> fieldType, @Nullable List<?> value, @Nullable List<?> otherValue,
            BiPredicate<Object, Object> equals) {
        if (value != null && otherValue != null) {
            if (TYPES_REQUIRING_SAME_ORDER.contains(fieldType)) {
                return value.equals(otherValue);
            } else {
                return value.size() == otherValue.size() && valuesMatch(value, otherValue, equals);
            }
        }
        // Reached when at least one list is null: two nulls are equal, and a null against a list
        // is not.
        return value == null && otherValue == null;
    }

    /**
     * Walks the first list only: every element there needs at least one element of the second list
     * that the predicate accepts; equal sizes are checked by the caller beforehand.
     */
    private boolean valuesMatch(List<?> value, List<?> otherValue, BiPredicate<Object, Object> equals) {
        return value.stream().allMatch(
                firstValue -> otherValue.stream().anyMatch(secondValue -> equals.test(firstValue, secondValue)));
    }

}
