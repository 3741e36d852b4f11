/*
 * Builds labelled-value fields for list request fields, other than the project reference, whose
 * validation type code is the listable code or the SQL code. Every such field carries its
 * validation id as a property, and the priority and status tokens also map to the artifact
 * priority and status fields. SQL-based lists go through handleSqlBackedField, which changes the
 * builder in place and returns it.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.hp.ppm.HpPpmConstants;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

public class HpPpmRequestSingleSelectFieldConverter extends HpPpmFieldConverter {

    public static final String AUTO_COMPLETE_LIST_FIELD_CODE = "4";

    public static final String DROP_DOWN_LIST_FIELD_CODE = "2";

    private static final String LISTABLE_OPTIONS_TYPE_CODE = "L";

    private static final String REQUEST_PRIORITY_TOKEN = "REQ.PRIORITY_NAME";

    private static final String REQUEST_STATUS_TOKEN = "REQ.STATUS_NAME";

    private static final String SQL_BASED_OPTIONS_TYPE_CODE = "SQL";

    @Override
    protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
        // Excluding the project token leaves that field to the project link converter. A
        // validation code other than these two falls through to the converters later in the array.
        return isListField(field) && !isProjectField(field)
                && (field.getValidationTypeCode().equals(LISTABLE_OPTIONS_TYPE_CODE) || field.getValidationTypeCode().equals(SQL_BASED_OPTIONS_TYPE_CODE));
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
        ValueWithLabelFieldBuilder fieldBuilder = 
                Fields.newValueWithLabelField()
                .property(HpPpmConstants.FIELD_PROPERTY_VALIDATION_ID, field.getValidationId());

        if (field.getToken().equals(REQUEST_PRIORITY_TOKEN)) {
            fieldBuilder.mapsTo(ArtifactFields.PRIORITY);
        } else if (field.getToken().equals(REQUEST_STATUS_TOKEN)) {
            fieldBuilder.mapsTo(ArtifactFields.STATUS);
        }

        // We validated the code earlier.
        if (field.getValidationTypeCode().contentEquals(SQL_BASED_OPTIONS_TYPE_CODE)) {
            fieldBuilder = handleSqlBackedField(field, fieldBuilder);
        }
        return fieldBuilder;
    }

    private ValueWithLabelFieldBuilder handleSqlBackedField(
            RequestField field, ValueWithLabelFieldBuilder fieldBuilder) {
        // SQL-based lists are flagged and accept new values, except for the request type.
        fieldBuilder.property(HpPpmConstants.FIELD_PROPERTY_IS_SQL_BASED_SINGLE_SELECT, true);

        // For example, a SQL-based field with the request type token is flagged but stays limited
        // to its existing values.
        if (!field.getToken().equals("REQ.REQUEST_TYPE_NAME")) {
            fieldBuilder.acceptsNewValues();
        }
        return fieldBuilder;
    }

}
