/*
 * Custom field definition with an id, label, help text, type name and an optional choice
 * configuration. Every getter of the outer class may return null, and only the nested choice list
 * is normalized, so callers check getChoiceConfiguration for null before reading choices.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitCustomField {
    
    public static final String CUSTOM_FIELDS_ATTRIBUTE = "customFields";

    public static class ChoiceConfiguration {
        @Nullable
        private List<String> choices;

        /**
         * An absent choices list reads as an empty immutable list, never null.
         */
        public List<String> getChoices() {
            return MoreObjects.firstNonNull(choices, ImmutableList.of());
        }
    }

    @Nullable
    private String id;
    @Nullable
    private String label;
    @Nullable
    private String helpText;
    @Nullable
    private String type;
    @Nullable
    private ChoiceConfiguration choiceConfiguration;

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getHelpText() {
        return helpText;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public ChoiceConfiguration getChoiceConfiguration() {
        return choiceConfiguration;
    }

}
