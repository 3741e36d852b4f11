/*
 * Converts test step entities into REST test steps, one per step and in the same order. Each step
 * is sent as action, expected result and notes strings. These are read from either the rich text
 * fields or the plain ones, depending on the type of the first field in the step's schema.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.jama.model.rest.JamaRestTestStep;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaTestStepToRestTestStepConverter
        implements ToModelValueConverter<List<TestStep>, List<JamaRestTestStep>> {

    @Inject
    Conversions conversions;

    @Override
    public @Nullable List<JamaRestTestStep> toModelValue(Entity from, Field<List<TestStep>> property,
            List<TestStep> modelSubValue) {
        return modelSubValue.stream().map(this::convertToJamaRestTestStep).collect(Collectors.toList());
    }

    private JamaRestTestStep convertToJamaRestTestStep(TestStep testStep) {
        ToModelValueConversion conversion = conversions.forEntity(testStep);
        // The choice is made for each step separately, so one list may mix rich text steps and
        // plain steps.
        if (isRichText(testStep)) {
            return buildRichTextStep(conversion);
        } else {
            return buildStringStep(conversion);
        }
    }

    private JamaRestTestStep buildStringStep(ToModelValueConversion conversion) {
        return new JamaRestTestStep(
                conversion.convertValueOf(JamaTestStepFields.ACTION).to(String.class),
                conversion.convertValueOf(JamaTestStepFields.EXPECTED_RESULT).to(String.class),
                conversion.convertValueOf(JamaTestStepFields.NOTES).to(String.class));
    }

    private JamaRestTestStep buildRichTextStep(ToModelValueConversion conversion) {
        // The constructor arguments are action, expected result and notes, in the same order as in
        // the plain variant.
        return new JamaRestTestStep(
                conversion.convertValueOf(JamaTestStepFields.ACTION_RICH_TEXT).to(String.class),
                conversion.convertValueOf(JamaTestStepFields.EXPECTED_RESULT_RICH_TEXT)
                        .to(String.class),
                conversion.convertValueOf(JamaTestStepFields.NOTES_RICH_TEXT).to(String.class));
    }

    /**
     * Only the first schema field is checked, so the schema must have at least one field. That
     * field's type name must equal RichText's class name, ignoring case, so a subclass of RichText
     * counts as plain.
     */
    private boolean isRichText(TestStep testStep) {
        List<Field<?>> testStepFields = testStep.getSchema().getFields();
        Class<?> type = testStepFields.get(0).getType();
        return type.getName().equalsIgnoreCase(RichText.class.getName());
    }
}
