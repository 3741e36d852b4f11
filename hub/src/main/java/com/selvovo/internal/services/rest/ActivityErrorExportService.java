/*
 * Turns one activity error into one CSV row: each row builder fills an EnumMap keyed by Column,
 * and getOrderedValues lays the values out in the fixed HEADER order, matching the header from
 * getHeader. getErrors works from a RestActivity. getIgnoredErrors works from an error filter,
 * which may or may not carry an activity. When an activity is present, populateCommonErrorData
 * loads its stored artifact event and uses it to fill the integration, the collection pair, the
 * projects, the repository collection, the error, the date and the retry count. The project
 * columns come from computeProjects, which splits the activity's collection partitions into source
 * and target sides using the event's collection.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.RestActivityErrorFilter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Service to export errors in Activity to CSV.
 */
@Component
public class ActivityErrorExportService extends AbstractActivityExportService {

    /**
     * Labels of the activity's collection partitions, split by computeProjects into the source
     * side and the target side.
     */
    private static class Project {
        private final List<String> source;
        private final List<String> target;

        public List<String> getSource() {
            return source;
        }

        public List<String> getTarget() {
            return target;
        }

        public Project(final List<String> source, final List<String> target) {
            this.source = source;
            this.target = target;
        }
    }

    /**
     * HEADER fixes both the header row and the position of every value in each data row, because
     * getHeader and both row builders pass it; adding or reordering a column here changes all of
     * them together.
     */
    private static final List<Column> HEADER = ImmutableList.of(Column.INTEGRATION, Column.SOURCE_TARGET_COLLECTION_PAIR,
            Column.PROJECT_SOURCE, Column.PROJECT_TARGET, Column.REPOSITORY_COLLECTION, Column.SOURCE_ARTIFACT,
            Column.TARGET_ARTIFACT, Column.MESSAGE, Column.DETAILS, Column.DATE, Column.RETRIES);

    private final ArtifactEventStorageService eventStorageService;
    private final IntegrationScenarioService integrationScenarioService;
    private final RepositoryCollectionService repositoryCollectionService;

    @Inject
    public ActivityErrorExportService(final ArtifactEventStorageService eventStorageService,
            final IntegrationScenarioService integrationScenarioService,
            final RepositoryCollectionService repositoryCollectionService,
            final ConfigurationElementReferenceConverter converter) {
        super(converter);
        this.eventStorageService = eventStorageService;
        this.integrationScenarioService = integrationScenarioService;
        this.repositoryCollectionService = repositoryCollectionService;
    }

    public List<String> getHeader() {
        return getHeaders(HEADER);
    }

    /**
     * Builds one row for a live activity; populateCommonErrorData fills every column except the
     * two artifact columns, which are set afterwards.
     */
    public List<Object> getErrors(final RestActivity restActivity) {
        final EnumMap<Column, Object> values = new EnumMap<>(Column.class);

        final List<ActivityElement> activityElements = getActivityElements(restActivity);
        populateCommonErrorData(activityElements, values, restActivity);

        final ActivityArtifact artifactSummaryByActivity = getActivityArtifact(restActivity);
        values.put(Column.SOURCE_ARTIFACT, joining(artifactSummaryByActivity.getSourceArtifacts()));
        values.put(Column.TARGET_ARTIFACT, joining(artifactSummaryByActivity.getTargetArtifacts()));

        return getOrderedValues(HEADER, values);
    }

	/**
	 * Builds one row for an ignored error: the artifact columns always come from the filter
	 * itself, while the remaining columns depend on whether the filter still carries its activity.
	 */
	public List<Object> getIgnoredErrors(final RestActivityErrorFilter restActivityErrorFilter) {
		final EnumMap<Column, Object> values = new EnumMap<>(Column.class);

		final ActivityArtifact activityArtifact = getActivityArtifact(restActivityErrorFilter);
		values.put(Column.SOURCE_ARTIFACT, joining(activityArtifact.getSourceArtifacts()));
		values.put(Column.TARGET_ARTIFACT, joining(activityArtifact.getTargetArtifacts()));

		final RestActivity restActivity = restActivityErrorFilter.getActivity();
		if (restActivity != null) {
			final List<ActivityElement> activityElements = getActivityElements(restActivity);
			populateCommonErrorData(activityElements, values, restActivity);
		} else {
			// Without an activity, only the integration and message columns are added to the
			// artifact columns, and every other column is left unset in the map.
			values.put(Column.INTEGRATION, getIntegrationNameById(restActivityErrorFilter.getIntegrationId()));
			values.put(Column.MESSAGE, restActivityErrorFilter.getMessage());
		}

		return getOrderedValues(HEADER, values);
	}
	
