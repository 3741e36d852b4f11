/*
 * Maps a boolean to those options of the target field whose labels, lowercased with the English
 * locale, appear in StringToBooleanValueTransformation's trueValues set for true or its
 * falseValues set for false. Options come from the target entity context, and with no target an
 * empty option set is used, so the result is empty. Several options can match, which is why a list
 * is returned.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.StringToBooleanValueTransformation;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@link ValueTransformation} that translates {@link Boolean} values into {@link ValueWithLabel} values.
 * 
 */
public class BooleanToMultiValueWithLabelValueTransformation
        extends AbstractValueTransformation<Boolean, List<ValueWithLabel>> {

    public BooleanToMultiValueWithLabelValueTransformation() {
        super("boolean-to-multi-value-with-label", "Boolean to Multi Select", ValueType.create(Boolean.class),
                ValueType.createMultiValueType(ValueWithLabel.class));
    }

    @Override
    public @Nullable List<ValueWithLabel> transform(ValueTransformationContext context, @Nullable Boolean value)
            throws ValidationException {
        // Null yields an empty list, not null.
        if (value == null) {
            return ImmutableList.of();
        }
        Set<String> labelsMatchingValue = getLabelsMatchingValue(value);

        // The order of the result follows the order of the target's options, filtered in place.
        return context.getTarget()
                .map(EntityContext::listOptions)
                .orElseGet(() -> Options.create())
                .stream()
                .filter(option -> labelsMatchingValue.contains(option.getLabel().toLowerCase(Locale.ENGLISH)))
                .collect(ImmutableList.toImmutableList());
    }

    private Set<String> getLabelsMatchingValue(boolean value) {
        // The primitive parameter means the null check in transform must run before this call.
        return value ? StringToBooleanValueTransformation.trueValues : StringToBooleanValueTransformation.falseValues;
    }
}
