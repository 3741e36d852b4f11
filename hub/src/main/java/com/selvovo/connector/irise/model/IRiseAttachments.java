/*
 * Immutable list of attachments assembled through a builder. The builder starts with an empty list
 * and build copies the last list it was given.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public class IRiseAttachments {

    private final List<IRiseAttachment> attachments;

    public static final class IRiseAttachmentsBuilder {

        private List<IRiseAttachment> attachments = Collections.<IRiseAttachment>emptyList();

        private IRiseAttachmentsBuilder() {
            // empty
        }

        public IRiseAttachmentsBuilder attachments(List<IRiseAttachment> attachmentList) {
            // Stores the reference as given and copies it only at build time, so changes made to
            // the list before build are included.
            attachments = attachmentList;
            return this;
        }

        public IRiseAttachments build() {
            return new IRiseAttachments(this);
        }
    }

    public static IRiseAttachmentsBuilder builder() {
        return new IRiseAttachmentsBuilder();
    }

    private IRiseAttachments(IRiseAttachmentsBuilder builder) {
        // Copying makes the instance independent of the caller's list. A null list or a null
        // element makes ImmutableList.copyOf throw NullPointerException.
        attachments = ImmutableList.copyOf(builder.attachments);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("attachments", attachments).toString();
    }

}
