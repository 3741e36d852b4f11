package com.selvovo.connector.trello.model;

import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

// Trello does deliberate type distinctions on the custom field update payload
// while the actual value on the card is just a string. Care must be taken when
// providing the custom field type with the update payload.

@SuppressWarnings("unused")
public class TrelloCustomFieldValueUpdate {

    @Nullable
    private final String text;

    @Nullable
    private final String number;

    @Nullable
    private final String checked;

    @Nullable
    private final String date;

    @Nullable
    private final String list;

    /**
     * Exactly one slot receives the value, chosen by the field's Java type simple name, e.g. a
     * Double field sets only number.
     */
    public TrelloCustomFieldValueUpdate(final Field<?> field, final String value) {
        switch (field.getType().getSimpleName()) {
        case "String":
            text = value;
            number = null;
            checked = null;
            date = null;
            list = null;
            break;
        case "Double":
            text = null;
            number = value;
            checked = null;
            date = null;
            list = null;
            break;
        case "Boolean":
            text = null;
            number = null;
            checked = value;
            date = null;
            list = null;
            break;
        case "Date":
            text = null;
            number = null;
            checked = null;
            date = value;
            list = null;
            break;
        case "ValueWithLabel":
            text = null;
            number = null;
            checked = null;
            date = null;
            list = value;
            break;
        default:
            // Types outside these five cannot be written as Trello custom values.
            throw new IllegalStateException(MessageFormat.format("Cannot convert {0} to a Trello type", field));
        }
    }
}
