/*
 * Describes a filter predicate that compares a field's numeric value with a Long using an
 * operator; Lombok generates the getters, setters and no-argument constructor.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.integration.filter.NumberFilterPredicate;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class RestLongFilterPredicate extends RestArtifactFilterPredicate {

	private RestFieldDescriptor field;

	private Long value;

	private NumberFilterPredicate.Operator operator;

	public RestLongFilterPredicate(@NonNull RestFieldDescriptor field, Long value,
			@NonNull NumberFilterPredicate.Operator operator) {
		this.field = field;
		this.value = value;
		this.operator = operator;
	}

}
