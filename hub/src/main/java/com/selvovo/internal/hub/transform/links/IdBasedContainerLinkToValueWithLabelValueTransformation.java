/*
 * Maps an id-based container link to a single-select option of the target field by matching the
 * link's summary against the option labels. If no option matches and the field accepts new values,
 * it creates a new option from the summary. Otherwise it throws a ValidationException. Options and
 * field constraints are read from the target entity context. Without that context there are no
 * options and new values are not accepted, so any non-null link fails.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class IdBasedContainerLinkToValueWithLabelValueTransformation
        extends AbstractValueTransformation<ContainerLink, ValueWithLabel> {

    /**
     * Has no dependencies. The package-private constructor is used by Spring when it creates the
     * component.
     */
    IdBasedContainerLinkToValueWithLabelValueTransformation() {
        super("container-link-to-value-with-label", "Container to Single Select", ValueType.create(ContainerLink.class),
                ValueType.create(ValueWithLabel.class));
    }

    @Override
    public @Nullable ValueWithLabel transform(ValueTransformationContext context, @Nullable ContainerLink value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        Optional<ValueWithLabel> matchingValue = findMatchingValueWithLabel(context, value);
        // An existing option always wins over creating a new one. For a summary "Alpha": options
        // "Alpha" and "Beta" return the existing "Alpha". Only "Beta" with ACCEPTS_NEW_VALUE
        // creates a new "Alpha". Only "Beta" without it throws.
        if (!matchingValue.isPresent() && acceptsNewValues(context)) {
            return ValueWithLabel.create(value.getSummary());
        }
        return matchingValue.orElseThrow(() -> noMatchingOptionException(value));
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate( //
                sourceFields, targetFields, (sourceField, targetField) -> ContainerLinkTypePredicate.isIdBased().test(
                        sourceField));
    }

    /**
     * Labels are compared with equals, so matching is exact and case-sensitive. If several options
     * share the label, findAny may return any one of them.
     */
    private Optional<ValueWithLabel> findMatchingValueWithLabel(ValueTransformationContext context, ContainerLink value) {
        return ( //
        context.getTarget() // EntityContext
                .map(EntityContext::listOptions) //
                .orElse(Options.create())).stream() //
                .filter(option -> option.getLabel().equals(value.getSummary())) //
                .findAny();
    }

    /**
     * Returns false when there is no target context, no field in it, or no ACCEPTS_NEW_VALUE
     * constraint on the field.
     */
    private boolean acceptsNewValues(ValueTransformationContext context) {
        return context.getTarget() // EntityContext
                .flatMap(EntityContext::getField) //
                .map(Field::getConstraints) //
                .map(c -> c.hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE)) //
                .orElse(false);
    }

    /**
     * The link's summary fills the {0} placeholder in the message.
     */
    private ValidationException noMatchingOptionException(ContainerLink value) {
        return ValidationStatus.builder() //
                .add("No option available for container with summary \"{0}\".", value.getSummary()) //
                .toException();
    }

}
