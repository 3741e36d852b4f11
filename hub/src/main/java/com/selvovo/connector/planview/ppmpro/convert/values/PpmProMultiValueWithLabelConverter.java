/*
 * Converts between a list of labelled options and one delimited string. Toward the model it joins
 * the labels with a comma. Toward the entity it splits on comma plus space and resolves each piece
 * as a label against the field's options, creating options that do not yet exist.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProMultiValueWithLabelConverter
        implements ToModelValueConverter<List<ValueWithLabel>, String>, ToEntityValueConverter<String, List<ValueWithLabel>> {

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public String toModelValue(Entity entity,
            Field<List<ValueWithLabel>> field,
            List<ValueWithLabel> value) {
        // Only labels are written, so ids are lost; for example, options labelled "A" and "B" give
        // "A,B", and an empty list gives "".
        return value.stream().map(vwl -> vwl.getLabel()).collect(Collectors.joining(","));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field, String value) {
        // Null, the empty string and the literal "[]" all mean no selection and give an immutable
        // empty list.
        if (Strings.isNullOrEmpty(value) || value.equals("[]")) {
            return ImmutableList.of();
        } else {
            // For example, "A, B" gives two options looked up by the labels "A" and "B". Options
            // are fetched once per label.
            return Arrays.stream(value.split(", ")).map(
                    label -> optionsProvider.getOptions(entity, field).getOrCreateByLabel(label))
                    .collect(Collectors.toList());
        }
    }
}
