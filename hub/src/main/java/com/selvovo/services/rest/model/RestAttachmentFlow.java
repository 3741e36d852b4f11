/*
 * Mutable settings for attachments: a size limit, whether encrypted attachments are excluded, and
 * which file extensions are excluded. Each field holds its Java default (null, false, null) until
 * set.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestAttachmentFlow {

    /**
     * A Long rather than a long, so an unset limit stays null instead of zero.
     */
    private Long fileSizeLimit;
    private boolean excludeEncryptedAttachments;
    private List<String> excludedFileExtensions;

    public List<String> getExcludedFileExtensions() {
        return excludedFileExtensions;
    }

    public void setExcludedFileExtentions(List<String> excludedFileExtentions) {
        this.excludedFileExtensions = excludedFileExtentions;
    }

    public void setFileSizeLimit(Long fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public Long getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setExcludeEncryptedAttachments(boolean excludeEncryptedAttachments) {
        this.excludeEncryptedAttachments = excludeEncryptedAttachments;
    }

    public boolean isExcludeEncryptedAttachments() {
        return excludeEncryptedAttachments;
    }

}
