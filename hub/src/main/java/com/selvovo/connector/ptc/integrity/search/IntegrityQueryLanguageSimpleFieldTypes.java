/*
 * Maps each simple Java value type that can appear in a query condition to the condition operators
 * Integrity accepts for it, and to the operator text written into the query. A static lookup keyed
 * by value class answers whether a type is supported and which operators it offers. Each constant
 * translates a ConditionOperator into its repository string. Query builders use a constant to
 * validate an operator and fetch its text before composing a filter.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Contains the supported simple field types for queries.
 */
enum IntegrityQueryLanguageSimpleFieldTypes {

    /**
     * The map keys are the operators offered for the type, in insertion order, and the values are
     * the text placed in the query. BOOLEAN therefore supports only equality and emptiness checks.
     */
    BOOLEAN(Boolean.class, ImmutableMap.<ConditionOperator, String> builder()
            .put(ConditionOperator.EQUALS, "=")
            .put(ConditionOperator.EMPTY, "is empty")
            .build()),
    DOUBLE(Double.class, ImmutableMap.<ConditionOperator, String> builder()
            .put(ConditionOperator.EQUALS, "=")
            .put(ConditionOperator.NOT_EQUALS, "Ignored")
            .put(ConditionOperator.GREATER_THAN, ">")
            .put(ConditionOperator.LESS_THAN, "<")
            .put(ConditionOperator.EMPTY, "is empty")

            .build()),
    LONG(Long.class, ImmutableMap.<ConditionOperator, String> builder()
            .put(ConditionOperator.EQUALS, "=")
            .put(ConditionOperator.NOT_EQUALS, "Ignored")
            .put(ConditionOperator.GREATER_THAN, ">")
            .put(ConditionOperator.LESS_THAN, "<")
            .put(ConditionOperator.EMPTY, "is empty")

            .build()),
    PERSON_HANDLE(PersonHandle.class, ImmutableMap.<ConditionOperator, String> builder()
            .put(ConditionOperator.EMPTY, "is empty")
            .put(ConditionOperator.EQUALS, "=")
            .build()),
    RICH_TEXT(RichText.class, ImmutableMap.<ConditionOperator, String> builder()
            .put(ConditionOperator.EMPTY, "is empty")
            .build()),
    VALUE_WITH_LABEL(ValueWithLabel.class, ImmutableMap.<ConditionOperator, String> builder()
            .put(ConditionOperator.EQUALS, "=")
            .put(ConditionOperator.EMPTY, "is empty")
            .build());

    /**
     * Declared after the constants, so values() is complete when the map is built. ImmutableMap
     * rejects duplicate keys on build, so no two constants may share a value class.
     */
    private static final Map<Class<?>, IntegrityQueryLanguageSimpleFieldTypes> SUPPORTED_FIELD_TYPES = getSupportedFieldTypeMap();

    private final Class<?> fieldType;

    private final Map<ConditionOperator, String> operators;

    /**
     * Looks the class up by exact equality, so a subclass of a supported type is not matched. An
     * unknown class raises ConnectorException. Otherwise the operator keys are returned in map
     * order; for example LONG yields EQUALS, NOT_EQUALS, GREATER_THAN, LESS_THAN, EMPTY.
     */
    static OperatorCapabilities getOperatorCapabilities(
            Class<?> fieldType) {
        Optional<IntegrityQueryLanguageSimpleFieldTypes> fieldTypes = Optional
                .ofNullable(SUPPORTED_FIELD_TYPES.get(fieldType));
        IntegrityQueryLanguageSimpleFieldTypes fieldTypesValue = fieldTypes
                .orElseThrow(
                        () -> new ConnectorException(MessageFormat
                                .format("Unsupported field type: {0}", fieldType.getName())));
        List<ConditionOperator> conditionOperators = new ArrayList<>(fieldTypesValue.operators.keySet());
        return OperatorCapabilities.supports(conditionOperators);
    }

    static boolean isSupportedFieldType(Class<?> fieldType) {
        return SUPPORTED_FIELD_TYPES.containsKey(fieldType);
    }

    /**
     * Builds the class-to-constant index once, during class initialization.
     */
    private static Map<Class<?>, IntegrityQueryLanguageSimpleFieldTypes> getSupportedFieldTypeMap() {
        IntegrityQueryLanguageSimpleFieldTypes[] values = IntegrityQueryLanguageSimpleFieldTypes
                .values();
        ImmutableMap.Builder<Class<?>, IntegrityQueryLanguageSimpleFieldTypes> builder = ImmutableMap
                .builder();
        for (IntegrityQueryLanguageSimpleFieldTypes aValue : values) {
            builder.put(aValue.fieldType, aValue);
        }

        return builder.build();
    }

    IntegrityQueryLanguageSimpleFieldTypes(Class<?> fieldType,
            Map<ConditionOperator, String> operators) {
        this.fieldType = fieldType;
        this.operators = operators;
    }

    /**
     * Goes through the static lookup with the constant's own class, which is always present in the
     * map.
     */
    public OperatorCapabilities getOperatorCapabilities() {
        return getOperatorCapabilities(fieldType);
    }

    /**
     * Empty when the operator has no entry, for example RICH_TEXT with EQUALS.
     */
    public Optional<String> getRepositoryOperator(ConditionOperator conditionOperator) {
        return Optional.ofNullable(operators.get(conditionOperator));
    }

}
