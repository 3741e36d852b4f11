/*
 * Filter predicate comparing a date field against a LocalDate using a date filter operator.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.filter.DateFilterPredicate.Operator;

import java.time.LocalDate;

import org.eclipse.jdt.annotation.NonNull;

public class RestDateFilterPredicate extends RestArtifactFilterPredicate {

	private RestFieldDescriptor field;
	private LocalDate value;
	private Operator operator;

	/**
	 * field and operator must be non-null or a NullPointerException is thrown, while value may be
	 * null; the no-argument constructor and the setters skip these checks and can leave any field
	 * null.
	 */
	public RestDateFilterPredicate(@NonNull RestFieldDescriptor field, LocalDate value, @NonNull Operator operator) {
		this.field = checkNotNull(field);
		this.value = value;
		this.operator = checkNotNull(operator);
	}

	public RestDateFilterPredicate() {
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public void setField(RestFieldDescriptor field) {
		this.field = field;
	}

	public LocalDate getValue() {
		return value;
	}

	public void setValue(LocalDate value) {
		this.value = value;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
