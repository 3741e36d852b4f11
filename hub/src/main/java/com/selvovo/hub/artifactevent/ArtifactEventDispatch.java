package com.selvovo.hub.artifactevent;

/**
 * An Object responsible for directing the "consumption" of an {@link ArtifactEvent} by calling the appropriate
 * {@link ArtifactEventSubscriber} method when an {@link ArtifactEvent} is dispatched.
 */
public interface ArtifactEventDispatch {

	/**
	 * Dispatch the {@link ArtifactEvent} handled by this class to the given subscriber. Implicitly, the concrete type
	 * of the {@link ArtifactEvent} will determine which method on the {@link ArtifactEventSubscriber} should be called.
	 * 
	 * @param subscriber
	 *            The subscriber that the member {@link ArtifactEvent} should be dispatched to.
	 */
	void dispatch(ArtifactEventSubscriber subscriber);
}
