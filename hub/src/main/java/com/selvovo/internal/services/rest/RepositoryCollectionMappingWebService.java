/*
 * Exposes a REST endpoint that sets a forward and an inverse value transformation on the comments
 * field mapping of a repository collection. The request body must carry both transformations. Each
 * one is converted against the collection's repository handle, and the pair is handed to the
 * transformation controller.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.internal.services.rest.controllers.RepositoryCollectionMappingTransformationController;
import com.selvovo.internal.services.rest.converters.transformations.ValueTransformationConverter;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestValueTransformation;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(RepositoryCollectionMappingWebService.BASE_PATH)
public class RepositoryCollectionMappingWebService {

	/**
	 * Base path for the class-level request mapping; the endpoint path is relative to it.
	 */
	static final String BASE_PATH = "/api/repository-collection-mapping";

	private final RepositoryCollectionService repositoryCollectionService;
	private final ValueTransformationConverter valueTransformationConverter;
	private final RepositoryCollectionMappingTransformationController controller;

	@Inject
	RepositoryCollectionMappingWebService(RepositoryCollectionService repositoryCollectionService,
			ValueTransformationConverter valueTransformationConverter,
			RepositoryCollectionMappingTransformationController controller) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.valueTransformationConverter = valueTransformationConverter;
		this.controller = controller;
	}

	/**
	 * Sets the given pair of {@link ValueTransformation} objects on the collection's comments field mapping.
	 */
	@PostMapping("/{collectionId}/apply-comment-transformations")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void applyCommentTransformations( //
			@PathVariable String collectionId, @RequestBody RestFieldMapping restFieldMapping) {

		// Validation runs before the collection is retrieved, so a request missing either
		// transformation fails without any lookup.
		validateMapping(restFieldMapping);

		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		ValueTransformation<?, ?> transformation = toService(restFieldMapping.getValueTransformation(), collection);
		ValueTransformation<?, ?> inverseTransformation = toService(restFieldMapping.getInverseValueTransformation(),
				collection);

		// Only the COMMENTS standard field is targeted, whatever fields the request body names as
		// sources or targets.
		controller.setTransformationsOnMapping(StandardFields.COMMENTS, collection, transformation,
				inverseTransformation);
	}

	/**
	 * The converter's result may be null; checkNotNull turns that into a NullPointerException
	 * rather than passing null on to the controller.
	 */
	private ValueTransformation<?, ?> toService(@Nullable RestValueTransformation rest,
			RepositoryCollection collection) {
		return Preconditions
				.checkNotNull(valueTransformationConverter.toValueTransformation(rest, collection.getRepositoryHandle()));
	}

	/**
	 * Throws a validation exception when either transformation is absent; only a mapping with both
	 * passes.
	 */
	private void validateMapping(RestFieldMapping restFieldMapping) {
		boolean hasTransform = restFieldMapping.getValueTransformation() != null;
		boolean hasInverseTransform = restFieldMapping.getInverseValueTransformation() != null;
		if (hasTransform && hasInverseTransform) {
			return;
		} else {
			throw ValidationStatus.builder()
					.add("mapping must have both valueTransformation and inverseValueTransformation")
					.toException();
		}
	}
}
