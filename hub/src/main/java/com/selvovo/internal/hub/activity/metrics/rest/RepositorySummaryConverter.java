/*
 * Builds one RestRepositorySummary for each repository the registry lists. Each repository is
 * paired, by its handle id, with its ActivityCount and its summed user count. A repository with no
 * recorded activity gets zero counts.
 */
package com.selvovo.internal.hub.activity.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.hub.activity.metrics.ActivityCount;
import com.selvovo.hub.activity.metrics.rest.model.RestRepositorySummary;
import com.selvovo.hub.person.UserCountMetric;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositorySummaryConverter {

	private final ArtifactRepositoryRegistry repositoryRegistry;

	@Inject
	public RepositorySummaryConverter(ArtifactRepositoryRegistry repositoryRegistry) {
		super();
		this.repositoryRegistry = checkNotNull(repositoryRegistry);
	}
	
	/**
	 * Output follows registry order. Counts for repository ids the registry does not list are
	 * dropped.
	 */
	public List<RestRepositorySummary> toRest(List<ActivityCount> activityCounts, List<UserCountMetric> userCountMetric) {
		checkNotNull(activityCounts);
		checkNotNull(userCountMetric);
		return repositoryRegistry
			.list()
			.stream()
			.map(repository -> toRestRepositorySummary(repository, activityCounts, userCountMetric))
			.collect(Collectors.toList());
	}

	private RestRepositorySummary toRestRepositorySummary(ArtifactRepository repository, List<ActivityCount> activityCounts, List<UserCountMetric> userCountMetric) {
		// This handle id is the key matched against both the activity participant ids and the
		// user-count repository ids.
		String repositoryId = repository.toHandle().getId();
		ActivityCount count = getActivityCount(repositoryId, activityCounts);
		String label = getRepositoryLabel(repository);
		int userCount = getUserCount(repositoryId, userCountMetric);
		return new RestRepositorySummary(repositoryId, label, count.getArtifactsCreated(), count.getArtifactsUpdated(), userCount);
	}

	/**
	 * Adds up every user-count entry for this repository; none gives 0.
	 */
	private int getUserCount(String repositoryId, List<UserCountMetric> userCountMetrics) {
		return userCountMetrics
				.stream()
				.filter(userCountMetric -> userCountMetric.getRepositoryId().equals(repositoryId))
				.mapToInt(userCountMetric -> userCountMetric.getUserCount())
				.sum();
	}

	private String getRepositoryLabel(ArtifactRepository repository) {
		String label = repository.getLabel();
		// A null or empty label falls back to the location attribute as text, so an unlabeled
		// repository is shown by its location.
		if (label == null || label.isEmpty()) {
			return repository.getAttributeChecked(RepositoryFields.LOCATION).toString();
		}
		return label;
	}

	/**
	 * The first match wins. A repository with no recorded activity gets a zero ActivityCount keyed
	 * by its id.
	 */
	private ActivityCount getActivityCount(String repositoryId, List<ActivityCount> activityCounts) {
		return activityCounts
				.stream()
				.filter(count -> count.getActivityParticipantId().equals(repositoryId))
				.findFirst()
				.orElse(ActivityCount.create(repositoryId, 0, 0));
	}
}
