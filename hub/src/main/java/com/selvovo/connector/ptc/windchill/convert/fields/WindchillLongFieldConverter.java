/*
 * Maps attributes with syntax "long" to long fields. One attribute, selected by its label, is
 * required only if non-empty. On part types, two named attributes also get integer-range bounds.
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.WindchillTypes;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

public class WindchillLongFieldConverter extends WindchillFieldConverter {

    private static final String LONG_TYPE = "long";

    @SuppressWarnings("rawtypes")
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type) {
        LongFieldBuilder builder = Fields.newLongField();
        // This compares the display label, not the attribute name.
        if (field.getLabel().equals("changeApplicationLock")) {
            builder.requiredIfNonEmpty();
        }
        // Bounds apply only when PART.isParentOf accepts the artifact type id.
        if (WindchillTypes.PART.isParentOf(type.getId())) {
            applyConstraints(builder, field);
        }
        return (FieldBuilder) builder;
    }

    @Override
    protected boolean canConvert(WindchillFieldDescription field) {
        return LONG_TYPE.equals(field.getSyntax());
    }

    private void applyConstraints(LongFieldBuilder builder, WindchillFieldDescription field) {
        // "maximumAllowed" allows the full int range, negatives included. "minimumRequired" allows
        // 0 up to Integer.MAX_VALUE. Both keep values within an int.
        if (field.getName().equals("maximumAllowed")) {
            builder.minValue((long) Integer.MIN_VALUE).maxValue((long) Integer.MAX_VALUE);
        } else if (field.getName().equals("minimumRequired")) {
            builder.minValue(0L).maxValue((long) Integer.MAX_VALUE);
        }
    }
}
