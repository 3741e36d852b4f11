/*
 * Holds one fixed set of attachment rules for a flow: an optional byte limit, a flag for encrypted
 * attachments and a list of excluded file extensions. Instances come only from
 * AttachmentFlowBuilder.create(), which passes the builder to the package-private constructor.
 * copy() goes the other way: it starts a new builder from these values, so a changed variant can
 * be built without touching this one.
 */
package com.selvovo.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * What attachments (and which types) to include in the flow.
 * 
 */
public class AttachmentFlow {

    private final Optional<Long> fileSizeLimit;
    private final boolean excludeEncryptedAttachemnts;
    @Nullable
    private final List<String> excludedFileExtensions;

    public static AttachmentFlowBuilder builder() {
        return new AttachmentFlowBuilder();
    }

    AttachmentFlow(AttachmentFlowBuilder attachmentFlowBuilder) {
        // An unset limit is an empty Optional, never null, so a null here throws
        // NullPointerException at construction.
        fileSizeLimit = Preconditions.checkNotNull(attachmentFlowBuilder.getFileSizeLimit());
        excludeEncryptedAttachemnts = attachmentFlowBuilder.isExcludeEncryptedAttachments();
        excludedFileExtensions = attachmentFlowBuilder.getExcludedFileExtensions();
    }

    public Optional<Long> getFileSizeLimit() {
        return fileSizeLimit;
    }

    public boolean isExcludeEncryptedAttachemnts() {
        return excludeEncryptedAttachemnts;
    }

    /**
     * Returns an immutable list, so callers cannot change this object's rules through the result.
     * A null field is reported as an empty list, and copyOf throws NullPointerException on a null
     * element.
     */
    public List<String> getExcludedFileExtensions() {
        if (excludedFileExtensions != null) {
            return ImmutableList.copyOf(excludedFileExtensions);
        }
        else {
            return ImmutableList.of();
        }
    }

    /**
     * The builder starts with these three values, and setting one on it does not affect this
     * instance.
     */
    public AttachmentFlowBuilder copy() {
        return new AttachmentFlowBuilder(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(AttachmentFlow.class). //
                add("fileSizeLimit", fileSizeLimit). //
                toString();
    }
}
