/*
 * Formats a test step from the first non-empty field among its step ID, summary and action,
 * combining the ID with the summary when both exist, and uses toString as the last resort.
 * Attribute values go through the service obtained from the provider.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.text.MessageFormat;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class TestStepFormatter extends ValueFormatter<TestStep> {

    private final Provider<ValueFormatterService> delegate;

    @Inject
    TestStepFormatter(Provider<ValueFormatterService> delegate) {
        super(TestStep.class);
        this.delegate = delegate;
    }

    @Override
    public String format(TestStep testStep) {
        // ID wins over summary, and summary wins over action; for ID "3" and summary "Log in" the
        // output is "3 (Log in)".
        if (hasNonEmptyField(testStep, TestManagementStandardFields.TEST_STEP_ID)) {
            return formatTestStepWithIdAndName(testStep);
        } else if (hasNonEmptyField(testStep, StandardFields.SUMMARY)) {
            return delegate.get().format(testStep.getAttribute(StandardFields.SUMMARY));
        } else if (hasNonEmptyField(testStep, TestManagementStandardFields.TEST_STEP_ACTION)) {
            return delegate.get().format(testStep.getAttribute(TestManagementStandardFields.TEST_STEP_ACTION));
        } else {
            // Reached only when none of the three fields has a value.
            return testStep.toString();
        }
    }

    private String formatTestStepWithIdAndName(TestStep testStep) {
        String id = delegate.get().format(testStep.getAttributeChecked(TestManagementStandardFields.TEST_STEP_ID));
        if (hasNonEmptyField(testStep, StandardFields.SUMMARY)) {
            String formattedSummary = delegate.get().format(testStep.getAttribute(StandardFields.SUMMARY));
            return MessageFormat.format("{0} ({1})", id, formattedSummary);
        } else {
            return id;
        }
    }

    /**
     * Requires both that the schema defines the field and that its value is non-empty, so a field
     * the schema lacks counts as empty.
     */
    private boolean hasNonEmptyField(TestStep testStep, StandardField field) {
        return testStep.getSchema().hasField(field) && !testStep.isAttributeEmpty(field);
    }

}
