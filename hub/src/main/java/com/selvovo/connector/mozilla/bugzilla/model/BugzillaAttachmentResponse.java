/*
 * Holds a deserialized attachment reply that keys attachments either by attachment id or by bug
 * id, and extracts attachments only when the reply covers exactly one id. Each public getter first
 * swaps a null map for an empty immutable one. It then runs the single-id check on that map's keys
 * before reading any values. So a missing or empty map fails the check with IllegalStateException
 * instead of returning nothing.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaAttachmentResponse {

    @SerializedName("attachments")
    @Nullable
    private Map<String, BugzillaAttachment> attachmentMappedById;

    @SerializedName("bugs")
    @Nullable
    private Map<String, List<BugzillaAttachment>> attachmentsMappedByBugId;

    public BugzillaAttachment getSingleAttachmentChecked() {
        Map<String, BugzillaAttachment> localAttachmentMappedById = getAttachmentsMappedById();

        checkForSingleResponse(localAttachmentMappedById.keySet());

        // Once the size check has passed there is exactly one entry, so the orElseThrow branch
        // cannot be reached.
        return localAttachmentMappedById.entrySet()
                .stream()
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Check that attachment is present should have already occurred"))
                .getValue();
    }

    private Map<String, BugzillaAttachment> getAttachmentsMappedById() {
        return MoreObjects.<Map<String, BugzillaAttachment>> firstNonNull(this.attachmentMappedById,
                ImmutableMap.<String, BugzillaAttachment> of());
    }

    public List<BugzillaAttachment> getAttachmentsChecked() {
        Map<String, List<BugzillaAttachment>> localAttachmentsMappedByBugId = getAttachmentsMappedByBugId();

        checkForSingleResponse(localAttachmentsMappedByBugId.keySet());

        // Flattens the single bug's list in its own order; a bug whose list is empty yields an
        // empty result rather than an error.
        return localAttachmentsMappedByBugId.values().stream().flatMap(List::stream).collect(Collectors.toList());
    }

    private Map<String, List<BugzillaAttachment>> getAttachmentsMappedByBugId() {
        return MoreObjects.<Map<String, List<BugzillaAttachment>>> firstNonNull(this.attachmentsMappedByBugId,
                ImmutableMap.<String, List<BugzillaAttachment>> of());
    }

    private void checkForSingleResponse(Collection<?> idCollection) {
        Preconditions.checkState(1 == idCollection.size(), "Attachments for more than one id returned");
    }
}
