/*
 * Holds one ticket comment as read from Zendesk JSON. The object getters are nullable because keys
 * may be missing, while isPublic is a primitive and reads false when "public" is absent.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents Zendesk Ticket comment.
 */
public class ZendeskComment {
	@SerializedName("id")
	private Long id;
	@SerializedName("body")
	private String body;
	@SerializedName("public")
	private boolean isPublic;
	@SerializedName("author_id")
	private Long authorId;
	@SerializedName("created_at")
	private String created;
	private List<ZendeskAttachment> attachments;

	@Nullable
	public Long getId() {
		return id;
	}

	@Nullable
	public String getBody() {
		return body;
	}

	public boolean isPublic() {
		return isPublic;
	}

	@Nullable
	public Long getAuthorId() {
		return authorId;
	}

	@Nullable
	public String getCreated() {
		return created;
	}

	/**
	 * Returns an immutable copy, or an empty list when the JSON had no attachments, so callers
	 * never get null and cannot change this object's list; copyOf throws NullPointerException if
	 * the array held a null entry.
	 */
	@NonNull
	public List<ZendeskAttachment> getAttachments() {
		if (attachments != null) {
			return ImmutableList.copyOf(attachments);
		} else {
			return ImmutableList.of();
		}
	}

}
