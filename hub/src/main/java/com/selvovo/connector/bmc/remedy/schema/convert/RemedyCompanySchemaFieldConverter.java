/*
 * Tags Remedy company fields, from SOAP WSDL elements or REST field descriptions, as
 * value-with-label schema fields carrying a hierarchical field type property. Each canConvert
 * decides by field name against the matching company-field list, and createField then builds the
 * field. Only REST-built fields also get NEEDS_REST_OPTION_VALUE set to true.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties.NEEDS_REST_OPTION_VALUE;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties.REMEDY_HIERARCHICAL_FIELD_TYPE;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestCompanyFields;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

public class RemedyCompanySchemaFieldConverter extends RemedySchemaFieldConverter<ValueWithLabel> {

    @Override
    public boolean canConvert(RemedyWsdlElement element) {
        return RemedySoapFieldConstants.isCompanyField(element.getName());
    }

    @Override
    public boolean canConvert(RemedyRestField restField) {
        return RemedyRestCompanyFields.isCompanyField(restField.getFieldDatabaseName());
    }

    @Override
    protected FieldBuilder<ValueWithLabel, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
        ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField();
        // SOAP elements always get the plain "company" type, with no vendor case and no
        // option-value flag.
        fieldBuilder.property(REMEDY_HIERARCHICAL_FIELD_TYPE, "company");
        return fieldBuilder;
    }

    @Override
    protected FieldBuilder<ValueWithLabel, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
        ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField();
        // Both checks must hold: "Vendor Name" on any non-problem artifact, or any other field on
        // a problem, falls through to "company".
        if (RemedyArtifactType.isProblem(artifactType) && "Vendor Name".equals(restField.getFieldDatabaseName())) {
            fieldBuilder.property(REMEDY_HIERARCHICAL_FIELD_TYPE, "vendor-company");
        } else {
            fieldBuilder.property(REMEDY_HIERARCHICAL_FIELD_TYPE, "company");
        }
        fieldBuilder.property(NEEDS_REST_OPTION_VALUE, true);
        return fieldBuilder;
    }

}
