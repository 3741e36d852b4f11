/*
 * Gson model of a Trello label that converts to a value-label pair keyed by its id.
 */
package com.selvovo.connector.trello.model;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Verbatim jsonification of a Trello label resource.
 */
public class TrelloLabel extends TrelloObject {

    @SerializedName("color")
    private String color;

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        // A label with a null or empty name falls back to its color; for example, an unnamed green
        // label gets the label "green".
        if (Strings.isNullOrEmpty(name)) {
            // TODO appropriate i10n
            return ValueWithLabel.create(id, color);
        }
        return ValueWithLabel.create(id, name);
    }

}
