/*
 * Gson model of a custom field definition. Its checked getters throw and name the field id when a
 * value is missing, and its dropdown options convert to value-label pairs.
 */
package com.selvovo.connector.trello.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class TrelloCustomField {

    private String id;

    private String name;

    private String type;

    /**
     * Null when the JSON has no options member; getOptions returns an empty list instead.
     */
    private List<TrelloDropdownOption> options;

    @NonNull
    public String getName() {
        return Preconditions.checkNotNull(name, MessageFormat.format("Custom field {0} has no name", id));
    }

    @NonNull
    public String getType() {
        return Preconditions.checkNotNull(type, MessageFormat.format("Custom field {0} has no type", id));
    }

    @NonNull
    public String getId() {
        // The message can't name the id, because the id is the value that is missing.
        return Preconditions.checkNotNull(id, "Custom field has no id");
    }

    @NonNull
    public List<TrelloDropdownOption> getOptions() {
        return options == null ? ImmutableList.of() : options;
    }

    /**
     * The option id becomes the value and its text becomes the label, falling back to the id; for
     * example, option o1 with no text gives value o1 and label o1.
     */
    public static class TrelloDropdownOption implements ValueWithLabels.ToValueWithLabel {

        @SerializedName("id")
        private String optionId;

        @SerializedName("value")
        private TrelloDropdownOptionValue optionValue;

        @Override
        @NonNull
        public ValueWithLabel toValueWithLabel() {
            String value = optionValue.getText();
            return ValueWithLabel.create(optionId, value == null ? optionId : value);
        }

    }

    private static class TrelloDropdownOptionValue {

        private String text;

        @Nullable
        public String getText() {
            return text;
        }
    }
}
