package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("unused")
public class TrelloCustomFieldValue {

    @SerializedName("idCustomField")
    private String customFieldId;

    @SerializedName("value")
    private CustomFieldTypedValue typedValue;

    @SerializedName("idValue")
    private String dropdownOptionId;

    @Nullable
    public String getCustomFieldId() {
        return customFieldId;
    }

    /**
     * A dropdown option id wins over a typed value; null when both are absent.
     */
    @Nullable
    public String getValue() {
        String value = dropdownOptionId;
        if (dropdownOptionId == null && typedValue != null) {
            value = typedValue.getValue();
        }
        return value;
    }

    public static class CustomFieldTypedValue {

        // the value is either like { "checked" : "false" } or { "text" : "string" }
        // we actually don't care what type the custom field is since all values
        // are converted to strings for the purpose of custom field values. Return the value
        // clumsily.
        @DynamicAttributes
        private Map<String, Object> valueByType;

        /**
         * Takes the first non-null entry of the typed-value map, e.g. {"checked":"true"} gives
         * "true"; an all-null map yields the string "null".
         */
        @Nullable
        private String getValue() {
            if (valueByType == null) {
                return null;
            }
            return String.valueOf(valueByType.values().stream().filter(Objects::nonNull).findFirst().orElse(null));
        }
    }
}
