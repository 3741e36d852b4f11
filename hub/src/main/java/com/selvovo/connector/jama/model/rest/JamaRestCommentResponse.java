/*
 * Reads one comment from a comments response and maps its JSON fields onto the JamaCommentResponse
 * getters: body text, creator id, creation date, id and reply target.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.JamaCommentResponse;

import java.util.Date;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a comments operation.
 * 
 * 
 */
public class JamaRestCommentResponse implements JamaCommentResponse {

	@SerializedName("body")
	private JamaRestCommentBody commentBody;

	@SerializedName("createdBy")
	private String createdBy;

	@SerializedName("createdDate")
	private Date createdDate;

	@SerializedName("id")
	private Long id;

	@SerializedName("inReplyTo")
	private String inReplyTo;

	@Override
	@Nullable
	public String getCommentText() {
		// A response without a body yields null instead of failing.
		if (commentBody == null) {
			return null;
		}
		return commentBody.getText();
	}

	@Override
	@Nullable
	public String getCommentUserId() {
		return createdBy;
	}

	@Override
	@NonNull
	public Date getEntryDate() {
		// Returns a copy of createdDate; a response lacking the date makes the check throw
		// NullPointerException.
		return new Date(Preconditions.checkNotNull(createdDate).getTime());
	}

	@Override
	@Nullable
	public Long getId() {
		return id;
	}

	@Override
	@Nullable
	public String getParentId() {
		return inReplyTo;
	}

}
