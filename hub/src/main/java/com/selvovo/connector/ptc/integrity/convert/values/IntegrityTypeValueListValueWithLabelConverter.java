/*
 * Converts an Integrity value into a list of labelled options from the option set the injected
 * provider gives for the entity and field. A single string becomes a one-element list. Otherwise
 * each string in the value's string list is looked up or created by its label, keeping their
 * order. The returned list itself is never null.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueListValueWithLabelConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, List<ValueWithLabel>> {

    @Inject
    private ArtifactOptionsProvider provider;

    @Override
    public @Nullable List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field,
            IntegrityTypeValue value) {
        List<ValueWithLabel> valueWithLabels = Lists.newArrayList();
        ArtifactOptions options = provider.getOptions(entity, field);

        String stringValue = value.getStringValue();
        // The single string takes precedence. The list is used only when it is null, so the two
        // are never merged.
        if (stringValue != null) {
            valueWithLabels.add(options.getOrCreateByLabel(stringValue));
        } else {
            valueWithLabels.addAll(value.getStringValues() //
                    .stream() //
                    .map(options::getOrCreateByLabel) //
                    .collect(Collectors.toList()));
        }

        return valueWithLabels;
    }
}
