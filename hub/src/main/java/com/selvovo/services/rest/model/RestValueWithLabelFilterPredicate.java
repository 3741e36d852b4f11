/*
 * Filter predicate made of a field descriptor, an option value and an operator from the
 * integration filter layer. The no-argument constructor leaves all three null so an object can be
 * built empty and filled through the setters. The other constructor requires field and operator.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class RestValueWithLabelFilterPredicate extends RestArtifactFilterPredicate {
    private RestFieldDescriptor field;
    private RestOption value;
    private ValueWithLabelFilterPredicate.Operator operator;

    public RestValueWithLabelFilterPredicate() {
    }

    /**
     * Field and operator fail fast with NullPointerException, while value may be null.
     */
    public RestValueWithLabelFilterPredicate(@NonNull RestFieldDescriptor field, RestOption value,
            @NonNull ValueWithLabelFilterPredicate.Operator operator) {
        this.field = Preconditions.checkNotNull(field);
        this.value = value;
        this.operator = Preconditions.checkNotNull(operator);
    }

	/**
	 * Marked nullable because the no-argument constructor and setField can leave it null, despite
	 * the check in the other constructor.
	 */
	public @Nullable
	RestFieldDescriptor getField() {
        return field;
    }

    public void setField(RestFieldDescriptor field) {
        this.field = field;
    }

    public @Nullable
    RestOption getValue() {
        return value;
    }

    public void setValue(RestOption value) {
        this.value = value;
    }

	public @Nullable
	ValueWithLabelFilterPredicate.Operator getOperator() {
        return operator;
    }

    public void setOperator(ValueWithLabelFilterPredicate.Operator operator) {
        this.operator = operator;
    }

}
