/*
 * Reads the data array of an attachments response and hands out an immutable copy, or an empty
 * list when the array was absent.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class JamaAttachmentList {
	private List<JamaAttachment> data;

	@NonNull
	public List<JamaAttachment> getAttachments() {
		if (data != null) {
			// Guava's copyOf rejects null elements, so a null entry in the array throws
			// NullPointerException here.
			return ImmutableList.copyOf(data);
		}
		return ImmutableList.of();
	}
}
