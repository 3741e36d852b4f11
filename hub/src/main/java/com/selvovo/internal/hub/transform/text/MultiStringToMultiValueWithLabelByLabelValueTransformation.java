package com.selvovo.internal.hub.transform.text;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.options.ValueWithLabelFinder;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * A one-way-transformation that takes a list of labels and returns a list of {@link ValueWithLabel} sharing that
 * label-value.
 * <p>
 * The returned list of {@link ValueWithLabel} may not be the same size as the input list.
 * <p>
 */
@Component
public class MultiStringToMultiValueWithLabelByLabelValueTransformation
		extends AbstractValueTransformation<List<String>, List<ValueWithLabel>> {

	public MultiStringToMultiValueWithLabelByLabelValueTransformation() {
		super("strings-to-multi-value-with-label-by-label", "Strings to Multi Select (by Label)",
				ValueType.createMultiValueType(String.class), ValueType.createMultiValueType(ValueWithLabel.class));
	}

	@Override
	@Nullable
	public List<ValueWithLabel> transform(ValueTransformationContext context, @Nullable List<String> values) {
		// Null input maps to an empty list, never null.
		if (values == null) {
			return ImmutableList.of();
		}
		// One finder is made per call, so lookups depend on the current context.
		ValueWithLabelFinder finder = new ValueWithLabelFinder(context);

		final ImmutableList.Builder<ValueWithLabel> builder = ImmutableList.builder();
		// Null and blank labels are skipped; duplicates and the given order are kept.
		values.stream().filter(value -> value != null && !value.trim().isEmpty())
				.forEach(value -> builder.add(finder.findValueWithLabel(value)));
		return builder.build();
	}
}
