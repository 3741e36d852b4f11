/*
 * Attachment metadata read from json; every field is nullable, and only getId enforces presence by
 * throwing NullPointerException on a null id.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3Attachment {
	@SerializedName("id")
	private @Nullable String id;

	/**
	 * The json keys name, createdAt and createdBy map to fileName, createdDate and creator in this
	 * class.
	 */
	@SerializedName("name")
	private @Nullable String fileName;

	@SerializedName("size")
	private @Nullable Long size;

	@SerializedName("createdAt")
	private @Nullable String createdDate;

	@SerializedName("createdBy")
	private @Nullable CodeBeamerV3Object creator;

	public String getId() {
		return Preconditions.checkNotNull(id);
	}

	public @Nullable String getFileName() {
		return fileName;
	}

	public @Nullable Long getSize() {
		return size;
	}

	public @Nullable String getCreatedDate() {
		return createdDate;
	}

	public @Nullable CodeBeamerV3Object getCreator() {
		return creator;
	}

}
