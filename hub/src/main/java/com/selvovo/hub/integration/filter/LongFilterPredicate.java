/*
 * Number filter predicate for Long-valued fields, inheriting all comparisons and value checks from
 * NumberFilterPredicate.
 */
package com.selvovo.hub.integration.filter;

import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;

public class LongFilterPredicate extends NumberFilterPredicate<Long> {
    LongFilterPredicate(FieldDescriptor<Long> fieldDescriptor, Optional<Long> value, Operator operator) {
        super(fieldDescriptor, value, operator);
    }
}
