/*
 * Attachment received from the server: it adds size, modification time and modifier to the base
 * CodeBeamerObject fields. toString extends the parent's helper, so the base fields appear first.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model of an attachment.
 * 
 */
public class CodeBeamerAttachment extends CodeBeamerObject {
	@SerializedName("size")
	private Long size;
	/**
	 * The "modifiedAt" value is kept as the raw string received and is never parsed.
	 */
	@SerializedName("modifiedAt")
	private String modifiedDate;
	@SerializedName("modifier")
	private CodeBeamerObject modifier;

	public @Nullable
	Long getSize() {
		return size;
	}

	public @Nullable
	String getModifiedDate() {
		return modifiedDate;
	}

	public @Nullable
	CodeBeamerObject getModifier() {
		return modifier;
	}

	@Override
	public String toString() {
		return createToStringHelper().add("size", size).add("modifiedDate", modifiedDate).add("modifier", modifier).toString();
	}
}
