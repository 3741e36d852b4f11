/*
 * Read-only holder for an attachment's id, size, file name, creator and creation time; nothing in
 * the class assigns the fields, and the creation time is kept as a plain string.
 */
package com.selvovo.connector.uipath.model;

public class UiPathAttachment {
    private String id;
    private Long fileSize;
    private String fileName;
    private String createdBy;
    private String created;

    public String getId() {
        return id;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreated() {
        return created;
    }
}
