/*
 * Reverse-maps one labelled value through a single-value delegate and wraps each resulting
 * candidate option in its own one-element list, giving the nested-list shape of a multi-value
 * target. Example: if the delegate yields [x1, x2], transform returns [[x1], [x2]]. The builder
 * creates instances that share one formatter. copy() rebuilds a configured builder from the
 * configuration and formatter held by the delegate.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ReverseMultiValueWithLabelToValueWithLabelCopyValueTransformation extends
		ValueTransformation<ValueWithLabel, List<List<ValueWithLabel>>> {

	private static final String ID = "reverse-multi-value-with-label-to-value-with-label";

	private static final String LABEL = "Reverse Copy";

	/**
	 * Holds the mapping configuration and formatter; copy() reads them back from it.
	 */
	private final ReverseValueWithLabelToValueWithLabelCopyValueTransformation delegate;

	public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<List<ValueWithLabel>>> builder(
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		return new ValueWithLabelMappingConfigurationValueTransformationBuilder<ValueWithLabel, List<List<ValueWithLabel>>>(
				ID, LABEL, ValueType.create(ValueWithLabel.class), ValueType.createMultiValueType(ValueType.createMultiValueType(ValueWithLabel.class).getType()), valueMappingValueFormatter) {

			@Override
            protected ValueTransformation<ValueWithLabel, List<List<ValueWithLabel>>> createTransformation(ValueWithLabelMappingConfiguration configuration) {
				return new ReverseMultiValueWithLabelToValueWithLabelCopyValueTransformation(configuration, valueMappingValueFormatter);
			}

			@Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<List<ValueWithLabel>>> newUnconfiguredBuilder() {
				return builder(valueMappingValueFormatter);
			}

		};
	}

	ReverseMultiValueWithLabelToValueWithLabelCopyValueTransformation(ValueWithLabelMappingConfiguration configuration,
			ValueMappingValueFormatter valueMappingValueFormatter) {
		// The source type is a single labelled value; the target is a list of lists of labelled
		// values.
		super(ID, LABEL, ValueType.create(ValueWithLabel.class), ValueType.createMultiValueType(ValueType.createMultiValueType(ValueWithLabel.class).getType()));
		this.delegate = new ReverseValueWithLabelToValueWithLabelCopyValueTransformation(configuration, valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public List<List<ValueWithLabel>> transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
			throws ValidationException {
		// A null input is passed to the delegate unchanged. checkNotNull throws
		// NullPointerException if the delegate returns null. If there are no candidates, the outer
		// list is empty.
		return Preconditions.checkNotNull(delegate.transform(context, value)).stream()
				.map(element -> Lists.newArrayList(element)).collect(Collectors.toList());
	}

	@Override
	public ValueTransformationBuilder<?, ValueWithLabel, List<List<ValueWithLabel>>> copy() {
		return builder(delegate.getValueMappingValueFormatter()).configure(delegate.getConfiguration());
	}

}
