/*
 * Turns a REST option into a ValueWithLabel and prefers an option already defined on the target
 * entity. transform reads the option list of the context's target entity, or an empty list when
 * there is no target. It picks the first option whose id equals the REST option's value. If none
 * matches, it builds a ValueWithLabel from the REST option's own value and label through a
 * supplier that runs only in that case.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestOption;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class OptionToValueWithLabelTransformation extends
        ValueTransformation<RestOption, ValueWithLabel> {

    public OptionToValueWithLabelTransformation() {
        // Registers the transformation under its id and display name, with RestOption as the
        // source type and ValueWithLabel as the target type.
        super("option-to-value-with-label", "Option to Option", ValueType.create(RestOption.class),
                ValueType.create(ValueWithLabel.class));
    }

    @Override
    public @Nullable
    ValueWithLabel transform(ValueTransformationContext context, @Nullable RestOption restOption)
            throws ValidationException {
        if (restOption == null) {
            return null;
        }

        // With no target entity the empty Options makes the lookup below find nothing, so the
        // result always comes from the REST option itself.
        Options options = context
                .getTarget()
                .map(EntityContext::listOptions)
                .orElse(Options.create());

        Optional<ValueWithLabel> valueFromOption = Optional.empty();

        if (!options.isEmpty()) {
            valueFromOption = options
                    .toList()
                    .stream()
                    .filter(option -> option.getId().equals(restOption.getValue()))
                    .findFirst();
        }
        // orElseGet runs the supplier only when no entity option matched, so a REST option with
        // neither value nor label fails only on that path.
        return valueFromOption.orElseGet(generateValueWithLabelFromRestOption(restOption));
    }

    private Supplier<ValueWithLabel> generateValueWithLabelFromRestOption(RestOption restOption) {
        return () -> {
            // With value "v1" and label "High" the result carries both. With only "v1" it carries
            // just the value. With only "High" the label is passed as the single argument. If both
            // are null, the last checkNotNull throws NullPointerException.
            if (restOption.getLabel() != null && restOption.getValue() != null) {
                return ValueWithLabel.create(Preconditions.checkNotNull(restOption.getValue()),
                        Preconditions.checkNotNull(restOption.getLabel()));
            } else if (restOption.getValue() != null) {
                return ValueWithLabel.create(Preconditions.checkNotNull(restOption.getValue()));
            } else {
                return ValueWithLabel.create(Preconditions.checkNotNull(restOption.getLabel()));
            }
        };
    }

    @Override
    public ValueTransformationBuilder<?, RestOption, ValueWithLabel> copy() {
        return ValueTransformationBuilder.of(this);
    }
}
