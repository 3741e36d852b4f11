/*
 * Gson model of a card attachment, with helpers that sort it into one of three kinds: an upload, a
 * link to another Trello card, or an external web link.
 */
package com.selvovo.connector.trello.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Verbatim jsonification of a Trello attachment resource.
 */
public class TrelloAttachment extends TrelloConvertableModel {

    @SerializedName("date")
    String creationDate;

    @SerializedName("idMember")
    String creator;

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("bytes")
    int sizeInBytes;

    @SerializedName("url")
    String url;

    @SerializedName("isUpload")
    private boolean isUpload;

    @SerializedName("mimeType")
    String mimeType;

    @NonNull
    public String getUrl() {
        return Preconditions.checkNotNull(url, "Trello attachment link has no url");
    }
    
    public boolean isUploaded() {
        return isUpload;
    }
    
    /**
     * The three kinds never overlap: an upload is never a web link or an internal link.
     */
    public boolean isWeblink() {
        return !isUploaded() && !isInternalLink();
    }
    
    public boolean isInternalLink() {
        return !isUploaded() && url.startsWith(TrelloCard.SHORT_URL_BASE);
    }

}
