/*
 * Checks a runtime value against a ValueType, recursing through tuple and list cardinalities and
 * testing plain instances at the unary level; a mismatch throws IllegalArgumentException.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueType.Cardinality;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class VariableTypeTransformationPreconditions {
    public static void checkValueMatchesType(ValueType<?> type, @Nullable Object value)
            throws IllegalArgumentException {
        Preconditions.checkArgument(valueMatchesType(type, value), "Expected %s to match type %s", value, type);
    }

    private static boolean valueMatchesType(ValueType<?> type, @Nullable Object value) {
        // Null matches any type, both at the top level and inside lists or tuples.
        if (value == null) {
            return true;
        }
        if (type.getCardinality() == Cardinality.TUPLE) {
            if (!(value instanceof List<?>)) {
                return false;
            }
            // A tuple needs a list with exactly one element per component type, checked position
            // by position. For example, types [String, URI] accept ["a", uri] but reject ["a"] or
            // [uri, "a"].
            if (((List<?>)value).size() != type.getComponentTypes().size()) {
                return false;
            }
            return Streams
                    .zip(type.getComponentTypes().stream(), ((List<?>)value).stream(),
                            (componentType, component) -> valueMatchesType(componentType, component))
                    .allMatch(matches -> matches);
        } else if (type.getCardinality() == Cardinality.LIST) {
            if (!(value instanceof List<?>)) {
                return false;
            }
            // Every list item is checked against the first component type only, and an empty list
            // always matches.
            return ((List<?>)value).stream()
                    .allMatch(item -> valueMatchesType((ValueType<?>)type.getComponentTypes().get(0), item));
        } else if (type.getCardinality() == Cardinality.UNARY) {
            return type.getType().isInstance(value);
        }
        // Any other cardinality is rejected rather than treated as a match.
        throw new UnsupportedOperationException(
                MessageFormat.format("Unsupported cardinality: {0}", type.getCardinality()));
    }

    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private VariableTypeTransformationPreconditions() {
    }
}
