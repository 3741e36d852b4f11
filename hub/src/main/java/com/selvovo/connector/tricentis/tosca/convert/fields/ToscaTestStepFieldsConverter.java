/*
 * Groups the converters for test step attributes and hands the fixed list to
 * ToscaCompositeFieldConverter.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import java.util.List;

public class ToscaTestStepFieldsConverter extends ToscaCompositeFieldConverter {
    /**
     * Built once and shared by every instance; the Revision converter comes before the Int32
     * converter, and both accept an Int32 attribute named Revision.
     */
    private static final List<ToscaFieldConverter> TEST_STEP_FIELD_CONVERTERS = List.of(
            new ToscaTestStepUniqueIdFieldConverter(),
            new ToscaTestStepRevisionFieldConverter(),
            new ToscaTestStepStringFieldConverter(),
            new ToscaBooleanFieldConverter(),
            new ToscaInt32FieldConverter(),
            new ToscaDoubleFieldConverter(),
            new ToscaPausableFieldConverter());

    public ToscaTestStepFieldsConverter() {
        super(TEST_STEP_FIELD_CONVERTERS);
    }
}
