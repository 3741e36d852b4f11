/*
 * Defines boolean property keys that mark LeanKit fields as custom fields or planning increments.
 * Each key has a matching FieldPredicate factory that tests the property on a given field.
 * LeanKitFields sets IS_PLANNING_INCREMENT on its two planning-increment fields, so
 * isPlanningIncrement() accepts those.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPropertyKey;

public class LeanKitFieldProperties {
    /**
     * Indicates when a given field represents a custom field of a LeanKit artifact.
     */
    public static final FieldPropertyKey<Boolean> IS_CUSTOM_FIELD = FieldPropertyKey.booleanProperty("isCustomField");

    public static FieldPredicate isCustomField() {
        return new FieldPredicate() {

            @Override
            public String toString() {
                return "isCustomField";
            }

            @Override
            public boolean accept(Field<?> field) {
                Boolean isCustom = field.getProperty(IS_CUSTOM_FIELD);
                // A field without the property yields null, which counts as false, so only fields
                // explicitly set to true pass; isPlanningIncrement below follows the same rule.
                return isCustom != null && isCustom;
            }
        };
    }

    public static final FieldPropertyKey<Boolean> IS_PLANNING_INCREMENT = FieldPropertyKey
            .booleanProperty("isPlanningIncrement");

    public static FieldPredicate isPlanningIncrement() {
        return new FieldPredicate() {

            @Override
            public String toString() {
                return "isPlanningIncrement";
            }

            @Override
            public boolean accept(Field<?> field) {
                Boolean isPlanningIncrement = field.getProperty(IS_PLANNING_INCREMENT);
                return isPlanningIncrement != null && isPlanningIncrement;
            }
        };
    }

    private LeanKitFieldProperties() {
    }
}
