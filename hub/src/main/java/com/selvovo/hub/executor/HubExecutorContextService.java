package com.selvovo.hub.executor;

import com.selvovo.hub.context.HubContext;

import java.util.Optional;

/**
 * Reads and extends the participant context bound to the current thread.
 */
public interface HubExecutorContextService {

	/**
	 * Adds entries to the current user's participant context. Will fail if the current thread does not have a
	 * participant context.
	 * 
	 * @param additionalContext
	 *            an object containing the entries that should be added. May be empty. Must not be null.
	 * @throws IllegalStateException
	 *             if there is no participant context associated with the current thread.
	 */
	void expandParticipantContext(HubContext additionalContext);

	/**
	 * Returns the participant context associated with the current thread.
	 * 
	 * @return an object containing the current participant context. Will not be null.
	 */
	Optional<HubContext> getParticipantContext();

}
