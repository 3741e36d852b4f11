/*
 * Groups the converters for test step log attributes and passes the fixed list to
 * ToscaCompositeFieldConverter.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import java.util.List;

public class ToscaTestStepLogsFieldsConverter extends ToscaCompositeFieldConverter {
    /**
     * Matches the test step list, except that ToscaTestStepUniqueIdFieldConverter is absent and
     * ToscaExecutionResultFieldConverter is added last.
     */
    private static final List<ToscaFieldConverter> TEST_STEP_LOG_FIELD_CONVERTERS = List.of(
            new ToscaTestStepRevisionFieldConverter(),
            new ToscaTestStepStringFieldConverter(),
            new ToscaBooleanFieldConverter(),
            new ToscaInt32FieldConverter(),
            new ToscaDoubleFieldConverter(),
            new ToscaPausableFieldConverter(),
            new ToscaExecutionResultFieldConverter());

    public ToscaTestStepLogsFieldsConverter() {
        super(TEST_STEP_LOG_FIELD_CONVERTERS);
    }
}
