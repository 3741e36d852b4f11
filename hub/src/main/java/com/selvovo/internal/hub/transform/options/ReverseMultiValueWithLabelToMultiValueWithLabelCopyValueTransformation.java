/*
 * Reverses an option mapping over a list of labelled values. A single-value delegate maps each
 * input value to the list of source options whose mapping targets it. The per-value candidate
 * lists are then combined into every way of picking one candidate per input position. The static
 * builder creates instances that share one formatter. copy() rebuilds a configured builder from
 * the configuration and formatter stored in the delegate.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ReverseMultiValueWithLabelToMultiValueWithLabelCopyValueTransformation
		extends
		ValueTransformation<List<ValueWithLabel>, List<List<ValueWithLabel>>> {

	private static final String ID = "reverse-multi-value-with-label-to-multi-value-with-label";

	private static final String LABEL = "Reverse Copy";

	/**
	 * Does the reverse lookup for each single value and holds the mapping configuration and
	 * formatter that copy() reads back.
	 */
	private final ReverseValueWithLabelToValueWithLabelCopyValueTransformation delegate;

	public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<List<ValueWithLabel>>> builder(
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		return new ValueWithLabelMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, List<List<ValueWithLabel>>>(
				ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
				ValueType.createMultiValueType(ValueType.createMultiValueType(ValueWithLabel.class).getType()),
				valueMappingValueFormatter) {
			@Override
            protected ValueTransformation<List<ValueWithLabel>, List<List<ValueWithLabel>>> createTransformation(ValueWithLabelMappingConfiguration configuration) {
				return new ReverseMultiValueWithLabelToMultiValueWithLabelCopyValueTransformation(configuration, valueMappingValueFormatter);
			}

			@Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<List<ValueWithLabel>>> newUnconfiguredBuilder() {
				return builder(valueMappingValueFormatter);
			}
		};
	}

	/**
	 * Package-private; instances come from the builder's createTransformation, which passes in the
	 * configured mapping and the builder's formatter.
	 */
	ReverseMultiValueWithLabelToMultiValueWithLabelCopyValueTransformation(
			ValueWithLabelMappingConfiguration configuration, ValueMappingValueFormatter valueMappingValueFormatter) {
		super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
				ValueType.createMultiValueType(ValueType.createMultiValueType(ValueWithLabel.class).getType()));
		this.delegate = new ReverseValueWithLabelToValueWithLabelCopyValueTransformation(configuration,
				valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public List<List<ValueWithLabel>> transform(ValueTransformationContext context,
			@Nullable List<ValueWithLabel> value) throws ValidationException {
		// A null input yields an empty list of combinations rather than null.
		if (value == null) {
			return ImmutableList.of();
		}

		// Builds one candidate list per input value, in input order; the position of each list
		// decides which position it fills in every combination.
		List<List<ValueWithLabel>> targetValuesForEachSourceValue = value.stream()
				.map(v -> delegate.transform(context, v)).collect(Collectors.toList());

		return formatToPossibleForwardTransformInputs(targetValuesForEachSourceValue);
	}

	@Override
	public ValueTransformationBuilder<?, List<ValueWithLabel>, List<List<ValueWithLabel>>> copy() {
		return builder(delegate.getValueMappingValueFormatter()).configure(delegate.getConfiguration());
	}

    private List<List<ValueWithLabel>> formatToPossibleForwardTransformInputs(
            List<List<ValueWithLabel>> targetValuesForEachSourceValue) {
        // Starts empty, which addToAccumulator reads as no list consumed yet. An empty input list
        // leaves it empty, so it returns no combinations rather than one empty combination.
        List<List<ValueWithLabel>> possibleForwardTransformInputs = ImmutableList.of();
		List<List<ValueWithLabel>> remaining = new ArrayList<>(targetValuesForEachSourceValue);
		while (!remaining.isEmpty()) {
			// Lists are consumed front to back so each combination keeps input order. Example:
			// candidates [[x1, x2], [y1, y2]] give [x1], [x2] after the first step and [x1, y1],
			// [x2, y1], [x1, y2], [x2, y2] after the second.
			possibleForwardTransformInputs = addToAccumulator(possibleForwardTransformInputs, remaining.remove(0));
			// Once any candidate list is empty no combination can exist. Returning here also stops
			// addToAccumulator from treating a later list as the first one.
			if (possibleForwardTransformInputs.isEmpty()) {
				return possibleForwardTransformInputs;
			}
		}

		return possibleForwardTransformInputs;
	}

	// Extends every accumulated combination with each of the given values.
	private List<List<ValueWithLabel>> addToAccumulator(List<List<ValueWithLabel>> accumulator,
			List<ValueWithLabel> values) {
		// An empty accumulator means no list has been added yet, so each value becomes a
		// combination of its own. This also means an empty list in the first position leaves the
		// accumulator empty, and the caller then stops there, giving an empty product.
		if (accumulator.isEmpty()) {
			return values.stream().map(element -> Lists.newArrayList(element)).collect(Collectors.toList());
		} else {

			// The outer loop runs over the new values and the inner loop over existing
			// combinations, so earlier positions vary fastest in the output. The result size is
			// the product of the list sizes.
			ImmutableList.Builder<List<ValueWithLabel>> builder = ImmutableList.builder();
			for (ValueWithLabel value : values) {
				for (List<ValueWithLabel> list : accumulator) {
					builder.add(copyAndAppendToEnd(list, value));
				}
			}

			return builder.build();
		}
	}

	private List<ValueWithLabel> copyAndAppendToEnd(List<ValueWithLabel> list, ValueWithLabel element) {
		// Copies the list so one accumulated prefix can be extended by several values without the
		// extensions sharing a list.
		List<ValueWithLabel> newList = new ArrayList<>(list);
		newList.add(element);
		return newList;
	}
}
