/*
 * Works out every option that a single-select field can show when its options depend on the values
 * of other fields. It builds a chain of the field's explorable dependencies, with the target field
 * last, and walks it depth first. Each dependency value in turn is written onto the shared mutable
 * entity, and the artifact service is asked for the target's options under each combination. The
 * entity is changed as a side effect and keeps the last combination tried. Collected options keep
 * first-seen order, and an option is skipped when its label was already gathered by an earlier
 * step.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class FieldOptionsSupersetComputer {
    /**
     * Used for every option lookup; the results depend on the attributes currently set on the
     * entity.
     */
    private final ArtifactService artifactService;
    private final MutableEntity entity;
    private final CollectionPartition collectionPartition;

    FieldOptionsSupersetComputer(final ArtifactService artifactService, final CollectionPartition collectionPartition,
            MutableEntity entity) {
        this.artifactService = Preconditions.checkNotNull(artifactService);
        this.entity = Preconditions.checkNotNull(entity);
        this.collectionPartition = Preconditions.checkNotNull(collectionPartition);
    }

    /**
     * Yields an empty Options when the target field is not of type ValueWithLabel, because options
     * are only gathered at the last chain position for such fields.
     */
    public Options listOptions(final Field<?> field) {
        List<Field<?>> fields = computeDependentFieldChain(field);
        Set<ValueWithLabel> values = new LinkedHashSet<>();
        // The chain is never empty, because the target is always appended, so index 0 is valid.
        listOptions(values, fields, 0);

        return Options.create(ImmutableList.copyOf(values));
    }

    /**
     * Each level fixes one dependency value and recurses to the next index. For example,
     * dependency A with 2 options and dependency B with 3 links lead to 6 option lookups for the
     * target field.
     */
    private void listOptions(Set<ValueWithLabel> values, List<Field<?>> fields, final int index) {
        Field<?> field = fields.get(index);
        if (FieldPredicates.ofType(ValueWithLabel.class).test(field)) {
            Options options = artifactService.listOptions(entity, field);
            boolean last = (index == fields.size() - 1);
            if (last) {
                // The label snapshot is taken once per call, so labels are only compared with
                // options gathered before this lookup; the LinkedHashSet still drops values that
                // are equal.
                options.stream().filter(noMatchingLabelIn(values))
                        .collect(Collectors.toCollection(() -> values));
            } else {
                for (ValueWithLabel option : options) {
                    setAttribute(field, option);
                    listOptions(values, fields, index + 1);
                }
            }
        } else if (index < fields.size() - 1 && FieldPredicates.ofType(ContainerLink.class).test(field)) {
            for (ContainerLink link : new ContainerLinkOptionsIterable(artifactService, entity, field)) {
                setAttribute(field, link);
                listOptions(values, fields, index + 1);
            }
        }
    }

    /**
     * Labels are copied into a set before the predicate is used, so the predicate does not see
     * values added while the stream runs.
     */
    private static Predicate<ValueWithLabel> noMatchingLabelIn(Set<ValueWithLabel> values) {
        Set<String> labels = values.stream().map(ValueWithLabel::getLabel).collect(Collectors.toSet());
        return option -> !labels.contains(option.getLabel());
    }

    /**
     * A multi-value field gets a one-element list, so each combination sets exactly one value.
     */
    private void setAttribute(Field<?> field, ContainerLink link) {
        if (field.isMultiValue()) {
            entity.setAttribute((Field<Object>) field, ImmutableList.of(link));
        } else {
            entity.setAttribute((Field<Object>) field, link);
        }
    }

    private void setAttribute(Field<?> field, ValueWithLabel option) {
        if (field.isMultiValue()) {
            entity.setAttribute((Field<Object>) field, ImmutableList.of(option));
        } else {
            entity.setAttribute((Field<Object>) field, option);
        }
    }

    /**
     * Dependencies keep their declared order and come before the target, which fixes how the
     * recursion nests.
     */
    private List<Field<?>> computeDependentFieldChain(final Field<?> field) {
        List<Field<?>> fields = collectDependenciesToExplore(field);
        fields.add(field);
        return fields;
    }

    /**
     * Only single-select and container-link dependencies are kept, and then only those not matched
     * by the partition schema; the result is a mutable ArrayList so the caller can append the
     * target.
     */
    private List<Field<?>> collectDependenciesToExplore(final Field<?> field) {
        return field.dependencies()
                .stream()
                .filter(FieldPredicates.ofType(ValueWithLabel.class).or(FieldPredicates.ofType(ContainerLink.class)))
                .filter(this::isNotInCollectionPartitionSchema)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * A field with no template is always explored. A field with a template is skipped when any
     * templated field in the partition schema has an equal template.
     */
    private boolean isNotInCollectionPartitionSchema(final Field<?> field) {
        return !hasFieldTemplate(field)
                || !collectionPartition.getSchema().getFields()
                        .stream()
                        .filter(this::hasFieldTemplate)
                        .map(Field::getFieldTemplate)
                        .anyMatch(template -> template.equals(field.getFieldTemplate()));
    }

    private boolean hasFieldTemplate(final Field<?> field) {
        return field.getFieldTemplate() != null;
    }
}
