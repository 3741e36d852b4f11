/*
 * Performs the reverse of an option copy for one labelled value. It finds every configured mapping
 * whose target equals the value and turns each mapping's source label back into an option through
 * an OptionLookupService. When the context has a source entity, the value is first replaced by
 * that entity's option with the same id, so the match is made against the entity's own option
 * object. The other reverse transformations in this package wrap an instance of this class and
 * read its configuration and formatter back through the package-private getters.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class ReverseValueWithLabelToValueWithLabelCopyValueTransformation extends
		ValueTransformation<ValueWithLabel, List<ValueWithLabel>> {

	private static final String ID = "reverse-copy-value-with-label";

	private static final String LABEL = "Reverse Copy";

	private final ValueWithLabelMappingConfiguration configuration;

	private final ValueMappingValueFormatter valueMappingValueFormatter;

	private final OptionLookupService optionLookupService;

	public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<ValueWithLabel>> builder(
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		return new ValueWithLabelMappingConfigurationValueTransformationBuilder<ValueWithLabel, List<ValueWithLabel>>(
				ID, LABEL, ValueType.create(ValueWithLabel.class), ValueType.createMultiValueType(ValueWithLabel.class), valueMappingValueFormatter) {

			@Override
            protected ValueTransformation<ValueWithLabel, List<ValueWithLabel>> createTransformation(ValueWithLabelMappingConfiguration configuration) {
				return new ReverseValueWithLabelToValueWithLabelCopyValueTransformation(configuration, valueMappingValueFormatter);
			}

			@Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<ValueWithLabel>> newUnconfiguredBuilder() {
				return builder(valueMappingValueFormatter);
			}

		};
	}

	ReverseValueWithLabelToValueWithLabelCopyValueTransformation(ValueWithLabelMappingConfiguration configuration,
			ValueMappingValueFormatter valueMappingValueFormatter) {
		super(ID, LABEL, ValueType.create(ValueWithLabel.class), ValueType.createMultiValueType(ValueWithLabel.class));
		// Both arguments are required; a null configuration or formatter fails here with
		// NullPointerException rather than at transform time.
		this.configuration = Preconditions.checkNotNull(configuration);
		this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
		// Built once per transformation from the same formatter, so all label lookups share one
		// service for the object's lifetime.
		this.optionLookupService = new OptionLookupService(valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public List<ValueWithLabel> transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
			throws ValidationException {
		// Yields one entry per mapping with a matching target, in the order getMappingsWithTarget
		// returns them. A value that no mapping targets gives an empty list, not an error.
		return configuration.getMappingsWithTarget(uniqueValue(context, value)).stream()
				.map(ValueMapping::getSource)
				.map(label -> lookupOption(context, label))
				.collect(Collectors.toList());
	}

	@Nullable
	private ValueWithLabel uniqueValue(final ValueTransformationContext context, @Nullable ValueWithLabel value) {
		// Optional.map turns a null result into an empty Optional, so orElse falls back to the
		// given value in three cases: no source entity, a null value, or no option with that id.
		// Example: if the source entity's options hold id 7, a value with id 7 is swapped for that
		// option. If id 8 is absent, a value with id 8 is kept as is.
		return context.getSource().map(EntityContext::listOptions).map(options -> {
			return value != null ? options.getValueById(value.getId()) : null;
		}).orElse(value);
	}

	@Override
	public ValueTransformationBuilder<?, ValueWithLabel, List<ValueWithLabel>> copy() {
		return builder(valueMappingValueFormatter).configure(configuration);
	}

	@Nullable
	private ValueWithLabel lookupOption(ValueTransformationContext context, @Nullable String optionLabel) {
		// A mapping without a source label adds a null element to the result list instead of a
		// lookup.
		if (optionLabel == null) {
			return null;
		}
		return optionLookupService.lookupOptionByLabelChecked(context, optionLabel);
	}

	/**
	 * Read by the wrapping transformations' copy() so the rebuilt builder gets the same mapping
	 * configuration.
	 */
	ValueWithLabelMappingConfiguration getConfiguration() {
		return configuration;
	}

	ValueMappingValueFormatter getValueMappingValueFormatter() {
		return valueMappingValueFormatter;
	}
}
