/*
 * Comment read from json, holding an id, the text, the creation time, the creator and an optional
 * parent.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3Comment {

	@SerializedName("id")
	private @Nullable String id;

	@SerializedName("comment")
	private @Nullable String comment;

	@SerializedName("createdAt")
	private @Nullable String createdDate;

	@SerializedName("createdBy")
	private @Nullable CodeBeamerV3Object creator;

	@SerializedName("parent")
	private @Nullable CodeBeamerV3Object parent;

	/**
	 * id, comment, createdDate and creator are required: each getter throws NullPointerException
	 * if its field is null, unlike getParent, which passes null through.
	 */
	public String getId() {
		return Preconditions.checkNotNull(id);
	}

	public String getComment() {
		return Preconditions.checkNotNull(comment);
	}

	public String getCreatedDate() {
		return Preconditions.checkNotNull(createdDate);
	}

	public CodeBeamerV3Object getCreator() {
		return Preconditions.checkNotNull(creator);
	}

	public @Nullable CodeBeamerV3Object getParent() {
		return parent;
	}

}
