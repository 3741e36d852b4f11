/*
 * Gson model of a Trello list that converts to a value-label pair keyed by its id.
 */
package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Verbatim jsonification of a Trello list resource.
 */
public class TrelloList extends TrelloObject {

    @SerializedName("closed")
    protected boolean closed;

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        // An archived list keeps its id but its label gets a suffix, so Backlog becomes "Backlog
        // [Archived]".
        if (closed) {
            return ValueWithLabel.create(id, name + " [Archived]");
        } else {
            return ValueWithLabel.create(id, name);
        }
    }

    public boolean isClosed() {
        return closed;
    }

}
