/*
 * Formats a value type as the name returned by getName, without consulting the formatter service.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.type.ValueType;

import org.springframework.stereotype.Component;

@Component
class ValueTypeFormatter extends ValueFormatter<ValueType> {

    ValueTypeFormatter() {
        super(ValueType.class);
    }

    @Override
    public String format(ValueType value) {
        return value.getName();
    }

}
