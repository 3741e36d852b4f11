/*
 * Describes one filter condition that pairs a field descriptor, an optional labelled option value
 * and an operator, as a subtype of the artifact filter predicate. The no-argument constructor and
 * the setters let any of the three be null, so only the full constructor guarantees that a field
 * and an operator are present.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.filter.MultiValueWithLabelFilterPredicate.Operator;

import org.eclipse.jdt.annotation.NonNull;

public class RestMultiValueWithLabelFilterPredicate extends RestArtifactFilterPredicate {

    private RestFieldDescriptor field;
    private RestOption value;
    private Operator operator;

    public RestMultiValueWithLabelFilterPredicate() {
    }

    public RestMultiValueWithLabelFilterPredicate(@NonNull RestFieldDescriptor field, RestOption value,
            @NonNull Operator operator) {
        // The field and the operator are checked for null here, but the value may be null.
        this.field = Preconditions.checkNotNull(field);
        this.value = value;
        this.operator = Preconditions.checkNotNull(operator);
    }

    public RestFieldDescriptor getField() {
        return field;
    }

    public void setField(RestFieldDescriptor fieldDescriptor) {
        this.field = fieldDescriptor;
    }

    public RestOption getValue() {
        return value;
    }

    public void setValue(RestOption value) {
        this.value = value;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

}
