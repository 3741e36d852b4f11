package com.selvovo.internal.services.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.RestActivityErrorFilter;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.RestArtifactChange;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

public abstract class AbstractActivityExportService {

	private static final String VALUES_SEPARATOR = ";";

	protected enum Column {

		ARTIFACTS("Artifacts"),
		COLLECTION_PAIR("Collection Pair"),
		DATE("Date"),
		DETAILS("Details"),
		INTEGRATION("Integration"),
		MESSAGE("Message"),
		PROJECT_SOURCE("Source projects"),
		PROJECT_TARGET("Target projects"),
		RELATED_ARTIFACTS("Related Artifacts"),
		RELATED_BACKGROUND_JOB("Related Background Job"),
		RELATED_CONFIGURATION_ELEMENTS("Related Configuration Elements"),
		REPOSITORY_COLLECTION("Participating repository collections"),
		RETRIES("Retries"),
		SOURCE_ARTIFACT("Source Artifact"),
		SOURCE_TARGET_COLLECTION_PAIR("Source - Target Collection Pair"),
		TARGET_ARTIFACT("Target Artifact");

		@Getter
		private final String label;

		Column(String label) {
			this.label = label;
		}
	}

	@Getter
	@AllArgsConstructor
	protected static class ActivityArtifact {

		private final List<String> sourceArtifacts;

		private final List<String> targetArtifacts;
	}

	@AllArgsConstructor
	@Getter
	protected static class ActivityElement {

		@NonNull
		private final String id;

		@NonNull
		private final String label;

		@NonNull
		private final Class<?> type;

		@NonNull
		private final String typeLabel;
	}

	private final ConfigurationElementReferenceConverter converter;

	protected AbstractActivityExportService(ConfigurationElementReferenceConverter converter) {
		this.converter = converter;
	}

	/**
	 * Get all headers from the list of columns as a list of String
	 * 
	 * @param columns
	 * @return
	 *
	 */
	protected List<String> getHeaders(List<Column> columns) {
		return columns.stream().map(Column::getLabel).collect(Collectors.toList());
	}

	/**
	 * Get values from an object T as a list of Object with the order specified in a list of T
	 *
	 * @param <T>
	 * @param columns
	 * @param values
	 * @return
	 */
	protected <T> List<Object> getOrderedValues(List<T> columns, Map<T, Object> values) {
		// Columns with no entry in the map become an empty string, so every row has exactly one
		// cell per column and stays aligned with the header.
		return columns.stream().map(column -> values.getOrDefault(column, "")).collect(Collectors.toList());
	}

	/**
	 * Get the integration name from list of {@link ActivityElement}
	 * 
	 * @param elements
	 * @return
	 */
	protected String getIntegrationName(List<ActivityElement> elements) {
		List<ActivityElement> integrations = getActivityElementsByType(elements, Integration.class);
		// Duplicate labels are dropped and the rest joined with ";", so two elements both labelled
		// "A" give "A", while "A" and "B" give "A;B". No integration elements give "".
		return joining(getLabels(integrations));
	}

	/**
	 * Get the Source artifact (from) and the Target Artifact (To)
	 * 
	 * @param restActivityErrorFilter
	 * @return
	 */
	protected ActivityArtifact getActivityArtifact(final RestActivityErrorFilter restActivityErrorFilter) {
		// An ignored error that still has its activity is reported like a normal activity. Only
		// without one are the filter's own handle and associated handle used.
		if (restActivityErrorFilter.getActivity() != null) {
			return getActivityArtifact(restActivityErrorFilter.getActivity());
		}
		return getArtifactByActivityErrorFilter(restActivityErrorFilter);
	}

	/**
	 * Get the Source artifact (from) and the Target Artifact (To)
	 * 
	 * @param activity
	 * @return
	 */
	protected ActivityArtifact getActivityArtifact(final RestActivity activity) {
		// Artifact changes take precedence. The context handles are read only when the activity
		// has no changes.
		if (!activity.getArtifactChanges().isEmpty()) {
			return getArtifactByArtifactChanges(activity.getArtifactChanges());
		}

		return getArtifactByArtifactHandles(activity.getContext().getArtifactHandles());
	}

	/**
	 * Extract the Source artifact (from) and the Target Artifact (To) from the {@link RestActivityErrorFilter}
	 * 
	 * @param restActivityErrorFilter
	 * @return
	 */
	private ActivityArtifact getArtifactByActivityErrorFilter(final RestActivityErrorFilter restActivityErrorFilter) {
		// The filter's handle is always listed as the source. A null handle becomes an empty
		// string rather than an empty list.
		final List<String> sources = ImmutableList.of(getArtifactFormatted(restActivityErrorFilter.getHandle()));

		final List<String> targets = restActivityErrorFilter.getAssociatedHandle() != null
				? ImmutableList.of(getArtifactFormatted(restActivityErrorFilter.getAssociatedHandle())) : ImmutableList.of();

		return new ActivityArtifact(sources, targets);
	}

	/**
	 * Extract the Source artifact (from) and the Target Artifact (To) from the {@link RestArtifactHandleWithSummary}
	 * 
	 * @param artifactHandles
	 * @return
	 */
	private ActivityArtifact getArtifactByArtifactHandles(final List<RestArtifactHandleWithSummary> artifactHandles) {
		// The first handle is the source. A target is taken only when there are exactly two
		// handles, so three or more handles yield no target at all.
		final List<String> sources = !artifactHandles.isEmpty() ? ImmutableList.of(getArtifactFormatted(artifactHandles.get(0))) : ImmutableList.of();
		final List<String> targets = artifactHandles.size() == 2 ? ImmutableList.of(getArtifactFormatted(artifactHandles.get(1))) : ImmutableList.of();
		return new ActivityArtifact(sources, targets);
	}

