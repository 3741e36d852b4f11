/*
 * Produces date-only schema fields for REST fields whose data type is DATE. The SOAP canConvert
 * always answers false, yet the SOAP createField still returns the same bounded date field.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField.RemedyRestFieldDataType;

import java.util.Date;

/**
 * Converts Remedy REST date fields to date fields with a minimum value of 0001-01-01. SOAP elements are never
 * converted by this converter.
 */
public class RemedyDateSchemaFieldConverter extends RemedySchemaFieldConverter<Date> {

    @Override
    public boolean canConvert(RemedyWsdlElement element) {
        return false;
    }

    @Override
    public boolean canConvert(RemedyRestField restField) {
        // equals is called on the returned data type, so a field with a null data type throws
        // NullPointerException instead of being rejected.
        return restField.getDataType().equals(RemedyRestFieldDataType.DATE);
    }

    @Override
    protected FieldBuilder<Date, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
        return Fields.newDateField().minValue(getMinValue());
    }

    @Override
    protected FieldBuilder<Date, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
        return Fields.newDateField().minValue(getMinValue());
    }

    private static Date getMinValue() {
        // A formatter is built and the lower bound is parsed again on every call rather than
        // cached; the pattern and the literal must stay in the same layout or parsing fails.
        return Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd").create().parse("0001-01-01");
    }

}
