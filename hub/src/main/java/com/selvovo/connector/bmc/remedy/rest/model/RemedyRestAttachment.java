/*
 * Read-only view of one work log attachment; getAttachmentId is the only string getter not marked
 * nullable, and hasAttachmentMetadata reports whether file details exist.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public interface RemedyRestAttachment {

	public String getAttachmentId();

	public @Nullable String getCreatedDate();

	public @Nullable String getSubmitter();

	public @Nullable String getFilename();

	public @Nullable String getFileSize();

	public @Nullable String getLocation();

	public boolean hasAttachmentMetadata();

}
