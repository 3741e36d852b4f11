package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Attachment model. Its non-private fields are exposed through getValueById. The private data
 * field is excluded from that lookup and can only be read through getBase64DataAsString.
 */
public class BugzillaAttachment extends BugzillaConvertableModel {
    long size;
    /** Note: this is always encoded in base64. */
    @Nullable
    private String data;
    @SerializedName("creation_time")
    @Nullable
    String creationTime;
    @Nullable
    String id;
    @Nullable
    String summary;
    @Nullable
    String creator;
    @SerializedName("file_name")
    @Nullable
    String fileName;

    public boolean hasData() {
        // Throws rather than returning false when the data was never retrieved. Only an empty
        // string counts as having no data.
        return getBase64DataAsString().length() != 0;
    }

    /**
     * Requires the attachment data to have already been retrieved.
     * 
     * @return the base64 encoded attachment data
     */
    public String getBase64DataAsString() {
        // Throws NullPointerException if the data was not fetched with this attachment.
        return Preconditions.checkNotNull(this.data);
    }
}
