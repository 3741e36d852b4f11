/*
 * String filter predicate made of a field descriptor, a comparison value and an operator from
 * StringFilterPredicate.Operator. The fields can be set by the constructor or changed later
 * through setters.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.filter.StringFilterPredicate;

import org.eclipse.jdt.annotation.NonNull;

public class RestStringFilterPredicate extends RestArtifactFilterPredicate {

	private RestFieldDescriptor field;
	private String value;
	private StringFilterPredicate.Operator operator;

	/**
	 * Field and operator are required here, but value may be null. The no-argument constructor and
	 * the setters allow nulls anywhere, so only instances built through this constructor are sure
	 * to have a non-null field and operator.
	 */
	public RestStringFilterPredicate(@NonNull RestFieldDescriptor field, String value,
			@NonNull StringFilterPredicate.Operator operator) {
		super();
		this.field = checkNotNull(field);
		this.value = value;
		this.operator = checkNotNull(operator);
	}

	/**
	 * Construct an empty record.
	 */
	public RestStringFilterPredicate() {
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public void setField(RestFieldDescriptor field) {
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public StringFilterPredicate.Operator getOperator() {
		return operator;
	}

	public void setOperator(StringFilterPredicate.Operator operator) {
		this.operator = operator;
	}

}
