/*
 * Reports which script models an artifact-and-model mapping depends on, so configuration
 * dependency tracking can link the mapping to them. The extractor finds the script ids used by the
 * mapping's scripted value transformations. This provider pairs each id with the configuration
 * type registered for ScriptModel. Any other element yields an empty set.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.hub.configuration.ConfigurationDependencyIdProvider;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.scripting.ScriptModel;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAndModelMappingScriptedValueTransformationDependencyIdProvider
		implements ConfigurationDependencyIdProvider {

	private final ConfigurationTypeService typeService;
	private final ArtifactAndModelMappingTransformationExtractor artifactAndModelMappingTransformationExtractor;

	@Inject
	ArtifactAndModelMappingScriptedValueTransformationDependencyIdProvider(ConfigurationTypeService typeService,
			ArtifactAndModelMappingTransformationExtractor artifactAndModelMappingTransformationExtractor) {
		this.typeService = typeService;
		this.artifactAndModelMappingTransformationExtractor = artifactAndModelMappingTransformationExtractor;
	}

	@Override
	public Set<Map.Entry<Object, ConfigurationType>> getImmediateDependencyIds(Object element) {
		if (element instanceof ArtifactAndModelMapping) {
			ArtifactAndModelMapping mapping = ArtifactAndModelMapping.class.cast(element);
			// The extractor already yields each id once, and every id gets the same ScriptModel
			// type, so the resulting set holds one entry per referenced script.
			return artifactAndModelMappingTransformationExtractor.getScriptModelIdsWithinTransformations(mapping)
					.stream()
					.map(id -> Maps.<Object, ConfigurationType>immutableEntry(id,
							typeService.getConfigurationType(ScriptModel.class)))
					.collect(Collectors.toSet());
		}
		// Elements other than mappings have no script dependencies here.
		return ImmutableSet.of();
	}

}
