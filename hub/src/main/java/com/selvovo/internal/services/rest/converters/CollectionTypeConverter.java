/*
 * Converts a service CollectionType into a RestCollectionType. It copies the
 * include-non-repository flag, converts the included repository collection types through
 * RepositoryCollectionTypeConverter, and converts the included and excluded repository category
 * lists.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.services.rest.model.RestCollectionType;
import com.selvovo.services.rest.model.RestRepositoryCategory;
import com.selvovo.services.rest.model.RestRepositoryCollectionType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionTypeConverter {
	private final RepositoryCollectionTypeConverter repositoryCollectionTypeConverter;

	@Inject
	public CollectionTypeConverter(RepositoryCollectionTypeConverter repositoryCollectionTypeConverter) {
		this.repositoryCollectionTypeConverter = repositoryCollectionTypeConverter;
	}

	public RestCollectionType toRest(CollectionType service) {
		return new RestCollectionType(service.isIncludeNonRepository(),
				toRestRepositoryCollectionType(service.getIncludedRepositoryCollectionTypes()),
				toRestRepositoryCategory(service.getIncludedRepositoryCategories()),
				toRestRepositoryCategory(service.getExcludedRepositoryCategories()));
	}

	/**
	 * Each category is matched by its name string, so RestRepositoryCategory.valueOf must
	 * recognise every such name or the conversion throws. List order is kept.
	 */
	private List<RestRepositoryCategory> toRestRepositoryCategory(List<StandardRepositoryCategory> categories) {
		return categories.stream()
				.map(StandardRepositoryCategory::name)
				.map(RestRepositoryCategory::valueOf)
				.collect(Collectors.toList());
	}

	/**
	 * Each type is converted by the injected converter, keeping list order; a null list fails when
	 * stream is called on it.
	 */
	private List<RestRepositoryCollectionType> toRestRepositoryCollectionType(List<RepositoryCollectionType> types) {
		return types.stream().map(repositoryCollectionTypeConverter::toRest).collect(Collectors.toList());
	}

}
