/*
 * Finds the field in a list that corresponds to a field descriptor, using interchangeable lookup
 * rules built by static factories. Each rule filters the list with FieldIterable and
 * FieldPredicates by the descriptor's identity, label or field template, and turns a null result
 * into an empty Optional. The composite factory chains rules in the given order, so a strict rule
 * can be tried before looser ones.
 */
package com.selvovo.internal.hub.fielddescriptor;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Strategy for finding the field in a list of fields that matches a field descriptor.
 */
public interface FieldDescriptorMatcherStrategy {

    /**
     * Returns the matching field, or empty when none matches; the composite form may throw instead
     * when its delegates failed.
     */
    Optional<Field<?>> match(List<Field<?>> fields, FieldDescriptor<?> fieldDescriptor);

    static FieldDescriptorMatcherStrategy composite(final FieldDescriptorMatcherStrategy... strategies) {
        Preconditions.checkNotNull(strategies, "Must provide strategies");
        // Fewer than two delegates is rejected; the array is copied into an immutable list, so
        // later changes to the caller's array leave the chain unchanged.
        Preconditions.checkArgument(strategies.length > 1, "Must provide at least two strategies");
        final List<FieldDescriptorMatcherStrategy> delegates = ImmutableList.copyOf(strategies);
        return new FieldDescriptorMatcherStrategy() {

            @Override
            public Optional<Field<?>> match(List<Field<?>> fields, FieldDescriptor<?> fieldDescriptor) {
                // the first match wins; failures are only rethrown when no strategy matched
                RuntimeException error = null;
                // Delegates run in the given order. Example: if A throws X, B returns empty and C
                // throws Y, then Y is thrown with X suppressed; had B matched, X would be dropped
                // and B's field returned.
                for (FieldDescriptorMatcherStrategy strategy : delegates) {
                    try {
                        Optional<Field<?>> match = strategy.match(fields, fieldDescriptor);
                        if (match.isPresent()) {
                            return match;
                        }
                    } catch (RuntimeException e) {
                        if (error != null) {
                            // Attaching the earlier failure to the newest one keeps every failure
                            // reachable from the single exception that is thrown.
                            e.addSuppressed(error);
                        }
                        error = e;
                    }
                }
                if (error != null) {
                    throw error;
                }
                // Reached only when no delegate matched and none threw.
                return Optional.empty();
            }

        };
    }

    static FieldDescriptorMatcherStrategy matchByIdentity() {
        return new FieldDescriptorMatcherStrategy() {

            @Override
            public Optional<Field<?>> match(List<Field<?>> fields, FieldDescriptor<?> fieldDescriptor) {
                // Matches on identity alone; a null from toField becomes an empty Optional.
                return Optional.ofNullable(FieldIterable.from(fields)
                        .filter(FieldPredicates.identity(fieldDescriptor.getIdentity())).toField());
            }
        };
    }

    static FieldDescriptorMatcherStrategy matchByIdentityAndLabel() {
        return new FieldDescriptorMatcherStrategy() {

            @Override
            public Optional<Field<?>> match(List<Field<?>> fields, FieldDescriptor<?> fieldDescriptor) {
                // The filters apply in sequence, so a field must carry both the descriptor's
                // identity and its label.
                return Optional.ofNullable(FieldIterable.from(fields)
                        .filter(FieldPredicates.identity(fieldDescriptor.getIdentity()))
                        .filter(FieldPredicates.label(fieldDescriptor.getLabel())).toField());
            }
        };
    }

    static FieldDescriptorMatcherStrategy matchByLabel() {
        return new FieldDescriptorMatcherStrategy() {

            @Override
            public Optional<Field<?>> match(List<Field<?>> fields, FieldDescriptor<?> fieldDescriptor) {
                // Matches on label alone and ignores identity.
                return Optional.ofNullable(FieldIterable.from(fields)
                        .filter(FieldPredicates.label(fieldDescriptor.getLabel())).toField());
            }
        };
    }

    static FieldDescriptorMatcherStrategy matchByFieldTemplateOrStandardField() {
        return new FieldDescriptorMatcherStrategy() {

            @Override
            public Optional<Field<?>> match(List<Field<?>> fields, FieldDescriptor<?> fieldDescriptor) {
                // A descriptor without a field template yields empty without scanning the list,
                // and a null from the helper also maps to empty.
                return fieldDescriptor.getFieldTemplate().map((t) -> getByTemplateOrStandardField(fields, t));
            }

            private @Nullable Field<?> getByTemplateOrStandardField(List<Field<?>> fields,
                    FieldTemplate<?> fieldTemplate) {
                Field<?> field = FieldIterable.from(fields).fieldTemplate(fieldTemplate).toField();
                // Falls back to the template's standard field only when the template lookup found
                // nothing and the template names a standard field.
                if (field == null) {
                    StandardField standardField = fieldTemplate.getStandardField();
                    if (standardField != null) {
                        field = FieldIterable.from(fields).filter(FieldPredicates.standardField(standardField))
                                .toField();
                    }
                }
                return field;
            }
        };
    }
}
