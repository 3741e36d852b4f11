/*
 * Supplies the values used when a field value is null: on the entity side the value always stays
 * null, while toModelNullValue picks a non-null placeholder for the service desk by field kind.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;

import java.lang.reflect.Type;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

class NullCurrencyValueStrategy implements NullValueStrategy {

    private static final Set<String> CURRENCY_TYPES = ImmutableSet.of("currency", "price");

    @Nullable
    public Object toEntityNullValue(Entity entity, Field<?> field) {
        return null;
    }

    @NonNull
    public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
        // The currency check runs first, so a currency or price field gets "0.0" even if its
        // template is comment content; every other field gets an empty string.
        if (isCurrencyField(field)) {
            // Currency fields get "0.0" instead of an empty value.
            return "0.0";
        } else if (CommentFields.CONTENT.equals(field.getFieldTemplate())) {
            // Empty comment content is sent as a placeholder value.
            return "NULL";
        }
        return "";
    }

    private boolean isCurrencyField(Field<?> field) {
        // Exact, case-sensitive match on the field's type property; a field without that property
        // is not a currency field.
        return CURRENCY_TYPES.contains(field.getProperty(ServiceDeskConstants.FIELD_PROPERTY_SERVICENOW_TYPE_KEY));
    }
}
