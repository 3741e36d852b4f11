/*
 * Declares field templates that pair an identity with a display label; LeanKitFields passes them
 * to mapsTo so the fields it builds are tied to these templates.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

public class LeanKitFieldTemplates {
    public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("id", "ID");

    /**
     * The three-argument form also links the template to a standard field. SUMMARY, BOARD and TYPE
     * therefore line up with the standard summary, project and type fields while keeping the
     * LeanKit identities title, board and type.
     */
    public static final FieldTemplate<String> SUMMARY = FieldTemplate.newFieldTemplate(StandardFields.SUMMARY, "title",
            "Title");

    public static final FieldTemplate<ValueWithLabel> BOARD = FieldTemplate.newFieldTemplate(
            StandardFields.PROJECT, "board", "Board");

    public static final FieldTemplate<ValueWithLabel> TYPE = FieldTemplate.newFieldTemplate(
            StandardFields.TYPE, "type", "Type");

    public static final FieldTemplate<ValueWithLabel> CARD_TYPE = FieldTemplate.newFieldTemplate("$cardType",
            "Card Type");

    public static final FieldTemplate<Date> PLANNED_START = FieldTemplate.newFieldTemplate("plannedStart",
            "Planned Start");

    public static final FieldTemplate<Date> PLANNED_FINISH = FieldTemplate.newFieldTemplate("plannedFinish",
            "Planned End");

    public static final FieldTemplate<String> BLOCK_REASON = FieldTemplate.newFieldTemplate("blockReason",
            "Block Reason");

    private LeanKitFieldTemplates() {
    }
}
