/*
 * A Guava Function that turns a ValueWithLabel into its id string; Preconditions.checkNotNull
 * rejects a null input with a NullPointerException, so no null id is returned.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ValueWithLabelToIdConverter implements Function<ValueWithLabel, String> {

    @Override
    @NonNull
    public String apply(@Nullable ValueWithLabel input) {
        ValueWithLabel valueWithLabel = Preconditions.checkNotNull(input);
        return valueWithLabel.getId();
    }

}
