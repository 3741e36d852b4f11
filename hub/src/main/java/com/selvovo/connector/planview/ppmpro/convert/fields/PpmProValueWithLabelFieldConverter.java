/*
 * Builds value-with-label schema fields for PPM Pro fields whose type id is in
 * PpmProFieldTypes.VWL_FIELD_IDS. canConvert drops the associated-requests method, fields accepted
 * by the project-container or person converters' static checks, and fields labelled Title.
 * createFieldBuilder maps the status and priority methods to the shared status and priority fields
 * and marks a few select lists required. It also sets volatility and read-only flags by method
 * name.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTypes;

import java.util.Set;

public class PpmProValueWithLabelFieldConverter extends PpmProFieldConverter {

    private static final String CONSTRAINT_TYPE_METHOD = "constraintType";
    private static final String OFFICE_REGION_METHOD = "officeRegionId";
    /**
     * Public; canConvert rejects this method before any type check, whatever its type id.
     */
    public static final String ASSOCIATED_REQUESTS_METHOD = "getAssociatedIntakeRequestIds";

    /**
     * Matched against the field's label, not its method, so only a label exactly equal to "Title"
     * is excluded.
     */
    private static final Set<String> VWL_FIELDS_REPRESENTING_OTHER_TYPES = ImmutableSet.of("Title");

    // select list fields of field type 44 that must be marked as required
    private static final Set<String> REQUIRED_JAVA_DEFINED_SELECT_LIST_FIELDS = ImmutableSet.of(
            "defaultAllocationUnits",
            "taskMode",
            "resourceAllocationsOption");

    @Override
    protected boolean canConvert(PpmProObjectMethod entityField) {
        if (ASSOCIATED_REQUESTS_METHOD.equals(entityField.getMethod())) {
            return false;
        }
        String fieldTypeId = entityField.getFieldTypeId();
        return PpmProFieldTypes.VWL_FIELD_IDS.contains(fieldTypeId)
                && !PpmProProjectContainerFieldConverter.isProjectIdField(fieldTypeId, entityField.getMethod())
                && !PpmProPersonFieldConverter.isPersonField(fieldTypeId, entityField.getFieldSubTypeId())
                && !VWL_FIELDS_REPRESENTING_OTHER_TYPES.contains(entityField.getLabel());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
        ValueWithLabelFieldBuilder valueWithLabelFieldBuilder = Fields.newValueWithLabelField();
        String fieldTypeId = entityField.getFieldTypeId();
        String fieldMethod = entityField.getMethod();
        // Each branch needs its own type id (14, 2 or 44) plus a method, so at most one applies;
        // type 44 with method taskMode is made required, while type 2 with taskMode gets nothing.
        if (isStatusField(fieldTypeId, fieldMethod)) {
            valueWithLabelFieldBuilder.mapsTo(ArtifactFields.STATUS);
        } else if (isPriorityField(fieldTypeId, fieldMethod)) {
            valueWithLabelFieldBuilder.mapsTo(ArtifactFields.PRIORITY);
        } else if (isRequiredJavaDefinedSelectListTypeField(fieldTypeId, fieldMethod)) {
            valueWithLabelFieldBuilder.required();
        }
        // These two checks run after the chain, so they can add to a field that is already mapped
        // or required.
        if (CONSTRAINT_TYPE_METHOD.equals(fieldMethod)) {
            valueWithLabelFieldBuilder.volatility(Volatility.VOLATILE);
        }
        if (OFFICE_REGION_METHOD.equals(fieldMethod)) {
            valueWithLabelFieldBuilder.readOnly();
        }
        return valueWithLabelFieldBuilder;
    }

    private boolean isStatusField(String fieldTypeId, String fieldMethod) {
        return "14".equals(fieldTypeId) && "LLStatusId".equals(fieldMethod);
    }

    private boolean isPriorityField(String fieldTypeId, String fieldMethod) {
        return "2".equals(fieldTypeId) && "LLPriorityId".equals(fieldMethod);
    }

    private boolean isRequiredJavaDefinedSelectListTypeField(String fieldTypeId, String fieldMethod) {
        return "44".equals(fieldTypeId) && REQUIRED_JAVA_DEFINED_SELECT_LIST_FIELDS.contains(fieldMethod);
    }
}
