/*
 * Common contract for a top-level discussion and a reply. Callers can read text, creator,
 * identifiers and timestamps, fill fields before posting, and get the matching request object
 * without knowing which kind they hold.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import org.eclipse.jdt.annotation.Nullable;

public interface ProCloudServerComment {

	void setIdentifier(String resourceidentifier);

	void setDescription(String discussions);

	void setUseridentifier(String useridentifier);

	void setCommentCreator(ProCloudServerCommentCreatorWrapper creator);

	public @Nullable String getCreatedDateTime();

	public @Nullable String getDescription();

	public @Nullable ProCloudServerCommentCreatorWrapper getCreator();

	public @Nullable String getIdentifier();

	public @Nullable ProCloudServerCommentRequest getRequest();

	/**
	 * This default returns null, so implementations without replies need not override it.
	 */
	public default @Nullable ProCloudServerCommentRepliesHolder getReplies() {
		return null;
	};

	public default @Nullable String getParentIdentifier() {
		return null;
	};
}
