/*
 * Maps a ValueWithLabel to an option looked up by label, driven by a
 * ValueWithLabelMappingConfiguration. transform first replaces the input with the source entity's
 * option of the same id. It then tries the explicit mapping and, when the configuration has a
 * default for unmapped values, the default mapping, in that order. A mapping with no target yields
 * null and a found option ends the search; if no step finds an option, an unmapped-value exception
 * is thrown. Lookups use an OptionLookupService over the formatter, and the same formatter renders
 * the value in that exception.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMapping;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ValueWithLabelToValueWithLabelCopyValueTransformation
        extends ValueTransformation<ValueWithLabel, ValueWithLabel> {
    private static final String ID = "copy-value-with-label";
    private static final String LABEL = "Copy";

    private final ValueWithLabelMappingConfiguration configuration;
    private final ValueMappingValueFormatter valueMappingValueFormatter;

    private static ValueType<ValueWithLabel> createValueType() {
        return ValueType.create(ValueWithLabel.class);
    }

    /**
     * A configuration with no explicit mappings and its boolean flag set to true.
     */
    static ValueWithLabelMappingConfiguration defaultConfiguration() {
        return new ValueWithLabelMappingConfiguration(ImmutableList.of(), true);
    }

    public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, ValueWithLabel> builder(
            final ValueMappingValueFormatter valueMappingValueFormatter) {
        return new ValueWithLabelMappingConfigurationValueTransformationBuilder<ValueWithLabel, ValueWithLabel>(
                ID, LABEL, createValueType(), createValueType(),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<ValueWithLabel, ValueWithLabel> createTransformation(
                    ValueWithLabelMappingConfiguration configuration) {
                return new ValueWithLabelToValueWithLabelCopyValueTransformation(configuration,
                        valueMappingValueFormatter);
            }

            @Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, ValueWithLabel> newUnconfiguredBuilder() {
                return ValueWithLabelToValueWithLabelCopyValueTransformation.builder(valueMappingValueFormatter);
            }
        };
    }

    ValueWithLabelToValueWithLabelCopyValueTransformation(final ValueWithLabelMappingConfiguration configuration,
            final ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ID, LABEL, createValueType(), createValueType());
        this.configuration = Preconditions.checkNotNull(configuration);
        this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
    }

    @Override
    @Nullable
    public ValueWithLabel transform(ValueTransformationContext context, @Nullable ValueWithLabel value) {
        ValueWithLabel sourceValue = value;
        if (sourceValue != null) {
            // When the context has a source entity, the input is replaced by that entity's option
            // with the same id, if one exists, so mappings see the entity's own option; a null
            // input skips this and reaches the steps as null.
            sourceValue = valueWithUniqueLabel(context, sourceValue);
        }
        // The list always holds the explicit step and adds a default step only when a default for
        // unmapped values is set, so it is never empty and getLast below always has an element.
        List<MappingStep> mappingSteps = getMappingSteps();
        // See if there's an explicit mapping...
        for (MappingStep step : mappingSteps) {
            ValueWithLabelMapping mapping = step.getMapping(sourceValue);
            if (mapping == null) {
                continue;
            }

            // The target could be none, in which case no value is returned.
            String targetLabel = mapping.getTarget();
            if (targetLabel == null) {
                return null;
            }

            // Only the last step uses the checked lookup, so a missing target on an earlier step
            // falls through to the next one. For example, with "A"→"X" plus a default "Z", a
            // missing "X" leads to a checked lookup of "Z"; with no default, "X" itself is looked
            // up checked.
            Optional<ValueWithLabel> result = lookupOptionByLabel(context, targetLabel,
                    Iterables.getLast(mappingSteps).equals(step));
            if (result.isPresent()) {
                return result.get();
            }
        }
        // Unmapped values are an error
        throw createUnmappedValueException(sourceValue);
    }

    private List<MappingStep> getMappingSteps() {
        // The cast gives the method reference a target type; transform compares steps by identity,
        // which works because these same instances end up in the returned list.
        List<MappingStep> steps = Lists.newArrayList((MappingStep) configuration::getMapping);
        if (configuration.getDefaultForUnmappedValues() != null) {
            steps.add(configuration::getDefaultMappingForUnmappedValues);
        }
        return ImmutableList.copyOf(steps);
    }

    private Optional<ValueWithLabel> lookupOptionByLabel(ValueTransformationContext context, String targetLabel,
            boolean isStrict) {
        OptionLookupService optionLookupService = new OptionLookupService(valueMappingValueFormatter);
        if (isStrict) {
            // The checked result is wrapped in Optional.of, so the checked lookup must return a
            // non-null option.
            return Optional.of(optionLookupService.lookupOptionByLabelChecked(context, targetLabel));
        } else {
            return optionLookupService.lookupOptionByLabel(context, targetLabel);
        }
    }

    private ValueWithLabel valueWithUniqueLabel(ValueTransformationContext context, ValueWithLabel value) {
        // Without a source entity in the context, the value is kept as given.
        return context.getSource().map(source -> valueWithUniqueLabel(source, value)).orElse(value);
    }

    private ValueWithLabel valueWithUniqueLabel(EntityContext context, ValueWithLabel value) {
        Options options = context.listOptions();
        return Optional.ofNullable(options.getValueById(value.getId())).orElse(value);
    }

    private ValidationException createUnmappedValueException(@Nullable ValueWithLabel value) {
        // The exception is built from the formatted input, which may be null when no value was
        // given, together with the whole configuration.
        return new UnmappedOptionExceptionFactory<ValueWithLabelMapping, String, String>(valueMappingValueFormatter)
                .createException(valueMappingValueFormatter.format(value), configuration);
    }

    ValueWithLabelMappingConfiguration getConfiguration() {
        return configuration;
    }

    ValueMappingValueFormatter getValueMappingValueFormatter() {
        return valueMappingValueFormatter;
    }

    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, ValueWithLabel> copy() {
        return builder(valueMappingValueFormatter).configure(configuration);
    }

    @Override
    public Optional<ValueTransformation<ValueWithLabel, List<ValueWithLabel>>> getReverseTransformation() {
        // The reverse is created through its own builder with this configuration and formatter,
        // and maps a single value back to a list.
        return Optional.of(ReverseValueWithLabelToValueWithLabelCopyValueTransformation
                .builder(valueMappingValueFormatter).configure(configuration).create());
    }

    @FunctionalInterface
    private static interface MappingStep {
        @Nullable
        ValueWithLabelMapping getMapping(@Nullable ValueWithLabel inputValue);
    }
}
