/*
 * Builds the body of a create-comment request through the JamaCommentRequest setters: the item id
 * goes into location.item, the reply target into inReplyTo and the text into body.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.JamaCommentRequest;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestCommentRequest implements JamaCommentRequest {

	@SerializedName("location")
	private JamaRestParentItem location;
	@SerializedName("inReplyTo")
	private String inReplyTo;
	@SerializedName("body")
	private JamaRestCommentBody commentBody;

	@Override
	public void setDocumentId(Long itemId) {
		location = new JamaRestParentItem();
		location.setItem(itemId);
	}

	@Override
	public void setParentId(@Nullable String parentId) {
		this.inReplyTo = parentId;
	}

	@Override
	public void setCommentText(String commentText) {
		commentBody = new JamaRestCommentBody();
		commentBody.setText(commentText);
	}

	@Override
	public void setActive(boolean active) {
	}

	/**
	 * Requires setCommentText to have run first; otherwise commentBody is null and this throws
	 * NullPointerException.
	 */
	@Nullable
	public String getCommentText() {
		return commentBody.getText();
	}

}
