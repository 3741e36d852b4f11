/*
 * Claims PPM Pro string-typed fields and builds plain string schema fields for them. canConvert
 * accepts type ids 1, 3 and 7 unless the method is in the excluded set or the method id is 425,
 * and it also accepts the id method of type 20. createFieldBuilder then applies the field's
 * declared length, maps the title method to the summary field and the id method to the ID
 * template, and makes the assignedToFullNames method read-only.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;

import java.util.Set;

public class PpmProStringFieldConverter extends PpmProFieldConverter {

    /**
     * Methods whose values stand for another kind of data; a string-typed field with one of these
     * methods is rejected by canConvert.
     */
    private static final Set<String> STRING_FIELD_METHODS_REPRESENTING_OTHER_TYPES = ImmutableSet.of(
            "initialBaseCalendarTitle",
            "LLBusinessTitle",
            "canBeTemplateString",
            "categoryTitle",
            "createdByResource.fullNameLastFirst",
            "displayCustomerCurrencyTitle",
            "defaultIssueCategoryTitle",
            "defaultTaskcategoryTitle",
            "practiceTitle",
            "durationString",
            "durationFormat",
            "healthProfileIdTitle",
            "LLInvestmentTitle",
            "modifiedByResource.fullNameLastFirst",
            "officeTitle",
            "officeRegionTitle",
            "ownerFullNameLastFirst",
            "LLPhaseTitle",
            "predecessorList",
            "predecessorString",
            "LLPriorityTitle",
            "PPSyncNow",
            "LLRiskTitle",
            "scoringProfileStr",
            "LLStatusTitle",
            "syncWithLeanKit",
            "LLTypeTitle",
            "departmentTitle",
            "scheduledResources",
            "LLWorkEffortTitle");

    /**
     * Checked in isStringFieldRepresentingOtherTypes alongside the method names; a match on either
     * one rejects the field.
     */
    private static final String DEPARTMENT_METHOD_ID = "425";

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
        StringFieldBuilder stringFieldBuilder = Fields.newStringField();
        // The length text must parse as a decimal int, or parseInt throws NumberFormatException
        // and the build fails; "0" or a negative value leaves the builder with no maxLength.
        int maxLength = Integer.parseInt(entityField.getFieldLength());
        if (maxLength > 0) {
            stringFieldBuilder.maxLength(maxLength);
        }
        if (isTitleField(entityField)) {
            stringFieldBuilder.mapsTo(ArtifactFields.SUMMARY);
        }
        if (isIdField(entityField)) {
            stringFieldBuilder.mapsTo(PpmProFieldTemplates.ID);
        }
        if (isOwnersField(entityField)) {
            stringFieldBuilder.readOnly();
        }
        return stringFieldBuilder;
    }

    @Override
    protected boolean canConvert(PpmProObjectMethod entityField) {
        String fieldTypeId = entityField.getFieldTypeId();
        // The id check sits outside the exclusion, so method "id" with type "20" is accepted
        // although 20 is not a string type; "categoryTitle" with type "1" is rejected and "title"
        // with type "1" is accepted.
        return (isStringFieldType(fieldTypeId) && !isStringFieldRepresentingOtherTypes(entityField))
                || isIdField(entityField);
    }

    private boolean isStringFieldRepresentingOtherTypes(PpmProObjectMethod entityField) {
        return STRING_FIELD_METHODS_REPRESENTING_OTHER_TYPES.contains(entityField.getMethod())
                || DEPARTMENT_METHOD_ID.equals(entityField.getMethodId());
    }

    private boolean isStringFieldType(String fieldType) {
        return "1".equals(fieldType) || "3".equals(fieldType) || "7".equals(fieldType);
    }

    private boolean isTitleField(PpmProObjectMethod entityField) {
        return "title".equals(entityField.getMethod());
    }

    private boolean isIdField(PpmProObjectMethod entityField) {
        return "id".equals(entityField.getMethod()) && "20".equals(entityField.getFieldTypeId());
    }

    private boolean isOwnersField(PpmProObjectMethod entityField) {
        return "assignedToFullNames".equals(entityField.getMethod());
    }

}
