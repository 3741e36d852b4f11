/*
 * Collects attachment rules through chained setters, each returning this, then builds an
 * AttachmentFlow with create(). The no-argument constructor sets the defaults: no size limit, the
 * encrypted flag false and no excluded extensions. The second constructor starts from an existing
 * AttachmentFlow, which is how AttachmentFlow.copy() works. Validation happens in the setters, so
 * create() checks nothing itself.
 */
package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder for {@link AttachmentFlow}. Use "setter" methods to configure the result, then call {@link #create()}
 * 
 */
public class AttachmentFlowBuilder {

    /**
     * The maximum allowable bytes of attachment data (may be an empty optional for no limit; default) that may be included in an attachment. If present must be
     * greater than 0.
     */
    private Optional<Long> fileSizeLimit;
    private boolean excludeEncryptedAttachments;
    private List<String> excludedFileExtensions;

    AttachmentFlowBuilder() {

        // Set defaults
        fileSizeLimit = Optional.empty();
        excludeEncryptedAttachments = false;
        excludedFileExtensions = ImmutableList.of();
    }

    AttachmentFlowBuilder(AttachmentFlow attachmentFlow) {
        // Guava's checkNotNull throws NullPointerException before any field is read when no flow
        // is given.
        fileSizeLimit = Preconditions.checkNotNull(attachmentFlow).getFileSizeLimit();
        excludeEncryptedAttachments = attachmentFlow.isExcludeEncryptedAttachemnts();
        excludedFileExtensions = attachmentFlow.getExcludedFileExtensions();
    }

    public Optional<Long> getFileSizeLimit() {
        return fileSizeLimit;
    }

    public AttachmentFlowBuilder fileSizeLimit(@Nullable Long fileSizeLimit) {
        // Passing null clears the limit back to empty. Any other value must be at least 1: 0 or -5
        // throws IllegalArgumentException, while 1048576 is stored as Optional.of(1048576).
        Preconditions.checkArgument(fileSizeLimit == null || fileSizeLimit > 0L,
                "Must provide a fileSizeLimit greater than zero");
        this.fileSizeLimit = Optional.ofNullable(fileSizeLimit);
        return this;
    }

    public boolean isExcludeEncryptedAttachments() {
        return excludeEncryptedAttachments;
    }

    public AttachmentFlowBuilder excludeEncryptedAttachemnts(boolean excludeEncryptedAttachments) {
        this.excludeEncryptedAttachments = excludeEncryptedAttachments;
        return this;
    }

    public List<String> getExcludedFileExtensions() {
        return excludedFileExtensions;
    }

    /**
     * Each entry must be a bare alphanumeric extension: "pdf" passes, while ".pdf" or "tar.gz"
     * throws IllegalArgumentException. A null element throws NullPointerException at matches, and
     * an empty list passes. The list is stored by reference.
     */
    public AttachmentFlowBuilder excludedFileExtensions(@NonNull List<String> excludedFileExtensions) {
        for (final String excludedFileExtenstion : excludedFileExtensions) {
            Preconditions.checkArgument(excludedFileExtenstion.matches("^[a-zA-Z0-9]+$"),
                    "File extensions should contain only alphanumeric characters without the preceding \".\"");
        }
        this.excludedFileExtensions = excludedFileExtensions;
        return this;
    }

    /**
     * Builds from the current builder state without checking it again.
     */
    public AttachmentFlow create() {
        return new AttachmentFlow(this);
    }
}
