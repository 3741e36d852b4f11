/*
 * Declares how to mark an execution context as not retryable, optionally with a list of artifact
 * events, and how to ask whether retrying is still allowed.
 */
package com.selvovo.services.executor;

import com.selvovo.hub.artifactevent.ArtifactEvent;

import java.util.List;

public interface RetryableContextService {

	void setNotRetryable();

	void setNotRetryable(List<ArtifactEvent> interchanges);

	boolean isRetryable();
}