	/**
	 * Extract the Source artifact (from) and the Target Artifact (To) from the {@link RestArtifactChange}
	 * 
	 * @param artifactChanges
	 * @return
	 */
	private ActivityArtifact getArtifactByArtifactChanges(final List<RestArtifactChange> artifactChanges) {
		final List<String> sources = new ArrayList<>();
		final List<String> targets = new ArrayList<>();
		artifactChanges.forEach(artifactChange -> {
			// A change without a source handle is shown as "Gateway Payload". Sources and targets
			// stay index-aligned, one entry per change.
			sources.add(artifactChange.getSourceArtifactHandle() == null ? "Gateway Payload"
					: getArtifactFormatted(artifactChange.getSourceArtifactHandle()));
			targets.add(getArtifactFormatted(artifactChange.getTargetArtifactHandle()));
		});

		return new ActivityArtifact(sources, targets);
	}

	/**
	 * Get the collection pair. If sourceCollectionId is present and if there are 2 collections in activityElements the
	 * value will be "sourceCollectionId.label / targetCollection.label"
	 * 
	 * @param sourceCollectionId
	 * @param activityElements
	 * @return
	 */
	protected String getCollectionPair(Optional<String> sourceCollectionId, List<ActivityElement> activityElements) {
		final List<ActivityElement> collections = getActivityElementsByType(activityElements, Collection.class);

		// A pair is only meaningful with exactly two collections. Any other count yields an empty
		// cell.
		if (collections.size() != 2) {
			return "";
		}

		final String separator = "/";
		// Get the source - target collection pair
		if (sourceCollectionId.isPresent()) {
			// If the given id matches neither collection, the second collection is treated as the
			// source.
			final List<String> orderedCollections = Objects.equals(sourceCollectionId.get(), collections.get(0).getId())
					? ImmutableList.of(collections.get(0).getLabel(), collections.get(1).getLabel())
					: ImmutableList.of(collections.get(1).getLabel(), collections.get(0).getLabel());

			return joining(orderedCollections, separator);
		}
		// Without a source id, the labels keep element order. Equal labels collapse through the
		// distinct join, so "X" and "X" give just "X".
		return joining(getLabels(collections), separator);

	}

	/**
	 * Extract from a list of {@link AbstractActivityExportService.ActivityElement} only those elements of class type
	 * 
	 * @param elements
	 * @param type
	 * @return
	 */
	protected List<ActivityElement> getActivityElementsByType(final List<ActivityElement> elements, final Class<?> type) {
		// The test is isAssignableFrom, so subclasses of the requested type also match.
		return elements.stream().filter(element -> type.isAssignableFrom(element.getType())).collect(Collectors.toList());
	}

	/**
	 * Extract the labels from a list of {@link ActivityElement}
	 * 
	 * @param activityElements
	 * @return
	 */
	protected List<String> getLabels(List<ActivityElement> activityElements) {
		return activityElements.stream().map(ActivityElement::getLabel).collect(Collectors.toList());
	}

	/**
	 * Format a RestArtifactHandleWithSummary with formattedId and label.
	 * <p>
	 * Example: {@code artifactHandle.getFormattedId() + "-" + artifactHandle.getLabel()}
	 * </p>
	 *
	 * @param artifactHandle
	 * @return
	 *
	 */
	protected String getArtifactFormatted(final RestArtifactHandleWithSummary artifactHandle) {
		if (Objects.isNull(artifactHandle)) {
			return "";
		}
		// A null or empty label falls back to the formatted id alone, e.g. "ID-1" instead of
		// "ID-1-".
		if (!Strings.isNullOrEmpty(artifactHandle.getLabel())) {
			return String.join("-", artifactHandle.getFormattedId(), artifactHandle.getLabel());
		}
		return artifactHandle.getFormattedId();
	}

	protected String getFormattedElementNoLongerAvailable(String element) {
		return String.format("%s (No longer available)", element);
	}

	/**
	 * Get the configuration elements of the activity as {@link ActivityElement}s.
	 * 
	 * @param activity
	 * @return
	 */
	protected List<ActivityElement> getActivityElements(RestActivity activity) {
		return getActivityElements(activity.getContext().getConfigurationElements());
	}

	protected String joining(List<String> values) {
		return joining(values, VALUES_SEPARATOR);
	}

	protected String joining(List<String> values, String separator) {
		// distinct() keeps the first occurrence of each value and preserves order.
		return values.stream().distinct().collect(Collectors.joining(separator));
	}

	protected String getDetailedMessage(RestApplicationError error) {
		return Objects.isNull(error) ? "" : error.getDetailedMessageHtml();
	}

	protected List<ActivityElement> getActivityElements(List<RestConfigurationElementReference> restConfigurationElementReferences) {
		return restConfigurationElementReferences.stream().map(element -> {
			// The checked lookup runs for every reference, so one unresolvable type fails the
			// whole conversion rather than skipping that element.
			final ConfigurationType configurationType = converter.getConfigurationTypeChecked(element);
			return new ActivityElement(element.getElementId(),
					element.isExists() ? element.getElementLabel() : getFormattedElementNoLongerAvailable(element.getElementId()),
					configurationType.getConfigurationClass(), element.getTypeLabel());
		}).collect(Collectors.toList());
	}

}
