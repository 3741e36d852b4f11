/*
 * Resolves dependencies in both directions between artifact-and-model mappings and the script
 * models their scripted value transformations reference. Forward, it reuses the id provider's
 * entries, treats each key as a script id and loads that script model, dropping ids that no longer
 * resolve. Backward, given a script model, it scans every stored mapping through the extractor and
 * keeps those whose script ids include the model's id. Both services are held as Providers and
 * fetched through get() on each call.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationDependencyProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ArtifactAndModelMappingScriptedValueTransformationDependencyProvider implements ConfigurationDependencyProvider {

	/**
	 * Resolved through get() at each use, not stored as the service itself.
	 */
	private final Provider<ArtifactAndModelMappingService> artifactAndModelMappingService;
	private final Provider<ScriptModelService> scriptModelService;
	private final ArtifactAndModelMappingTransformationExtractor artifactAndModelMappingTransformationExtractor;
	private final ArtifactAndModelMappingScriptedValueTransformationDependencyIdProvider artifactAndModelMappingScriptedValueTransformationDependencyIdProvider;

	@Inject
	ArtifactAndModelMappingScriptedValueTransformationDependencyProvider(Provider<ArtifactAndModelMappingService> artifactAndModelMappingService,
			Provider<ScriptModelService> scriptModelService,
			ArtifactAndModelMappingTransformationExtractor artifactAndModelMappingTransformationExtractor,
			ArtifactAndModelMappingScriptedValueTransformationDependencyIdProvider artifactAndModelMappingScriptedValueTransformationDependencyIdProvider) {
		this.artifactAndModelMappingService = artifactAndModelMappingService;
		this.scriptModelService = scriptModelService;
		this.artifactAndModelMappingTransformationExtractor = artifactAndModelMappingTransformationExtractor;
		this.artifactAndModelMappingScriptedValueTransformationDependencyIdProvider = artifactAndModelMappingScriptedValueTransformationDependencyIdProvider;
	}

	@Override
	public Set<Object> getImmediateDependencies(Object element) {
		// Keys from the id provider are script id strings, so the cast holds. Ids whose script
		// model is missing become empty Optionals and are dropped by flatMap rather than failing
		// the whole call. A non-mapping element gives no ids and so an empty set.
		return artifactAndModelMappingScriptedValueTransformationDependencyIdProvider.getImmediateDependencyIds(element)
				.stream()
				.map(Map.Entry::getKey)
				.map(String.class::cast)
				.map(this::retrieveScriptModelSafely)
				.flatMap(Optional::stream)
				.collect(Collectors.toSet());
	}

	@Override
	public Set<Object> getImmediateDependents(Object element) {
		if (element instanceof ScriptModel) {
			ScriptModel scriptModel = ScriptModel.class.cast(element);
			String scriptId = scriptModel.getId();
			// Lists every stored mapping on each call, so the cost grows with the number of
			// mappings; the result is immutable.
			return artifactAndModelMappingService.get().list().stream()
					.filter(
							mapping -> artifactAndModelMappingTransformationExtractor
									.getScriptModelIdsWithinTransformations(mapping).contains(scriptId))
					.collect(ImmutableSet.toImmutableSet());
		}
		return ImmutableSet.of();
	}

	/**
	 * Turns a NotFoundException from retrieve into an empty Optional; any other exception
	 * propagates to the caller.
	 */
	private Optional<ScriptModel> retrieveScriptModelSafely(String id) {
		try {
			return Optional.of(scriptModelService.get().retrieve(id));
		} catch (NotFoundException e) {
			return Optional.empty();
		}
	}

}
