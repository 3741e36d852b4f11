package com.selvovo.connector.planview.crud.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel>,
        ToModelValueConverter<ValueWithLabel, String> {

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Override
    @Nullable
    public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, @Nullable String value) {
        // Null or empty input gives null here, so the entity value becomes null; any other string
        // that does not match the key format is used whole as the option id.
        String optionValue = PlanviewValueWithLabelConverterHelper.extractOptionIdFrom(value);
        if (optionValue != null) {
            return optionsProvider.getOptions(entity, field).getOrCreateById(optionValue);
        }
        return null;
    }

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
        // Uses the format the helper parses, so passing this result to toEntityValue gives back an
        // option with the same id, provided neither id contains a slash.
        return MessageFormat.format("key://2/{0}/{1}",
                PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(field), value.getId());
    }

}
