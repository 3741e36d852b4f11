package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;

/**
 * Verbatim jsonification of a Trello member resource.
 */
public class TrelloMember extends TrelloConvertableModel {

    @SerializedName("fullName")
    String displayName;

    @SerializedName("id")
    String id;

    @SerializedName("username")
    String username;

}
