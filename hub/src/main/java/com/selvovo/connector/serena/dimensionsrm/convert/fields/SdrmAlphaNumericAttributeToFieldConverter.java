/*
 * Accepts the Alpha-Numeric and PUID attribute types and builds them as string fields with the
 * shared text-field mappings.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

public class SdrmAlphaNumericAttributeToFieldConverter extends SdrmAbstractStringAttributeToFieldConverter {

    public SdrmAlphaNumericAttributeToFieldConverter(SdrmSpecialTextFieldIds specialFieldsIds) {
        super(specialFieldsIds, "Alpha-Numeric", "PUID");
    }
}
