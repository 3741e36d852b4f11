/*
 * Wrapper for the attachments json array; getAttachments returns an immutable copy, or an empty
 * list when the array was absent, so callers never get null.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3AttachmentResponse {
	@SerializedName("attachments")
	private @Nullable List<CodeBeamerV3Attachment> attachments;

	public List<CodeBeamerV3Attachment> getAttachments() {
		return attachments != null ? ImmutableList.copyOf(attachments) : ImmutableList.of();
	}
}
