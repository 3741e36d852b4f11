/*
 * Turns changed schema fields into a custom-field value map. addAll converts each field to a type
 * chosen per field and stores it under the field's identity, and getValues hands back that same
 * map.
 */
package com.selvovo.connector.asana.model;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsanaCustomFieldValues {
    private final ToModelValueConversion conversion;
    private final Map<String, Object> customFields = new HashMap<String, Object>();

    public AsanaCustomFieldValues(ToModelValueConversion conversion) {
        this.conversion = conversion;
    }

    public void addAll(List<Field<?>> customChangedFields) {
        for (Field<?> field : customChangedFields) {
            Object value;
            // The Double check comes first, so a multi-value Double field still becomes one
            // Double. Other multi-value fields become string lists, and the rest become plain
            // strings.
            if (field.getType() == Double.class) {
                value = conversion.convertValueOf(field).to(Double.class);
            } else if (field.isMultiValue()) {
                value = conversion.convertValueOf(field).toListOf(String.class);
            } else {
                value = conversion.convertValueOf(field).to(String.class);
            }
            // A repeated identity overwrites the earlier value.
            customFields.put(field.getIdentity(), value);
        }

    }

    public Map<String, Object> getValues() {
        return customFields;
    }

}
