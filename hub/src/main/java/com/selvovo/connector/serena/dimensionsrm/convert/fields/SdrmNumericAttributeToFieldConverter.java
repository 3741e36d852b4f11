/*
 * Builds double fields for Numeric attributes. The format's maximum length becomes a total-digit
 * limit, and its min and max strings become numeric bounds when present.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;
import com.selvovo.connector.serena.dimensionsrm.model.FormatDef;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmNumericAttributeToFieldConverter extends
        SdrmAbstractAttributeToFieldConverter<Double, DoubleFieldBuilder> {

    public SdrmNumericAttributeToFieldConverter() {
        super("Numeric");
    }

    @Override
    public boolean canConvert(@Nullable AttributeDef attr) {
        // The IN_CATEGORY attribute is left to the category converter, so a Numeric attribute with
        // that name yields no double field.
        return super.canConvert(attr)
                && !SdrmCategoryAttributeToFieldConverter.CATEGORY_FIELD_NAME.equals(Preconditions.checkNotNull(attr)
                        .getName());
    }

    @Override
    public DoubleFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
        FormatDef format = attr.getFormat();
        int maxLength = format.getMaxLength();

        DoubleFieldBuilder field = Fields.newDoubleField();
        // A zero or negative length sets no digit limit.
        if (maxLength > 0) {
            field.maxTotalDigits(maxLength);
        }

        Double minValue = valueOf(format.getMinValue());
        if (minValue != null) {
            field.minValue(minValue);
        }

        Double maxValue = valueOf(format.getMaxValue());
        if (maxValue != null) {
            field.maxValue(maxValue);
        }
        return field;
    }

    @Nullable
    private Double valueOf(String value) {
        if (value.isEmpty()) {
            return null;
        }
        // An empty bound means no bound. A non-empty string such as "10.5" becomes 10.5, and a
        // non-numeric string throws NumberFormatException.
        return Double.valueOf(value);
    }
}
