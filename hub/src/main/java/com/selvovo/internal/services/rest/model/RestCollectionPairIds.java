/*
 * Mutable holder for a source id and a target id. Both stay null until their setters run, so
 * either getter may return null.
 */
package com.selvovo.internal.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RestCollectionPairIds {
	@Nullable
	private String sourceId;
	@Nullable
	private String targetId;

	@Nullable
	public String getSourceId() {
		return sourceId;
	}

	@Nullable
	public String getTargetId() {
		return targetId;
	}

	public void setSourceId(String id) {
		sourceId = id;
	}

	public void setTargetId(String id) {
		targetId = id;
	}
}
