/*
 * Converts service desk catalog variables in both directions. Toward the entity, the variable list
 * becomes a JSON object string keyed by variable name, with time-typed values parsed first. Toward
 * the model, such a JSON string is parsed back into a name-to-string map. Both directions share
 * one Gson instance and its date format.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskCatalogVariable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class ServiceDeskCatalogVariableConverter
        implements ToEntityValueConverter<List<ServiceDeskCatalogVariable>, String>,
        ToModelValueConverter<String, Map<String, String>> {
    private static final Dates DATETIMES = Dates.newDatesBuilder().create();
    /**
     * The anonymous TypeToken subclass keeps the generic Map<String, String> type for Gson; it
     * declares a serialVersionUID because TypeToken is serializable.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {
        private static final long serialVersionUID = 1L;
    }.getType();
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    @Override
    @Nullable
    public String toEntityValue(Entity entity, Field<String> destinationField, List<ServiceDeskCatalogVariable> value) {
        // Exact duplicates are removed and keyless variables are dropped; two variables with the
        // same key that are not equal make Collectors.toMap throw IllegalStateException.
        Map<String, Object> valueMap = value.stream().distinct().filter(f -> f.getKey() != null)
                .collect(Collectors.toMap(ServiceDeskCatalogVariable::getKey, this::attemptDateTimeConversion));
        return GSON.toJson(valueMap);
    }

    @Nullable
    private Object attemptDateTimeConversion(ServiceDeskCatalogVariable var) {
        // The type check ignores case, so any type containing "time", such as "Date_Time",
        // qualifies when the value is non-null; values that do not parse fall through to the
        // string form.
        if (var.getValue() != null && var.getType().toLowerCase(Locale.getDefault()).contains("time")) {
            try {
                // if we have a datetime, parse it into a date
                return DATETIMES.parse(Preconditions.checkNotNull(var.getValue()));
            } catch (IllegalArgumentException ignore) { // NOSONAR
                // expected when value is not parseable time.
            }
        }
        // otherwise we fall back to writing the value as a string.
        return Strings.nullToEmpty(var.getValue());
    }

    @Override
    @Nullable
    public Map<String, String> toModelValue(Entity entity, Field<String> sourceField, String value) {
        try {
            return GSON.fromJson(value, MAP_TYPE);
        } catch (JsonSyntaxException syntaxException) {
            // A malformed JSON string becomes a validation exception naming the source field, with
            // the Gson error attached.
            throw ValidationStatus.builder().add(
                    "Expected a valid JSON formatted object representing catalog variable names and "
                            + "associated values to update field {0} with. See connector documentation.",
                    syntaxException, sourceField.logIdentity()).toException();
        }
    }
}
