/*
 * Turns application errors into export rows of label-to-value cells. getHeader is called first
 * over all errors to fix the column list, and getIssues is then called once per error with that
 * same list. The dynamic columns are the sorted union of configuration element type labels, plus a
 * collection-pair column when some error references an integration and exactly two collections.
 * The collection-pair cell is only filled when the header list passed in contains that column, so
 * rows only line up with headers built by getHeader.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivityIssueExportService extends AbstractActivityExportService {

	@Inject
	public ActivityIssueExportService(ConfigurationElementReferenceConverter converter) {
		super(converter);
	}

	/**
	 * Column order is fixed: artifacts first, then the sorted dynamic columns, then message,
	 * details and date.
	 */
	public List<String> getHeader(Iterable<RestApplicationError> errors) {
		List<String> headers = ImmutableList.<String> builder()
				.add(Column.ARTIFACTS.getLabel())
				.addAll(getDynamicHeaders(errors))
				.add(Column.MESSAGE.getLabel()).add(Column.DETAILS.getLabel()).add(Column.DATE.getLabel()).build();
		return headers;
	}
		
	public List<Object> getIssues(List<String> headers, RestApplicationError restApplicationError) {
		Map<String, Object> values = new HashMap<String, Object>();

		// Cells are collected in a map keyed by column label, and getOrderedValues then arranges
		// them by the header list.
		populateCollectionPair(headers, values, restApplicationError);
		populateValuesDynamically(values, restApplicationError);
		List<String> artifacts = restApplicationError.getArtifactHandles().stream()
				.map(this::getArtifactFormatted)
				.collect(Collectors.toList());
		// The fixed columns are written after the dynamic ones, so if a type label equals a fixed
		// column label, the fixed value replaces it.
		values.put(Column.ARTIFACTS.getLabel(), joining(artifacts));
		values.put(Column.MESSAGE.getLabel(), restApplicationError.getMessage());
		values.put(Column.DETAILS.getLabel(), getDetailedMessage(restApplicationError));
		values.put(Column.DATE.getLabel(), restApplicationError.getCreated());
		
		return getOrderedValues(headers, values);
	}

	

	/**
	 * The HashSet removes duplicate labels across errors, and sorting gives a stable alphabetical
	 * order; for example, errors with types "Repository", "Collection" and "Collection" yield
	 * ["Collection", "Repository"].
	 */
	private List<String> getDynamicHeaders(Iterable<RestApplicationError> errors) {
		Set<String> typeLabels = new HashSet<>();
		for (RestApplicationError error : errors) {
			if (hasCollectionPair(error.getConfigurationElements())) {
				typeLabels.add(Column.COLLECTION_PAIR.getLabel());
			}
			error.getConfigurationElements().stream()
					.map(RestConfigurationElementReference::getTypeLabel)
					.forEach(typeLabels::add);
		}
		return typeLabels.stream().sorted().collect(Collectors.toList());
	}

	/**
	 * True only when there is at least one Integration element and exactly two Collection
	 * elements; one integration with three collections does not qualify.
	 */
	private boolean hasCollectionPair(List<RestConfigurationElementReference> elementReferences) {
		List<ActivityElement> activityElements = getActivityElements(elementReferences);
		return !getActivityElementsByType(activityElements, Integration.class).isEmpty()
				&& getActivityElementsByType(activityElements, Collection.class).size() == 2;
	}

	private void populateCollectionPair(List<String> headers, Map<String, Object> values,
			RestApplicationError restApplicationError) {
		// The header check comes first, so an error is never given a collection-pair cell that has
		// no column in this export.
		if (headers.contains(Column.COLLECTION_PAIR.getLabel())
				&& hasCollectionPair(restApplicationError.getConfigurationElements())) {
			List<ActivityElement> elements = getActivityElements(restApplicationError.getConfigurationElements());
			values.put(Column.COLLECTION_PAIR.getLabel(), getCollectionPair(Optional.empty(), elements));
		}
	}

	/**
	 * ArrayListMultimap keeps every label under its type in insertion order, so two "Collection"
	 * elements labelled A and B become one "Collection" cell joined from [A, B].
	 */
	private void populateValuesDynamically(Map<String, Object> values, RestApplicationError restApplicationError) {
		List<ActivityElement> elements = getActivityElements(restApplicationError.getConfigurationElements());
		ArrayListMultimap<String, String> elementsMap = ArrayListMultimap.create();
		elements.forEach( element -> elementsMap.put(element.getTypeLabel(), element.getLabel()));
		elementsMap.asMap().entrySet()
				.forEach( entry -> values.put(entry.getKey(), joining(ImmutableList.copyOf(entry.getValue()))));
	}
	
}
