/*
 * Checks a value against the shape of a value type, recursing into components: null always
 * matches, a unary type needs an assignable class, a list type needs every element to match, and a
 * tuple needs an equal-size list matched position by position.
 */
package com.selvovo.internal.hub.type;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueType.Cardinality;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public class ValueMatchesValueTypePredicate implements Predicate<Object> {

    private final ValueType<?> valueType;

    public ValueMatchesValueTypePredicate(ValueType<?> valueType) {
        this.valueType = checkNotNull(valueType, "Must provide a valueType");
    }

    @Override
    public boolean test(@Nullable Object value) {
        return matches(valueType, value);
    }

    private static boolean matches(ValueType<?> valueType, @Nullable Object value) {
        if (value == null) {
            return true;
        }
        if (valueType.getCardinality() == Cardinality.UNARY) {
            return valueType.getType().isAssignableFrom(value.getClass());
        }
        if (!(value instanceof List)) {
            return false;
        }
        List<?> listValue = (List<?>)value;

        List<ValueType<?>> componentTypes = valueType.getComponentTypes();
        if (valueType.getCardinality() == Cardinality.LIST) {
            // Only the first component type is used, and an empty list matches because allMatch on
            // an empty stream is true.
            return listValue.stream().allMatch(new ValueMatchesValueTypePredicate(componentTypes.get(0)));
        }
        // it's a tuple
        if (listValue.size() != componentTypes.size()) {
            return false;
        }
        // Component types String and Long match List.of("a", 3L) but not List.of(3L, "a"); a null
        // element matches at any position.
        for (int x = 0; x < componentTypes.size(); x++) {
            if (!matches(componentTypes.get(x), listValue.get(x))) {
                return false;
            }
        }
        return true;
    }

}
