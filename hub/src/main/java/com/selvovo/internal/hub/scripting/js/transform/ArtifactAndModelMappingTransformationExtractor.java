/*
 * Extracts script references from the field mappings of a mapping. A field mapping counts only
 * when it has a value transformation whose id is "script". Its configuration is read from a copied
 * builder and cast to the scripted configuration. Collecting into a set yields each script id
 * once, even when several field mappings use the same script.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class ArtifactAndModelMappingTransformationExtractor {

	Set<String> getScriptModelIdsWithinTransformations(ArtifactAndModelMapping artifactAndModelMapping) {
		List<FieldMapping> fieldMappings = artifactAndModelMapping.getMappings().getFieldMappings();
		return fieldMappings.stream()
				.map(this::getScriptTransformationConfiguration)
				.flatMap(Optional::stream)
				.map(ScriptedValueTransformationConfiguration::getScriptId)
				.collect(ImmutableSet.toImmutableSet());
	}

	Optional<ScriptedValueTransformationConfiguration> getScriptTransformationConfiguration(Mapping mapping) {
		// A null transformation gives an empty result. A transformation with id "script" whose
		// builder holds another configuration type would fail the cast with ClassCastException.
		return Optional.ofNullable(mapping.getValueTransformation())
				.filter(transform -> "script".equals(transform.getId()))
				.map(ValueTransformation::copy)
				.map(ValueTransformationBuilder::getConfiguration)
				.map(ScriptedValueTransformationConfiguration.class::cast);
	}

}
