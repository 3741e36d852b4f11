/*
 * Sets a search definition's attributes from a map of string values keyed by field identity. For
 * each field in the definition's schema that has a non-null value, it looks up a
 * String-to-field-type transformation in the value transformation registry, builds it and stores
 * the converted value on the definition. The registry is fetched through the Provider once per
 * field, and the transformation context carries the options provider, the search definition and
 * the field.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class SearchDefinitionPopulator {

    private final Provider<ValueTransformationRegistry> valueTransformationRegistry;

    @Inject
    public SearchDefinitionPopulator(Provider<ValueTransformationRegistry> valueTransformationRegistry) {
        this.valueTransformationRegistry = Preconditions.checkNotNull(valueTransformationRegistry);
    }

    public void populateSearchDefinition(OptionsProvider optionsProvider, SearchDefinition searchDefinition,
            Map<String, String> values) {
        // Fields missing from the map, or mapped to null, are left untouched, and map keys that
        // match no field are ignored.
        for (Field<?> field : searchDefinition.getSchema().getFields()) {
            String value = values.get(field.getIdentity());
            if (value != null) {
                populateField(optionsProvider, searchDefinition, field, value);
            }
        }
    }

    private <T> void populateField(OptionsProvider optionsProvider, SearchDefinition searchDefinition, Field<T> field,
            String value) {
        ValueType<T> fieldType = ValueType.create(field);

        ValueTransformationBuilder<?, String, T> valueTransformationBuilder = valueTransformationRegistry.get()
                .getTransformationBuilder(ValueType.create(String.class), fieldType);

        // A field type with no registered transformation from String fails with
        // IllegalStateException naming that type. Fields handled before the failing one keep their
        // new values.
        Preconditions.checkState(valueTransformationBuilder != null, "Cannot find transformation from String to %s",
                fieldType);

        // The transformation context gets the options provider, the definition and the field, so
        // the conversion can resolve values against that field.
        searchDefinition.setAttribute(field,
                Preconditions.checkNotNull(valueTransformationBuilder).create()
                        .transform(ValueTransformationContext.create(optionsProvider, searchDefinition, field), value));
    }
}
