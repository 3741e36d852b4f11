package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Contains the full data for an entity revision: its attachments, comments and
 * modification count.
 */
public class ServiceDeskRevision {

    /**
     * The defaults are empty lists, so a revision built without attachments or comments still
     * returns empty lists.
     */
    public static final class Builder {
	private List<ServiceDeskAttachment> attachments = Collections
		.emptyList();

	private List<JournalEntry> comments = Collections.emptyList();

	@Nullable
	private String modCount;

	private Builder() {

	}

	/**
	 * Attachments that have been added to the entity at the current
	 * entity/modification count. May be empty should there be no
	 * attachments to report.
	 */
	public Builder withAttachments(
		@NonNull List<ServiceDeskAttachment> attachments) {
	    this.attachments = attachments;
	    return this;
	}

	/**
	 * Comments that have been added to the entity at the current
	 * entity/modification count. May be empty should there be no
	 * comments to report.
	 */
	public Builder withComments(@NonNull List<JournalEntry> comments) {
	    this.comments = comments;
	    return this;
	}

	/**
	 * Modification count details on the artifact that we're building the
	 * revisions for
	 */
	public Builder withModCount(@NonNull ServiceDeskArtifact artifact) {
	    // The count is kept as text from whatever object the attribute holds. If the attribute is
	    // absent, any count set earlier is left unchanged.
	    Object artifactModCount = artifact.getAttributes().get(
		    "sys_mod_count");
	    if (artifactModCount != null) {
		modCount = artifactModCount.toString();
	    }

	    return this;
	}

	public ServiceDeskRevision build() {
	    return new ServiceDeskRevision(this);
	}

    }

    public static Builder builder() {
	return new Builder();
    }

    private final List<ServiceDeskAttachment> attachments;

    private final List<JournalEntry> comments;

    private final String modCount;

    /**
     * Both lists are sorted in place, so the list passed to the builder is reordered and must be
     * mutable. The default empty list sorts without error.
     */
    private ServiceDeskRevision(Builder builder) {
	this.attachments = builder.attachments;
	this.comments = builder.comments;
	/* Sort to ensure our results are predictable */
	Collections.sort(attachments);
	Collections.sort(comments);
	this.modCount = builder.modCount;
    }

    public @NonNull
    List<ServiceDeskAttachment> getAttachments() {
	// Each call returns a copy, so callers cannot change the stored order.
	return attachments == null ? ImmutableList.<ServiceDeskAttachment> of()
		: ImmutableList.copyOf(attachments);
    }

    public @NonNull
    List<JournalEntry> getComments() {
	return comments == null ? ImmutableList.<JournalEntry> of()
		: ImmutableList.copyOf(comments);
    }

    public @Nullable
    String getModCount() {
	return modCount;
    }

}
