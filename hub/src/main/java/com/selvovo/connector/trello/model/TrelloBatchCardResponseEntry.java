/*
 * One entry of a batch card response: either a card under the key "200" or an error message under
 * "message".
 */
package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Accommodates just the special case parts of the "batch-card" endpoint.
 */
public class TrelloBatchCardResponseEntry {

    @Nullable
    public TrelloCard getCard() {
        return card;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @SerializedName("message")
    private String errorMessage;

    /**
     * Gson fills this from the "200" key, so it stays null for an entry that reports an error.
     */
    @SerializedName("200")
    private TrelloCard card;

    public TrelloBatchCardResponseEntry() {
    }

    /**
     * Builds an entry that holds only an error message and no card.
     */
    public TrelloBatchCardResponseEntry(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
