package com.selvovo.connector.planview.crud.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewMultiValueWithLabelConverter implements
        ToEntityValueConverter<List<String>, List<ValueWithLabel>>,
        ToModelValueConverter<List<ValueWithLabel>, List<String>> {
    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Override
    @Nullable
    public List<String> toModelValue(Entity entity, Field<List<ValueWithLabel>> field,
            List<ValueWithLabel> values) {
        List<String> modelValues = new ArrayList<>();
        for (ValueWithLabel option : values) {
            modelValues.add(MessageFormat.format("key://2/{0}/{1}",
                    PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(field), option.getId()));
        }
        return modelValues;
    }

    @Override
    @Nullable
    public List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field, List<String> values) {
        List<ValueWithLabel> valuesConverted = new ArrayList<>();
        for (String value : values) {
            String optionValue = PlanviewValueWithLabelConverterHelper.extractOptionIdFrom(value);
            // The helper returns null for null or empty entries, and those are dropped, so the
            // result can be shorter than the input.
            if (optionValue != null) {
                valuesConverted.add(optionsProvider.getOptions(entity, field).getOrCreateById(optionValue));
            }
        }
        return valuesConverted;
    }
}
