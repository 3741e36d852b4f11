/*
 * Request derived from a comment; implementations must report a non-null endpoint string.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import org.eclipse.jdt.annotation.NonNull;

public interface ProCloudServerCommentRequest {
	@NonNull
	String getEndpoint();
}
