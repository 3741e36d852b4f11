/*
 * Holds repository details with a count fixed from the input list's size and an immutable copy of
 * that list, so later caller changes don't affect it.
 */
package com.selvovo.hub.activity.metrics.usage;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class UsageOverviewRepositories {
	private final int count;
	private final List<UsageOverviewRepositoryDetail> list;

	public UsageOverviewRepositories(List<UsageOverviewRepositoryDetail> repositories) {
		this.count = repositories.size();
		this.list = ImmutableList.copyOf(repositories);
	}

	public int getCount() {
		return count;
	}

	public List<UsageOverviewRepositoryDetail> getList() {
		return list;
	}
}
