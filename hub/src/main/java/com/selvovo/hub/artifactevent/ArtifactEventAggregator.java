package com.selvovo.hub.artifactevent;

/**
 * An aggregator is responsible for taking a provided event and turning the given ArtifactEvents collection to represent
 * an optimized collection with consideration for the incoming event
 */
public interface ArtifactEventAggregator {
	/**
	 * If the aggregator is able to optimize the queue for the given event or simplify the queue's content such that the
	 * event should not be processed independently, then it will return an ArtifactEventAggregation instance describing
	 * the "to-be" state of the collection.
	 * 
	 * In returning a collection of events to prefer, the implementation is guaranteed that the caller will be able to
	 * perform an atomic replacement with the given list-- i.e., one that can be managed as a single transaction with the
	 * remote storage system. Therefore, the implementation should not perform any I/O as part of this method that would
	 * be a separate transaction on the store without also removing the corresponding work from the parameter
	 * ArtifactEvents instance (so that the caller doesn't need to take responsibility for back-tracking).
	 */
	public ArtifactEventAggregation aggregate(ArtifactEvents events, ArtifactEvent event);
}
