/*
 * Reads an item's test steps from the REST model into test step entities. The property's JSON name
 * selects a raw value from the item's field map. When that value is a list, each element becomes
 * one test step, and each field of the step schema is filled from the element's JSON primitive of
 * the same name. Any other value yields an empty list, never null.
 */
package com.selvovo.connector.jama.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestItemToTestStepConverter implements ToEntityValueConverter<JamaItem, List<TestStep>> {

    @Inject
    private TestStepBuilder builder;

    @Inject
    private Conversions conversions;

    @Override
    public @Nullable List<TestStep> toEntityValue(Entity from, Field<List<TestStep>> property, JamaItem modelSubValue) {
        List<TestStep> testSteps = new ArrayList<>();

        Object testCaseSteps = modelSubValue.getFields()
                .get(property.getPropertyChecked(JamaTestStepFields.PROPERTY_JSON_NAME));
        if (testCaseSteps instanceof List<?>) {
            convertTestCaseSteps(testSteps, (List) testCaseSteps);
        }
        return testSteps;
    }

    private void convertTestCaseSteps(List<TestStep> testSteps, @SuppressWarnings("rawtypes") List testCaseSteps) {
        for (Object step : testCaseSteps) {
            // A fresh builder and conversion are made for each element, so values never carry over
            // between steps, and the list order is kept.
            TestStepBuilder emptyBuilder = builder.newEmptyBuilder();
            ToEntityValueConversion conversion = conversions.forEntity(emptyBuilder);
            convertTestStep(step, emptyBuilder, conversion);
            testSteps.add(emptyBuilder.create());
        }
    }

    private void convertTestStep(Object step, TestStepBuilder emptyBuilder, ToEntityValueConversion conversion) {
        // Every schema field is applied, even when its value is null; an element that lacks a
        // field's JSON name still gets that field converted from null.
        for (Field<?> stepField : emptyBuilder.getSchema().getFields()) {
            String value = getElementFromJsonObjectAsString(step,
                    stepField.getPropertyChecked(JamaTestStepFields.PROPERTY_JSON_NAME));
            conversion.convert(value).applyTo(stepField);
        }

    }

    private @Nullable String getElementFromJsonObjectAsString(Object jsonObject, String elementName) {
        // A step that is not a JSON object gives null, as does an element that is absent, JSON
        // null, an array or an object; numbers and booleans come back in their string form.
        if (jsonObject instanceof JsonObject) {
            JsonElement jsonElement = ((JsonObject) jsonObject).get(elementName);
            if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                return jsonElement.getAsString();
            }
        }
        return null;
    }
}
