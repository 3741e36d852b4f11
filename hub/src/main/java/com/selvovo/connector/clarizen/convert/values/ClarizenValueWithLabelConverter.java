/*
 * Resolves a Clarizen reference string to a ValueWithLabel option of the given entity field. It
 * extracts the option id with ClarizenTypeIdUtility and looks it up in the options supplied by the
 * injected ArtifactOptionsProvider.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts value to {@link ValueWithLabel}.
 * 
 * 
 */
public class ClarizenValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel> {

    @Inject
    private ArtifactOptionsProvider provider;

    @Override
    @Nullable
    public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, String value) {
        String optionId = ClarizenTypeIdUtility.getExternalId(value);
        if (optionId != null) {
            // With getOrCreateById, an id that the field's option list does not yet hold still
            // yields a value, so only a missing id gives null.
            return provider.getOptions(entity, field).getOrCreateById(optionId);
        }
        return null;
    }

}
