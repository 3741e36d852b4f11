/*
 * Filter predicate that pairs a field descriptor with a boolean operator; the predicate type
 * adapter writes it with the type name "boolean".
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.filter.BooleanFilterPredicate;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Filter predicate for boolean fields.
 */
public class RestBooleanFilterPredicate extends RestArtifactFilterPredicate {

    private RestFieldDescriptor field;

    private BooleanFilterPredicate.Operator operator;

    public RestBooleanFilterPredicate(@NonNull RestFieldDescriptor field,
            @NonNull BooleanFilterPredicate.Operator operator) {
        super();
        // The full constructor rejects null arguments with NullPointerException. The no-arg
        // constructor and the setters allow nulls, so getters may return null on an instance built
        // that way.
        this.field = Preconditions.checkNotNull(field);
        this.operator = Preconditions.checkNotNull(operator);
    }

    public RestBooleanFilterPredicate() {
    }

    public RestFieldDescriptor getField() {
        return field;
    }

    public void setField(RestFieldDescriptor field) {
        this.field = field;
    }

    public BooleanFilterPredicate.Operator getOperator() {
        return operator;
    }

    public void setOperator(BooleanFilterPredicate.Operator operator) {
        this.operator = operator;
    }
}
