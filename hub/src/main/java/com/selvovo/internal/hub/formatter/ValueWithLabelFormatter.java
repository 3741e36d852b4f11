/*
 * Formats a labelled value as its label alone, without consulting the formatter service.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.formatter.ValueFormatter;

import org.springframework.stereotype.Component;

@Component
class ValueWithLabelFormatter extends ValueFormatter<ValueWithLabel> {

    protected ValueWithLabelFormatter() {
        super(ValueWithLabel.class);
    }

    @Override
    public String format(ValueWithLabel value) {
        return value.getLabel();
    }

}
