/*
 * Turns a list of option maps into field options, and turns field options back into an entity
 * collection map. Each option is looked up in the options the provider returns for the entity and
 * field. Both directions drop what cannot be resolved: maps with no id in one direction, and
 * options with neither a matching id nor a matching label in the other.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Throws away anything that doesn't match (by id or name), otherwise just returns the field option.
 * 
 */
public class HpNgaMapToValueWithLabelsConverter {
    private final ArtifactOptionsProvider optionsProvider;

    public HpNgaMapToValueWithLabelsConverter(ArtifactOptionsProvider optionsProvider) {
        this.optionsProvider = optionsProvider;
    }

    List<ValueWithLabel> convert(List<Map<String, String>> collectionData, ArtifactOptions fieldOptions) {
        // Entries without an id are filtered out before lookup, so [{id: 7}, {name: x}] yields a
        // single option. Each remaining id is passed to getOrCreateById.
        return collectionData.stream().filter(this::hasId).map(optionMap -> fieldOptions.getOrCreateById(optionMap.get("id"))).collect(Collectors.toList()); //$NON-NLS-1$
    }

    private boolean hasId(Map<String, String> optionMap) {
        return (optionMap.get("id") != null);
    }

    Map<String, Object> convertToModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
        Map<String, Object> entityCollection = new HashMap<>();
        List<Map<String, Object>> entities = new ArrayList<>();
        value.stream().forEach(option -> convertOptionAndAddToList(option, entity, field, entities));
        entityCollection.put("data", entities);
        // total_count counts only matched options. For example, three input options with one
        // unmatched give two data entries and a count of two.
        entityCollection.put("total_count", entities.size()); //$NON-NLS-1$
        return Collections.unmodifiableMap(entityCollection);
    }

    private void convertOptionAndAddToList(ValueWithLabel option, Entity entity, Field<List<ValueWithLabel>> field,
            List<Map<String, Object>> entities) {
        Map<String, Object> entry = new HashMap<>();
        // The entity type is read before the match test, so a field without the option entity
        // property fails even for an option that would be dropped.
        entry.put("type", getValueEntityType(field));
        if (matchFoundInFieldOptions(option, entity, field)) {
            ValueWithLabel match = getFieldOptionMatch(option, entity, field);
            entry.put("id", match.getId());
            entities.add(entry);
        }
    }

    String getValueEntityType(Field<List<ValueWithLabel>> field) {
        return Preconditions.checkNotNull(field.getProperty(HpNgaFieldProperties.PROP_OPTION_ENTITY));
    }

    private boolean matchFoundInFieldOptions(ValueWithLabel option, Entity entity, Field<List<ValueWithLabel>> field) {
        // getFieldOptionMatch repeats this id-then-label order against a second call to the
        // provider.
        ArtifactOptions fieldOptions = optionsProvider.getOptions(entity, field);
        return fieldOptions.hasById(option.getId()) || fieldOptionsHasMatchByLabel(fieldOptions, option);
    }

    private boolean fieldOptionsHasMatchByLabel(ArtifactOptions fieldOptions, ValueWithLabel option) {
        return fieldOptions.hasByLabel(option.getLabel());
    }

    private ValueWithLabel getFieldOptionMatch(ValueWithLabel option, Entity entity,
            Field<List<ValueWithLabel>> field) {
        ArtifactOptions fieldOptions = optionsProvider.getOptions(entity, field);
        // An id match wins over a label match, so an option whose id exists is taken by id even
        // when its label names a different option.
        if (fieldOptions.hasById(option.getId())) {
            return fieldOptions.getOrCreateById(option.getId());
        } else {
            return fieldOptions.getOrCreateByLabel(option.getLabel());
        }
    }

}
