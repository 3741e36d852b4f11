/*
 * Offers static factories for predicates that test an object against a given ValueType; the
 * private constructor blocks instantiation.
 */
package com.selvovo.hub.type;

import com.selvovo.internal.hub.type.ValueMatchesValueTypePredicate;

import java.util.function.Predicate;

public class ValueTypePredicates {

    private ValueTypePredicates() {
    }

    public static Predicate<Object> valueMatches(ValueType<?> valueType) {
        return new ValueMatchesValueTypePredicate(valueType);
    }

}
