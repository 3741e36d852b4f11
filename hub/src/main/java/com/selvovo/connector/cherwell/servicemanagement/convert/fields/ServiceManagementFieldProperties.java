/*
 * Declares a single string-typed field property key named "task-type-name-field-id".
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class ServiceManagementFieldProperties {
    public static final FieldPropertyKey<String> TASK_TYPE_NAME_FIELD_ID = FieldPropertyKey
            .stringProperty("task-type-name-field-id");
}
