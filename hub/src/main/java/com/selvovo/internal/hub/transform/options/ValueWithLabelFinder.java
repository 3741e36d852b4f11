/*
 * Resolves a text value to an option of the target field by matching its label. The option list
 * and the flag for accepting new values are read once from the context when the finder is
 * constructed. Lookups can then run many times without touching the context again. When the
 * context has no target, the option list is empty and new values are refused, so every lookup
 * fails validation.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.context.ValueTransformationContext;

public class ValueWithLabelFinder {

    private final Options options;
    private final boolean acceptsNewValues;

    public ValueWithLabelFinder(ValueTransformationContext context) {
        Preconditions.checkNotNull(context);
        this.options = context.getTarget().map(c -> c.listOptions()).orElse(Options.create(new ValueWithLabel[0]));
        this.acceptsNewValues = acceptsNewValues(context);
    }

    public ValueWithLabel findValueWithLabel(String value) {
        Preconditions.checkNotNull(value);
        // A null result means no single option carries this label, and the code handles that case
        // below.
        ValueWithLabel option = options.getUniqueValueByLabel(value);
        if (option == null) {
            // The field allows values outside its option list, so a new option is built from the
            // label instead of failing.
            if (acceptsNewValues) {
                return ValueWithLabel.create(value);
            }
            throw newInvalidOptionException(value);
        }
        return option;
    }

    private ValidationException newInvalidOptionException(String value) {
        return ValidationStatus.builder().add("\"{0}\" is not a valid option.", value).toException();
    }

    private boolean acceptsNewValues(ValueTransformationContext context) {
        // Any missing step in the chain (no target, no field, no constraints) leaves the optional
        // empty and yields false.
        return context.getTarget().flatMap(c -> c.getField()).map(f -> f.getConstraints()).map(
                c -> c.hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE)).orElse(false);
    }
}
