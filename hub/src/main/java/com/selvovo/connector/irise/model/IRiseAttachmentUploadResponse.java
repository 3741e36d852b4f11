/*
 * Holds the id returned by an attachment upload, which may be null.
 */
package com.selvovo.connector.irise.model;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseAttachmentUploadResponse {

    private String id;

    @Nullable
    public String getId() {
        return id;
    }

}
