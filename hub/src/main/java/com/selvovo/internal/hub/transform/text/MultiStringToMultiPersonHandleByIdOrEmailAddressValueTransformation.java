/*
 * Converts a list of strings to person handles by running each element through the injected
 * single-string transformation. The results are collected in input order.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiStringToMultiPersonHandleByIdOrEmailAddressValueTransformation
		extends AbstractValueTransformation<List<String>, List<PersonHandle>> {

	private final StringToPersonHandleByIdOrEmailAddressValueTransformation singlePersonTransform;

	@Inject
	MultiStringToMultiPersonHandleByIdOrEmailAddressValueTransformation(
			StringToPersonHandleByIdOrEmailAddressValueTransformation singlePersonTransform) {
		super("strings-to-multi-person-handle", "Strings to Persons (by ID or Email)",
				ValueType.createMultiValueType(String.class), ValueType.createMultiValueType(PersonHandle.class));
		this.singlePersonTransform = Preconditions.checkNotNull(singlePersonTransform);
	}

	@Override
	@Nullable
	public List<PersonHandle> transform(ValueTransformationContext context, @Nullable List<String> values)
			throws ValidationException {
		if (values == null) {
			// A null list gives an empty list, not null, so this method returns a list in every
			// case that does not throw.
			return ImmutableList.of();
		}
		ImmutableList.Builder<PersonHandle> handles = ImmutableList.builder();
		for (String componentValue : values) {
			PersonHandle handle = singlePersonTransform.transform(context, componentValue);
			// Elements the single transformation maps to null are dropped, so the result can be
			// shorter than the input. A ValidationException from any element aborts the whole
			// conversion.
			if (handle != null) {
				handles.add(handle);
			}
		}
		return handles.build();
	}

}
