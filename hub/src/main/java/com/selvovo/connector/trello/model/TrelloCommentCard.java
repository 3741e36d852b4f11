/*
 * Gson model of a comment on a card, whose text sits in the nested data object.
 */
package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;

/**
 * Verbatim jsonification of a Trello comment resource.
 */
public class TrelloCommentCard extends TrelloConvertableModel {

    @SerializedName("idMemberCreator")
    String creator;

    @SerializedName("id")
    String id;

    @SerializedName("date")
    String createdDate;

    @SerializedName("data")
    TrelloCommentData commentData;

    /**
     * Maps the data object's text member, which is null when the JSON leaves it out.
     */
    public static class TrelloCommentData {
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }

}
