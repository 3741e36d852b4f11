/*
 * Totals for one integration: its integration style id, the artifacts it created and updated, and
 * its user count. The integration's own id is not included, so an entry is identified only by its
 * position in the scenario's list. The converter supplies userCount as an int sum, which is
 * widened to long here.
 */
package com.selvovo.hub.activity.metrics.rest.model;

public class RestIntegrationSummary {

	private final String integrationStyleId;
	private final long artifactsCreated;
	private final long artifactsUpdated;
	private final long userCount;
	
	public RestIntegrationSummary(String integrationStyleId, long artifactsCreated, long artifactsUpdated,
			long userCount) {
		super();
		this.integrationStyleId = integrationStyleId;
		this.artifactsCreated = artifactsCreated;
		this.artifactsUpdated = artifactsUpdated;
		this.userCount = userCount;
	}

	public String getIntegrationStyleId() {
		return integrationStyleId;
	}
	
	public long getArtifactsCreated() {
		return artifactsCreated;
	}

	public long getArtifactsUpdated() {
		return artifactsUpdated;
	}

	public long getUserCount() {
		return userCount;
	}
}
