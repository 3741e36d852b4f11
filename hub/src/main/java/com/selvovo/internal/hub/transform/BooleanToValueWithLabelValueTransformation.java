/*
 * Picks a single option for a boolean by reusing the multi-select transformation and taking its
 * first matching option. A non-null boolean that matches no option fails with a
 * ValidationException rather than returning null, while a null boolean stays null. The reverse
 * mapping is built from ValueWithLabelToBooleanValueTransformation.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToBooleanValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * {@link ValueTransformation} that translates {@link Boolean} values into {@link ValueWithLabel} values.
 * 
 */
@Component
public class BooleanToValueWithLabelValueTransformation extends AbstractValueTransformation<Boolean, ValueWithLabel> {

    /**
     * Built directly with new, as the multi-select class carries no component annotation; one
     * instance serves every call.
     */
    private final BooleanToMultiValueWithLabelValueTransformation delegate = new BooleanToMultiValueWithLabelValueTransformation();

    public BooleanToValueWithLabelValueTransformation() {
        super("boolean-to-value-with-label", "Boolean to Single Select", ValueType.create(Boolean.class),
                ValueType.create(ValueWithLabel.class));
    }

    @Override
    public @Nullable ValueWithLabel transform(ValueTransformationContext context, @Nullable Boolean value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // The first orElseThrow handles a null list from the delegate and the second an empty one.
        // For example, true against a field whose lowercased option labels are all outside
        // trueValues gives an empty list and throws. When several options match, the first one in
        // option order wins.
        return Optional.ofNullable(delegate.transform(context, value))
                .orElseThrow(() -> createValidationException(value))
                .stream()
                .findFirst()
                .orElseThrow(() -> createValidationException(value));
    }

    @Override
    public Optional<ValueTransformation<ValueWithLabel, List<Boolean>>> getReverseTransformation() {
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new ValueWithLabelToBooleanValueTransformation());
    }

    /**
     * The boolean fills the {0} slot of the message.
     */
    private ValidationException createValidationException(boolean value) {
        return ValidationStatus.builder()
                .add("No option available for boolean value of {0}.", value)
                .toException();
    }
}
