/*
 * Reverse-maps a list of labelled values by reading only its first element and passing it to a
 * single-value delegate, which returns the candidate source options for it. The class extends the
 * multi-value-to-single-value copy transformation. Its validateSize check runs against the input
 * before the element is read. The builder creates instances that share one formatter, and copy()
 * rebuilds a configured builder from the delegate's stored configuration and formatter.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ReverseValueWithLabelToMultiValueWithLabelCopyValueTransformation extends
		MultiValueToSingleValueCopyTransformation<ValueWithLabel, List<ValueWithLabel>> {

	private static final String ID = "reverse-value-with-label-to-multi-value-with-label";

	private static final String LABEL = "Reverse Copy";

	private final ReverseValueWithLabelToValueWithLabelCopyValueTransformation delegate;

	public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<ValueWithLabel>> builder(
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		return new ValueWithLabelMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, List<ValueWithLabel>>(
				ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.createMultiValueType(ValueWithLabel.class), valueMappingValueFormatter) {

			@Override
            protected ValueTransformation<List<ValueWithLabel>, List<ValueWithLabel>> createTransformation(ValueWithLabelMappingConfiguration configuration) {
				return new ReverseValueWithLabelToMultiValueWithLabelCopyValueTransformation(configuration, valueMappingValueFormatter);
			}

			@Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<ValueWithLabel>> newUnconfiguredBuilder() {
				return builder(valueMappingValueFormatter);
			}

		};
	}

	ReverseValueWithLabelToMultiValueWithLabelCopyValueTransformation(ValueWithLabelMappingConfiguration configuration,
			ValueMappingValueFormatter valueMappingValueFormatter) {
		// Both declared types are lists of labelled values: the input list, and the list of
		// candidates that the delegate returns.
		super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.createMultiValueType(ValueWithLabel.class));
		this.delegate = new ReverseValueWithLabelToValueWithLabelCopyValueTransformation(configuration, valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public List<ValueWithLabel> transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
			throws ValidationException {
		// A null input gives an empty candidate list without calling validateSize or the delegate.
		if (value == null) {
			return ImmutableList.of();
		}
		// Runs before get(0) so the superclass size check applies before the first element is
		// read.
		validateSize(value, context);
		// Elements after the first are not read here; the result is the delegate's list of options
		// whose mappings target that element.
		return delegate.transform(context, value.get(0));
	}

	@Override
	public ValueTransformationBuilder<?, List<ValueWithLabel>, List<ValueWithLabel>> copy() {
		return builder(delegate.getValueMappingValueFormatter()).configure(delegate.getConfiguration());
	}

}
