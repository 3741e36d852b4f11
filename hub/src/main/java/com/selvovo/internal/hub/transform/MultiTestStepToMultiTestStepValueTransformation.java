/*
 * Builds the target's test steps by placing the incoming source steps after the steps the target
 * entity already had. The original steps are read from the target entity context, and when there
 * is no target context or no original value they count as an empty list. The result is an
 * immutable list, except when the source is empty and the original list is returned as it was
 * obtained.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Appends the source test steps to the test steps the target originally had.
 */
@Component
public class MultiTestStepToMultiTestStepValueTransformation
        extends AbstractValueTransformation<List<TestStep>, List<TestStep>> {

    @Inject
    MultiTestStepToMultiTestStepValueTransformation() {
        super("copy-multi-test-step", "Copy", ValueType.createMultiValueType(TestStep.class),
                ValueType.createMultiValueType(TestStep.class));
    }

    @Override
    public List<TestStep> transform(ValueTransformationContext context, @Nullable List<TestStep> value)
            throws ValidationException {
        List<TestStep> originalTestSteps = getOriginalValue(context);
        // With no source steps the original list is returned unchanged, so an empty or null source
        // leaves the target's steps as they were.
        if (value == null || value.isEmpty()) {
            return originalTestSteps;
        }
        // Order is preserved with originals first and source steps after, e.g. originals [a, b]
        // and source [c] give [a, b, c].
        ImmutableList.Builder<TestStep> testSteps = ImmutableList.builder();
        testSteps.addAll(originalTestSteps);
        testSteps.addAll(value);
        return testSteps.build();
    }

    @SuppressWarnings("unchecked")
    private List<TestStep> getOriginalValue(ValueTransformationContext context) {
        // Optional.map turns a null original value into an empty Optional, so both a missing
        // target and a null original fall back to an empty list; the unchecked cast assumes the
        // original value is a list of TestStep.
        return (List<TestStep>) context.getTarget().map(EntityContext::getOriginalValue).orElse(ImmutableList.of());
    }
}
