/*
 * Maps Windchill attributes whose syntax is exactly "boolean" to boolean fields. Read-only,
 * required and mapping rules are added by WindchillFieldConverter.createField.
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

public class WindchillBooleanFieldConverter extends WindchillFieldConverter {
    public static final String BOOLEAN_TYPE = "boolean";

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type) {
        return Fields.newBooleanField();
    }

    @Override
    protected boolean canConvert(WindchillFieldDescription field) {
        // The constant is on the left of equals, so a null syntax simply does not match.
        return BOOLEAN_TYPE.equals(field.getSyntax());
    }

}
