/*
 * Totals for one artifact repository: its id, a display name, the artifacts created and updated,
 * and its user count. The display name is the repository label, or the location when the label is
 * null or empty. A repository with no recorded activity carries zero counts.
 */
package com.selvovo.hub.activity.metrics.rest.model;

public class RestRepositorySummary {

	private final String repositoryId;
	private final String repositoryName;
	private final long artifactsCreated;
	private final long artifactsUpdated;
	private final long userCount;
	
	public RestRepositorySummary(String repositoryId, String repositoryName, long artifactsCreated,
			long artifactsUpdated, long userCount) {
		super();
		this.repositoryId = repositoryId;
		this.repositoryName = repositoryName;
		this.artifactsCreated = artifactsCreated;
		this.artifactsUpdated = artifactsUpdated;
		this.userCount = userCount;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getRepositoryName() {
		return repositoryName;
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
