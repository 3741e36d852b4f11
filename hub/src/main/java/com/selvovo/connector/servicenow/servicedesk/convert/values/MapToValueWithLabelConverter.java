/*
 * Converts a reference map into a ValueWithLabel by reading the referenced id and handing it to
 * the inherited getOrCreateValueWithLabel, which yields null for a null or empty id and otherwise
 * wraps the bare id or looks up the matching option.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

class MapToValueWithLabelConverter extends AbstractValueWithLabelConverter
        implements ToEntityValueConverter<Map<String, Object>, ValueWithLabel> {

    private final ServiceDeskReferenceValueRetriever referenceValueRetriever = new ServiceDeskReferenceValueRetriever();

    @Override
    @Nullable
    public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, Map<String, Object> value) {
        return getOrCreateValueWithLabel(entity, field, referenceValueRetriever.getReferenceValue(value));
    }

}
