/*
 * Gson model of a file attached to a comment, carrying its ID, name, uploader, image dimensions,
 * size, content type, and download, big and thumbnail URLs. Besides these JSON-annotated fields,
 * it holds the owning comment's ID and text. Those two have no SerializedName and are set through
 * package-private setters, which PivotalComment calls when its attachment list is read. Equality
 * and hashing use only ID, filename and download URL.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalFileAttachment {

    @VisibleForTesting
    @SerializedName("id")
    protected Long id;

    @VisibleForTesting
    @SerializedName("filename")
    protected String filename;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("uploader_id")
    private Long uploaderId;

    @SerializedName("thumbnailable")
    private Boolean thumbnailable;

    @SerializedName("height")
    private Long height;

    @SerializedName("width")
    private Long width;

    @SerializedName("size")
    private Long size;

    @VisibleForTesting
    @SerializedName("download_url")
    protected String downloadUrl;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("uploaded")
    private Boolean uploaded;

    @SerializedName("big_url")
    private String bigUrl;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("kind")
    private String kind;

    /**
     * Filled from the owning comment, not from this attachment's own JSON keys.
     */
    @VisibleForTesting
    protected Long commentId;

    private String commentText;

    @Nullable
    public Long getId() {
        return id;
    }

    @Nullable
    public String getFilename() {
        return filename;
    }

    @Nullable
    public Date getCreatedAt() {
        // Returns a copy of the creation date, so callers cannot change the stored value.
        return new Date(createdAt.getTime());
    }

    @Nullable
    public Long getUploaderId() {
        return uploaderId;
    }

    @Nullable
    public Boolean getThumbnailable() {
        return thumbnailable;
    }

    @Nullable
    public Long getHeight() {
        return height;
    }

    @Nullable
    public Long getWidth() {
        return width;
    }

    @Nullable
    public Long getSize() {
        return size;
    }

    @Nullable
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    @Nullable
    public Boolean getUploaded() {
        return uploaded;
    }

    @Nullable
    public String getBigUrl() {
        return bigUrl;
    }

    @Nullable
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Nullable
    public String getKind() {
        return kind;
    }

    @Nullable
    public Long getCommentId() {
        return commentId;
    }
    
    @Nullable
    public String getCommentText() {
        return commentText;
    }
    
    /**
     * Package-private, so only code in the model package can link an attachment to its comment.
     */
    void setCommentId(Long commentId) {
        this.commentId = commentId;        
    }
    
    void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class. There is no identity shortcut, so comparing an
        // instance with itself still checks all three fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PivotalFileAttachment other = (PivotalFileAttachment) obj;
        // Objects.equals treats two nulls as equal, so attachments whose ID, filename and download
        // URL are all null compare equal. Other fields, such as size or comment text, are ignored.
        return Objects.equals(id, other.id)
                && Objects.equals(filename, other.filename)
                && Objects.equals(downloadUrl, other.downloadUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal attachments always land in
        // the same hash bucket.
        return Objects.hash(id, filename, downloadUrl);
    }

}
