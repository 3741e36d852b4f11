/*
 * Reads attachment metadata out of a wrapped RemedyRestEntry. Each file getter looks up the map
 * stored under the subclass's attachment base attribute and returns one key from it, or null when
 * that map is absent.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public abstract class RemedyRestAbstractAttachment implements RemedyRestAttachment {

	protected final RemedyRestEntry entry;

	public RemedyRestAbstractAttachment(RemedyRestEntry entry) {
		this.entry = entry;
	}

	public @Nullable String getFilename() {
		return getAttachmentAttribute("name");
	}

	public @Nullable String getFileSize() {
		return getAttachmentAttribute("sizeBytes");
	}

	public @Nullable String getLocation() {
		return getAttachmentAttribute("href");
	}

	private @Nullable String getAttachmentAttribute(String key) {
		Map<String, String> attachmentInfo = entry.getAttributeAsMap(getAttachmentBase());
		return attachmentInfo == null ? null : attachmentInfo.get(key);
	}

	@Override
	public boolean hasAttachmentMetadata() {
		// Only checks that the key exists, so a key mapped to null still counts as having
		// metadata.
		return entry.getAttributes().containsKey(getAttachmentBase());
	}

	protected abstract String getAttachmentBase();

}
