/*
 * Maps string attributes that have options to value-with-label fields. Each field records the
 * artifact type id under OPTION_TYPE_ID.
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

public class WindchillValueWithLabelFieldConverter extends WindchillFieldConverter {

    @SuppressWarnings("unchecked")
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type) {
        // The stored id is the full type id from the type label, not the base type.
        return Fields.newValueWithLabelField().property(OPTION_TYPE_ID, type.getId());
    }

    @Override
    protected boolean canConvert(WindchillFieldDescription field) {
        // Any string attribute with options matches, whatever its name.
        return STRING_TYPE.equals(field.getSyntax()) && field.hasOptions();
    }

}
