/*
 * Turns one Tosca test-step object into a test step value for its parent entity. A fresh builder
 * gets its own conversion, so attribute values are converted by the same registered converters as
 * top-level fields but written into the step rather than the parent.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.google.gson.Gson;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;
import com.selvovo.connector.tricentis.tosca.schema.ToscaTestStepSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaTestStepValueConverter implements ToEntityValueConverter<ToscaObject, TestStep> {

    @Inject
    private TestStepBuilder testStepBuilder;
    @Inject
    private Conversions conversions;

    @Nullable
    @Override
    public TestStep toEntityValue(Entity entity, Field<TestStep> testStepField, ToscaObject value) {

        TestStepBuilder innerTestStepBuilder = testStepBuilder.newEmptyBuilder();
        ToEntityValueConversion conversion = conversions.forEntity(innerTestStepBuilder);
        // The parent's workspace is copied first so that converters for the step's fields can read
        // it from the step.
        innerTestStepBuilder.setAttribute(ToscaFields.WORKSPACE, entity.getAttribute(ToscaFields.WORKSPACE));

        // The object type is set before the field loop.
        conversion.convert(value.getType()).applyTo(ToscaFields.TYPE);

        // Every field of the step schema is visited: the JSON field receives the whole object, and
        // each other field looks up a matching attribute.
        innerTestStepBuilder.getSchema().getFields().forEach(field -> {
            if (field == ToscaTestStepSchema.TEST_STEP_JSON) {
                convertTestStepJson(value, innerTestStepBuilder);
            } else {
                convertAttributeField(value, conversion, field);
            }
        });

        return innerTestStepBuilder.create();
    }


    private void convertTestStepJson(ToscaObject value, TestStepBuilder innerTestStepBuilder) {
        // Gson serialises the object reflectively into one JSON string.
        innerTestStepBuilder.setAttribute(ToscaTestStepSchema.TEST_STEP_JSON, new Gson().toJson(value));
    }

    private void convertAttributeField(ToscaObject value, ToEntityValueConversion conversion, Field<?> field) {
        // Attributes are looked up by the field's label, not its identity; an absent attribute
        // leaves the field unset.
        String string = value.getAttributesAsMap().get(field.getLabel());
        if (string != null) {
            conversion.convert(string).applyTo(field);
        }
    }

}
