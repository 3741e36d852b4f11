/*
 * Filter predicate comparing a numeric field against a Double value using a number filter
 * operator, mutable through setters.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.integration.filter.NumberFilterPredicate.Operator;

import lombok.NonNull;

public class RestDoubleFilterPredicate extends RestArtifactFilterPredicate {

	private RestFieldDescriptor field;
	private Double value;
	private Operator operator;

	/**
	 * The body stores the arguments as given; the no-argument constructor at the end of the class
	 * leaves all three fields null until the setters run.
	 */
	public RestDoubleFilterPredicate(@NonNull RestFieldDescriptor field, Double value, @NonNull Operator operator) {
		this.field = field;
		this.value = value;
		this.operator = operator;
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public Double getValue() {
		return value;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setField(RestFieldDescriptor field) {
		this.field = field;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public RestDoubleFilterPredicate() {
	}

}
