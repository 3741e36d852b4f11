package com.selvovo.hub.activity.metrics.usage;

import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewRepositoryStats;

/**
 * Representation of a repository information.
 */
public class UsageOverviewRepositoryDetail {

	/**
	 * The repository name.
	 */
	private final String name;

	/**
	 * The repository type.
	 */
	private final String type;

	/**
	 * The repository version.
	 */
	private final String version;

	/**
	 * The repository's overview stats.
	 */
	private final UsageOverviewRepositoryStats stats;

	/**
	 * Construct a repository usage information representation.
	 * 
	 * @param name the repository name
	 * @param type the repository type
	 * @param version the repository version
	 * @param stats the repository stats
	 */
	public UsageOverviewRepositoryDetail(String name, String type, String version, UsageOverviewRepositoryStats stats) {
		// Values are stored as given; nothing here checks them.
		this.name = name;
		this.type = type;
		this.version = version;
		this.stats = stats;
	}

	/**
	 * The repository name.
	 * 
	 * @return the repository name
	 */
	public String getName() {
		return name;
	}

	/**
	 * The repository type.
	 * 
	 * @return the repository type
	 */
	public String getType() {
		return type;
	}

	/**
	 * The repository version.
	 * 
	 * @return the repository version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Gets the repository's overview stats
	 * 
	 * @return the stats
	 */
	public UsageOverviewRepositoryStats getStats() {
		return stats;
	}

}
