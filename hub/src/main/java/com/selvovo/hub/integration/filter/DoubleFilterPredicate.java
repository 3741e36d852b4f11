/*
 * Adds nothing beyond fixing NumberFilterPredicate's type argument to Double.
 */
package com.selvovo.hub.integration.filter;

import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;

public class DoubleFilterPredicate extends NumberFilterPredicate<Double> {

    DoubleFilterPredicate(FieldDescriptor<Double> fieldDescriptor, Optional<Double> value, Operator operator) {
        super(fieldDescriptor, value, operator);
    }

}
