/*
 * Turns a comma-separated string of option labels into a list of ValueWithLabel entries. Each
 * label is resolved through a ValueWithLabelFinder built from the context. The reverse
 * transformation is built by ReverseTransformations from this instance and a
 * MultiValueWithLabelToLabelStringValueTransformation.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueWithLabelToLabelStringValueTransformation;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.options.ValueWithLabelFinder;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToMultiValueWithLabelByLabelValueTransformation
		extends AbstractValueTransformation<String, List<ValueWithLabel>> {

	public StringToMultiValueWithLabelByLabelValueTransformation() {
		super("string-to-multi-value-with-label-by-label", "String to Options (by Label)", //
				ValueType.create(String.class), ValueType.createMultiValueType(ValueWithLabel.class));
	}

	@Override
	public @Nullable List<ValueWithLabel> transform(ValueTransformationContext context, @Nullable String values) {
		// Unlike the scalar conversions in this package, null or blank input gives an empty list,
		// not null.
		if (values == null || values.trim().isEmpty()) {
			return ImmutableList.of();
		}
		// One finder is created per call and reused for every label in this value.
		ValueWithLabelFinder finder = new ValueWithLabelFinder(context);
		ImmutableList.Builder<ValueWithLabel> builder = ImmutableList.builder();
		// For example, "a, b,,c" looks up "a", "b" and "c" in that order. Duplicates are kept, and
		// the finder decides what happens to an unknown label.
		for (String value : Splitter.on(",").trimResults().omitEmptyStrings().split(values)) {
			builder.add(finder.findValueWithLabel(value));
		}
		return builder.build();
	}

	@Override
	public Optional<ValueTransformation<List<ValueWithLabel>, List<String>>> getReverseTransformation() {
		return ReverseTransformations.createReverseSingleToMultiTransformation(this,
				new MultiValueWithLabelToLabelStringValueTransformation());
	}
}
