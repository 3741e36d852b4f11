/*
 * Maps a string to one of the target field's options by exact ID. The public constructor passes
 * false, so an unknown ID becomes a new ValueWithLabel when the field has the ACCEPTS_NEW_VALUE
 * constraint and raises a ValidationException quoting the input otherwise. Null or whitespace-only
 * input gives null. A missing target supplies an empty option set, so any non-blank input counts
 * as unknown. The reverse direction turns an option back into its ID string through
 * ReverseTransformations.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToIdStringValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToValueWithLabelByIdValueTransformation extends AbstractValueTransformation<String,ValueWithLabel> {

    /**
     * Selects the id and label variant and whether an unmatched ID returns null instead of going
     * through the new-value check.
     */
    private final boolean invalidValuesAsNull;
    
    public StringToValueWithLabelByIdValueTransformation() {
        this(false);
    }
    
    private StringToValueWithLabelByIdValueTransformation(boolean invalidValuesAsNull) {
        // Static helpers compute the id and label from the flag because they must be passed to the
        // super constructor before fields exist.
        super(createId(invalidValuesAsNull), createLabel(invalidValuesAsNull), ValueType.create(String.class), ValueType.create(ValueWithLabel.class));
        this.invalidValuesAsNull = invalidValuesAsNull;
    }

    private static String createId(boolean invalidValuesAsNull) {
       if (invalidValuesAsNull) {
           return "string-to-value-with-label-by-id-invald-values-as-null";
       }
       return "string-to-value-with-label-by-id";
    }
    
    private static String createLabel(boolean invalidValuesAsNull) {
        if (invalidValuesAsNull) {
            return "String to Single Select (by ID, invalid values accepted as null)";
        }
         return "String to Single Select (by ID)";
     }
    
    @Override
    public @Nullable ValueWithLabel transform(ValueTransformationContext context, @Nullable String value)  {
        // Only this emptiness test trims; the option lookup uses the raw value, so "a " does not
        // match an option with ID "a".
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        Options options = context.getTarget().map(EntityContext::listOptions).orElse(Options.create());
        ValueWithLabel option = options.getValueById(value);
        // A null result means the option set has no entry with this exact ID.
        if (option == null) {
            if (invalidValuesAsNull) {
                return null;
            } else if (acceptsNewValues(context)) {
                // The created option holds only the input string, e.g. "new-id".
                return ValueWithLabel.create(value);
            } else {
                // The message quotes the rejected input, e.g. "x" is not a valid option.
                throw createInvalidValueException(value);
            }
        }
        return option;
    }

    @Override
    public Optional<ValueTransformation<ValueWithLabel, List<String>>> getReverseTransformation() {
        // Combines this transformation with the option-to-ID converter; ReverseTransformations
        // shapes it as single-to-multi, producing a list of strings.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new ValueWithLabelToIdStringValueTransformation());
    }

    private ValidationException createInvalidValueException(String value) {
        return ValidationStatus.builder().add("\"{0}\" is not a valid option.", value).toException();
    }

    public boolean isInvalidValuesAsNull() {
        return invalidValuesAsNull;
    }

    private boolean acceptsNewValues(ValueTransformationContext context) {
        // A target without a field or constraints yields false, so unknown IDs are rejected rather
        // than created.
        return context.getTarget().flatMap(EntityContext::getField).map(Field::getConstraints).map(
                c -> c.hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE)).orElse(false);
    }
    
}
