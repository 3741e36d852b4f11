/*
 * Gson model of a Trello card whose package-visible fields can also be read by attribute name
 * through TrelloConvertableModel. The checked getters throw with the card id in the message when
 * Trello left a value out. getUrlForHelloEpicChildReference builds a short URL from the id alone.
 */
package com.selvovo.connector.trello.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Verbatim jsonification of a Trello card resource.
 */
public class TrelloCard extends TrelloConvertableModel {

    /**
     * Also used by TrelloAttachment.isInternalLink to tell links to other cards apart from
     * external links.
     */
    public static final String SHORT_URL_BASE = "https://trello.com/c/";

    /**
     * @return the boardId
     */
    @Nullable
    public String getBoardId() {
        return boardId;
    }

    @SerializedName("idBoard")
    String boardId;

    @SerializedName("closed")
    boolean closed;

    @SerializedName("due")
    String dueDate;

    @SerializedName("id")
    String id;

    @SerializedName("dateLastActivity")
    String lastActivityDate;

    @SerializedName("desc")
    String description;

    @SerializedName("dueComplete")
    boolean dueComplete;

    @SerializedName("labels")
    List<TrelloObject> labels;

    @SerializedName("idList")
    String listId;

    @SerializedName("idMembers")
    List<String> memberIds;

    @SerializedName("name")
    String name;

    @SerializedName("pos")
    double position;

    @SerializedName("idShort")
    String shortId;

    @SerializedName("shortLink")
    String shortLink;

    @SerializedName("shortUrl")
    String shortUrl;

    @SerializedName("subscribed")
    boolean subscribed;

    @SerializedName("url")
    String url;

    @SerializedName("customFieldItems")
    List<TrelloCustomFieldValue> customFieldItems;

    public TrelloCard() {
    }

    /**
     * Sets only the id; every other field keeps its null or default value.
     */
    @VisibleForTesting
    TrelloCard(String id) {
        this.id = id;
    }

    @NonNull
    public String getBoardIdChecked() {
        // For example, card a1 with no idBoard throws NullPointerException with the message
        // "Trello Card a1 has no board id".
        return Preconditions.checkNotNull(boardId, MessageFormat.format("Trello Card {0} has no board id", id));
    }

    /**
     * @return the trello "URL"
     */
    @NonNull
    public String getUrl() {
        return Preconditions.checkNotNull(url, MessageFormat.format("Trello Card {0} has no url", id));
    }

    @NonNull
    public String getShortUrl() {
        return Preconditions.checkNotNull(shortUrl, MessageFormat.format("Trello Card {0} has no shortUrl", id));
    }

    @NonNull
    public String getUrlForHelloEpicChildReference() {
        return SHORT_URL_BASE + getId();
    }

    @NonNull
    public List<TrelloCustomFieldValue> getCustomFieldItems() {
        // A missing customFieldItems member gives an empty immutable list instead of null; a
        // present list is returned as is.
        return customFieldItems == null ? ImmutableList.of() : customFieldItems;
    }
}
