/*
 * Filter predicate comparing a duration field against a Long value using a duration filter
 * operator.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.filter.DurationFilterPredicate.Operator;

import org.eclipse.jdt.annotation.NonNull;

public class RestDurationFilterPredicate extends RestArtifactFilterPredicate {
	private RestFieldDescriptor field;
	private Long value;
	private Operator operator;

	/**
	 * Rejects a null field or operator with NullPointerException but accepts a null value; the
	 * no-argument constructor and the setters skip every check, so a predicate built that way may
	 * hold null in any field.
	 */
	public RestDurationFilterPredicate(@NonNull RestFieldDescriptor field, Long value, @NonNull Operator operator) {
		this.field = checkNotNull(field);
		this.value = value;
		this.operator = checkNotNull(operator);
	}

	public RestDurationFilterPredicate() {
	}
	
	public RestFieldDescriptor getField() {
		return field;
	}
	
	public void setField(RestFieldDescriptor field) {
		this.field = field;
	}
	
	public Long getValue() {
		return value;
	}
	
	public void setValue(Long value) {
		this.value = value;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
