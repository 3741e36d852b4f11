/*
 * Turns a map of search values into an ArtifactLink that points at one existing artifact in a
 * repository. The nested Builder holds the injected collaborators. Once it is configured with a
 * ModelFieldRepository, it creates the transformation, and copy turns a transformation back into
 * such a configured Builder. During transform, the repository comes from the registry by the
 * configured handle and its search definition is fetched. The map's keys are then checked against
 * that definition's schema, and the values are written into the definition as strings. A lookup by
 * formatted id either yields the link or raises ArtifactNotFoundException.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.gateway.rest.SearchDefinitionPopulator;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

public class MapToArtifactLinkValueTransformation extends ValueTransformation<Map, ArtifactLink> {
	/**
	 * Resolved through the provider on each use in transform and in the lookup, not once at
	 * construction.
	 */
	private final Provider<ArtifactLookupService> artifactLookupService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	/**
	 * Configuration naming the repository to search; it is passed in by Builder.create and handed
	 * on again by copy.
	 */
	private final ModelFieldRepository modelFieldRepository;
	private final SearchDefinitionPopulator searchDefinitionPopulator;
	private final ArtifactServiceLocator artifactServiceLocator;

	/**
	 * Spring component that starts unconfigured; it is injected into the multi-map relationship
	 * Builder and registered by the logical artifact mapping, and configure supplies the
	 * ModelFieldRepository that create needs.
	 */
	@Component
	public static class Builder extends ValueTransformationBuilder<ModelFieldRepository, Map, ArtifactLink> {

		private final Provider<ArtifactLookupService> artifactLookupService;
		private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
		private final SearchDefinitionPopulator searchDefinitionPopulator;
		private final ArtifactServiceLocator artifactServiceLocator;

		@Inject
		Builder(Provider<ArtifactLookupService> artifactLookupService,
				ArtifactRepositoryRegistry artifactRepositoryRegistry, SearchDefinitionPopulator searchDefinitionPopulator,
				ArtifactServiceLocator artifactServiceLocator) {
			super(ModelFieldRepository.class, "map-to-artifact-link", "Map to Relationship",
					ValueType.create(Map.class), ValueType.create(ArtifactLink.class));
			this.artifactLookupService = Preconditions.checkNotNull(artifactLookupService);
			this.artifactRepositoryRegistry = Preconditions.checkNotNull(artifactRepositoryRegistry);
			this.searchDefinitionPopulator = Preconditions.checkNotNull(searchDefinitionPopulator);
			this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);

		}

		/**
		 * A missing configuration makes checkNotNull throw NullPointerException here, the same
		 * case validate reports as an error.
		 */
		@Override
		protected ValueTransformation<Map, ArtifactLink> create(@Nullable ModelFieldRepository configuration) {
			return new MapToArtifactLinkValueTransformation(artifactLookupService, artifactRepositoryRegistry,
					Preconditions.checkNotNull(configuration), searchDefinitionPopulator, artifactServiceLocator);
		}

		/**
		 * Gives a builder with the same collaborators but no configuration set.
		 */
		@Override
		protected ValueTransformationBuilder<ModelFieldRepository, Map, ArtifactLink> newUnconfiguredBuilder() {
			return new Builder(artifactLookupService, artifactRepositoryRegistry, searchDefinitionPopulator,
					artifactServiceLocator);
		}

		@Override
		public ValidationStatus validate() {
			ValidationStatus validationStatus = new ValidationStatus();
			if (getConfiguration() == null) {
				validationStatus.addError("Must provide a configuration");
			}
			return validationStatus;
		}

	}

	/**
	 * Package-private, so instances are made by Builder.create or by code in this package.
	 */
	MapToArtifactLinkValueTransformation(Provider<ArtifactLookupService> artifactLookupService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry, ModelFieldRepository modelFieldRepository,
			SearchDefinitionPopulator searchDefinitionPopulator, ArtifactServiceLocator artifactServiceLocator) {
		super("map-to-artifact-link", "Map to Relationship", ValueType.create(Map.class),
				ValueType.create(ArtifactLink.class));
		this.artifactLookupService = Preconditions.checkNotNull(artifactLookupService);
		this.artifactRepositoryRegistry = Preconditions.checkNotNull(artifactRepositoryRegistry);
		this.modelFieldRepository = modelFieldRepository;
		this.searchDefinitionPopulator = searchDefinitionPopulator;
		this.artifactServiceLocator = artifactServiceLocator;
	}

	@Override
	@Nullable
	public ArtifactLink transform(ValueTransformationContext context, @Nullable Map value)
			throws ValidationException {
		// A missing map means no link, so null is returned before the repository is touched.
		if (value == null) {
			return null;
		}
		// The search definition is scoped to the configured repository; the same object is
		// validated against, filled with the map's values and then used for the lookup.
		ArtifactRepository repository = artifactRepositoryRegistry.retrieve(modelFieldRepository.getRepositoryHandle());
		SearchDefinition searchDefinition = artifactLookupService.get().getSearchDefinition(SearchScope.inRepository(repository.toHandle())).get();
				
		// validate value 
		validateMap(value,searchDefinition);
		
		// Values go in through a Guava view: each non-null value becomes its toString and a null
		// value stays null, so a map {id: 42} is populated as {id: "42"}.
		searchDefinitionPopulator.populateSearchDefinition(artifactServiceLocator.getArtifactService(repository.toHandle()), searchDefinition, Maps.transformValues(value, v -> v == null ? null : v.toString()));
		
		return generateArtifactLink(searchDefinition,repository,value);
	}

	private ArtifactLink generateArtifactLink(SearchDefinition searchValues,ArtifactRepository repository, Map value) {
		// Searches the same repository for the artifact whose formatted id matches the populated
		// search values.
		Optional<ArtifactHandle> artifactHandle = artifactLookupService.get().findByFormattedId(SearchScope.inRepository(repository.toHandle()), searchValues);
		if (artifactHandle.isPresent()) {
			return ArtifactLink.create(artifactHandle.get());
		}
	
		// No match is an error rather than a null link; the message shows the input map, the
		// repository's label and its location attribute.
		throw new ArtifactNotFoundException(MessageFormat.format("Could not find artifact specified by {0} in repository {1} ({2})", 
				value,repository.getLabel(), repository.getAttributeChecked(RepositoryFields.LOCATION)));
	}
	
	/**
	 * Requires the map's keys to match the schema's field identities exactly: every field must be
	 * present and no other key is allowed. For schema fields {id} and map keys {id, title}, the
	 * first loop passes and the second fails on title; an empty map fails on id. Only keys are
	 * checked, so null values pass.
	 */
	private void validateMap(Map<String,Object> map, SearchDefinition searchDefinition)
	{
		// are all searchDefinitionFields in mapFields
		for (Field<?> searchDefinitionField:searchDefinition.getSchema().getFields())
		{
			WebServicePreconditions.validate(map.containsKey(searchDefinitionField.getIdentity()), MessageFormat.format("Expected {0} in values. Got: {1}.", searchDefinitionField.getIdentity(),map.keySet()));
		}
		
		// are all mapFields in searchDefinitionFields 
		for (String key:map.keySet())
		{
			WebServicePreconditions.validate(searchDefinition.getSchema().getFieldByIdentity(key) != null, MessageFormat.format("Unexpected key {0} found in {1}.",key,map.keySet()));
		}
	}

	/**
	 * Returns a Builder with the same collaborators, configured with the same repository, so
	 * create on it yields an equivalent transformation.
	 */
	@Override
	public ValueTransformationBuilder<?, Map, ArtifactLink> copy() {
		return new Builder(artifactLookupService, artifactRepositoryRegistry, searchDefinitionPopulator,
				artifactServiceLocator).configure(modelFieldRepository);
	}

}
