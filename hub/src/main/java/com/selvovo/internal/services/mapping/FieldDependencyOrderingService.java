/*
 * Merges field mappings and constant mappings into one list and orders it by the position of their
 * target fields in the target schema. Each mapping's target descriptors are resolved within the
 * target schema, and a map is built from each resolved field to its mapping. The schema's fields
 * are then walked in the order getFields returns them, and each mapping is emitted at the first of
 * its fields that appears, once only. A mapping none of whose targets resolve in the schema is
 * dropped from the result.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Responsible for ordering arbitrary FieldMapping and ConstantValueMapping instances according to the
 * dependencies contained within the target schema.
 */
@Component
public class FieldDependencyOrderingService {

    public List<Mapping> orderFieldMappingsByDependency(Schema targetSchema, List<FieldMapping> fieldMappings,
            List<ConstantValueMapping> constantMappings) {

        // Field mappings are added before constant mappings. When two mappings target the same
        // field, the later one overwrites the earlier one in the field map, so a constant mapping
        // wins over a field mapping for a shared target.
        List<Mapping> allMappings = ImmutableList.<Mapping> builder().addAll(fieldMappings).addAll(constantMappings)
                .build();
        return sortByFieldDependencies(allMappings, targetSchema, mapping -> getMappingFields(targetSchema, mapping));
    }

    private <T> List<T> sortByFieldDependencies(List<T> items, Schema schema,
            Function<T, List<Field<?>>> fieldsGetter) {
        // A mapping with several resolved targets gets one entry per field, all pointing at the
        // same mapping instance.
        Map<Field<?>, T> fieldToItemMap = createFieldToItemMap(items, fieldsGetter);
        List<Field<?>> fieldsOrderedByDependencies = schema.getFields();
        return mapFieldsToItemsInDependencyOrderWithoutDuplicates(fieldToItemMap, fieldsOrderedByDependencies);
    }

    private <T> List<T> mapFieldsToItemsInDependencyOrderWithoutDuplicates(Map<Field<?>, T> fieldToItemMap,
            List<Field<?>> orderedFieldsWithDependencies) {
        List<T> sortedItems = new ArrayList<>();
        // Example: the schema fields are A, B, C; m1 targets C and A, and m2 targets B. The result
        // is m1 (emitted at A), then m2 (at B). At C, m1 is already present and is skipped. The
        // contains check is linear, so the walk is quadratic in the number of mappings.
        orderedFieldsWithDependencies.stream().filter(field -> fieldToItemMap.containsKey(field)).
        // filter out already processed items so that each item appears only once
                filter(field -> !sortedItems.contains(fieldToItemMap.get(field))).
                        forEach(field -> sortedItems.add(fieldToItemMap.get(field)));
        return ImmutableList.copyOf(sortedItems);
    }

    private <T> Map<Field<?>, T> createFieldToItemMap(List<T> items, Function<T, List<Field<?>>> fieldsGetter) {
        Map<Field<?>, T> fieldToItemMap = new HashMap<>();
        items.stream().forEach(item -> fieldsGetter.apply(item).forEach(field -> fieldToItemMap.put(field, item)));
        return fieldToItemMap;
    }

    private List<Field<?>> getMappingFields(Schema targetSchema, Mapping mapping) {
        // Targets that do not resolve in the schema are skipped without error. resolveWithin is
        // called twice for each kept descriptor.
        return mapping.getTargets().stream().filter(fieldDescriptor -> fieldDescriptor.resolveWithin(targetSchema).isPresent())
                .map(fieldDescriptor -> (Field<?>) fieldDescriptor.resolveWithin(targetSchema).get()).collect(Collectors.toList());
    }
}