    /**
     * Runs one storage lookup per row to load the artifact event for the activity's id; that event
     * supplies the collection id used for the collection pair and for the project split.
     */
    private void populateCommonErrorData(final List<ActivityElement> activityElements,
            final Map<Column, Object> values, final RestActivity restActivity) {
        final List<ActivityElement> elements = getActivityElements(restActivity);
        values.put(Column.INTEGRATION, getIntegrationName(elements));

        final ArtifactEvent artifactEvent = getArtifactEventByActivityId(restActivity.getId());
        // The event's collection id can be null, so it is wrapped in an Optional before being
        // handed to getCollectionPair.
        values.put(Column.SOURCE_TARGET_COLLECTION_PAIR,
                getCollectionPair(Optional.ofNullable(artifactEvent.getCollectionId()), activityElements));

        final Project project = computeProjects(artifactEvent, activityElements);
        values.put(Column.PROJECT_SOURCE, joining(project.getSource()));
        values.put(Column.PROJECT_TARGET, joining(project.getTarget()));

        values.put(Column.REPOSITORY_COLLECTION, getRepositoryCollection(activityElements));

        // An activity without an error gets an empty message, and its null error is still passed
        // to getDetailedMessage for the details column.
        values.put(Column.MESSAGE, restActivity.getError() != null ? restActivity.getError().getMessage() : "");
        values.put(Column.DETAILS, getDetailedMessage(restActivity.getError()));

        values.put(Column.DATE, restActivity.getCreationTime());
        values.put(Column.RETRIES, restActivity.getProcessingCount());
    }

    /**
     * Resolves an integration name from an id. If the scenario has no name, Objects.toString falls
     * back to the id itself. Any exception from the lookup, not only a missing scenario, yields
     * the formatted no-longer-available text instead of failing the export.
     */
    private String getIntegrationNameById(final String id) {
        try {
            final IntegrationScenario integrationScenario = integrationScenarioService.findEnclosingIntegrationScenario(id);
            return Objects.toString(integrationScenario.getName(), id);
        } catch (final Exception e) {
            return getFormattedElementNoLongerAvailable(id);
        }
    }

	/**
	 * Keeps only the Collection-typed activity elements and joins their labels into a single cell.
	 */
	private String getRepositoryCollection(final List<ActivityElement> elements) {
		final List<String> collections = getLabels(getActivityElementsByType(elements, Collection.class));
		return joining(collections);
	}
    
    /**
     * Normally, a partition that belongs to the event's repository collection counts as source and
     * any other partition counts as target; for example, collection partitions {p1, p2} with
     * activity partitions p1 and p3 give source [p1] and target [p3]. Only NotFoundException
     * switches to the fallback; other exceptions from retrieve propagate.
     */
    private Project computeProjects(final ArtifactEvent artifactEvent, final List<ActivityElement> elements) {
        final List<String> sourceProjects = new ArrayList<>();
        final List<String> targetProjects = new ArrayList<>();
        final List<ActivityElement> collectionPartitions = getActivityElementsByType(elements, CollectionPartition.class);

        try {
            RepositoryCollection collection = repositoryCollectionService
                    .retrieve(artifactEvent.getCollectionId());
            collectionPartitions.forEach(cp -> {
                if (collection.getCollectionPartitionIds().contains(cp.getId())) {
                    sourceProjects.add(cp.getLabel());
                } else {
                    targetProjects.add(cp.getLabel());
                }
            });
        } catch (NotFoundException e) {
            // Fall back to the event's source collection partition
            final Optional<String> sourceCollectionPartitionId = artifactEvent.getCollectionPartitionId();
            // In the fallback, the partition whose id equals the event's partition id is source
            // and every other partition is target; if the event has no partition id, both lists
            // stay empty.
            if (sourceCollectionPartitionId.isPresent()) {
                List<ActivityElement> source = collectionPartitions.stream()
                        .filter(cp -> cp.getId().equals(sourceCollectionPartitionId.get()))
                        .collect(Collectors.toList());
                sourceProjects.addAll(getLabels(source));

                List<ActivityElement> target = collectionPartitions.stream()
                        .filter(cp -> !cp.getId().equals(sourceCollectionPartitionId.get()))
                        .collect(Collectors.toList());
                targetProjects.addAll(getLabels(target));
            }
        }
        return new Project(sourceProjects, targetProjects);

    }

    private ArtifactEvent getArtifactEventByActivityId(final String activityId) {
        return eventStorageService.retrieve(activityId).getArtifactEvent();
    }
}
