/*
 * Defines reusable templates for project, type and key fields; project and type are bound to the
 * standard fields, while key has only its identity and label.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class RequisiteProFieldTemplates {

    public static final FieldTemplate<ValueWithLabel> PROJECT = FieldTemplate.newFieldTemplate(
            StandardFields.PROJECT, "$Project", "Project");

    public static final FieldTemplate<ValueWithLabel> TYPE = FieldTemplate.newFieldTemplate(StandardFields.TYPE,
            "$Type", "Type");

    public static final FieldTemplate<Long> KEY = FieldTemplate.newFieldTemplate("$Key", "Key");

    private RequisiteProFieldTemplates() {
    }
}
