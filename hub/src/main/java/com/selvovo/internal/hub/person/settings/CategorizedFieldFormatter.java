/*
 * Turns a categorized person field into display text built from its field label and its category
 * label.
 */
package com.selvovo.internal.hub.person.settings;

import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.person.settings.UserCountSettings.CategorizedField;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Formatter for categorized person fields.
 */
@Component
class CategorizedFieldFormatter extends ValueFormatter<CategorizedField> {

    @Inject
    CategorizedFieldFormatter() {
        super(CategorizedField.class);
    }

    @Override
    public String format(CategorizedField value) {
        // A field label of Assignee with a category label of Internal gives "Assignee: Internal".
        return MessageFormat.format("{0}: {1}", value.getFieldLabel(), value.getCategory().getLabel());
    }

}
