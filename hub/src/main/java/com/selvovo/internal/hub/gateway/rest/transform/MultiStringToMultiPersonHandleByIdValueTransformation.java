/*
 * Maps each string of a list to a PersonHandle with the single-string by-id transformation,
 * keeping the list's order and length. A null list gives an empty immutable list rather than null.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiStringToMultiPersonHandleByIdValueTransformation extends ValueTransformation<List<String>, List<PersonHandle>> {
	
	private final StringToPersonHandleByIdValueTransformation stringToPersonHandleByIdValueTransformation; 
	
	@Inject
	protected MultiStringToMultiPersonHandleByIdValueTransformation(StringToPersonHandleByIdValueTransformation stringToPersonHandleByIdValueTransformation) {
		super("multi-string-to-multi-person-by-id", "Strings to Persons (ID)", ValueType.createMultiValueType(String.class),ValueType.createMultiValueType(PersonHandle.class));
		this.stringToPersonHandleByIdValueTransformation = Preconditions.checkNotNull(stringToPersonHandleByIdValueTransformation);
	}

	@Override
	@Nullable
	public List<PersonHandle> transform(ValueTransformationContext context, @Nullable List<String> value)
			throws ValidationException {
	
		if (value == null) {
			// Callers get an empty list, not null, for missing input.
			return ImmutableList.of();
		}
		
		// Each string, null included, is passed unchanged to the single transformation, and its
		// result takes the same position in the new list; an exception from any element ends the
		// whole conversion.
		return value.stream().map((String handle) -> {
			return stringToPersonHandleByIdValueTransformation.transform(context, handle);
		}).collect(Collectors.toList());
	
	}

	/**
	 * No configuration is involved, so the builder just wraps this instance.
	 */
	@Override
	public ValueTransformationBuilder<?, List<String>, List<PersonHandle>> copy() {
		return ValueTransformationBuilder.of(this);
	}
}
