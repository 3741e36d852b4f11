package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.springframework.stereotype.Component;

@Component
class EffectiveArtifactAndModelMappingComputer {

	/**
	 * Builds the mapping from the context's effective mapping to the target, narrowed to field
	 * mappings whose sources resolve to fields the source plan propagates. Non-field mappings are
	 * always dropped.
	 */
	ArtifactAndModelMapping createEffectiveMapping(SynchronizationContext synchronizationContext,
			ArtifactSynchronizationPlan sourcePlan) {

		Schema logicalArtifactSchema = synchronizationContext.getLogicalArtifact().getSchema();
		return synchronizationContext
				.getEffectiveMappingToTarget()
				.createEffectiveMapping(
						fieldMappingsThatMatchSourceFields(logicalArtifactSchema,
								sourcePlan.getAllLogicalArtifactFieldsToPropagate()));
	}

	// Only include field mappings if one or more of the source fields of the field mapping match
	// fields in sourceFieldsToUse.
	private Predicate<Mapping> fieldMappingsThatMatchSourceFields(Schema sourceSchema,
			Set<Field<?>> sourceFieldsToUse) {

		// Sources that do not resolve within the schema are skipped rather than failing, so a
		// mapping whose sources all fail to resolve is excluded.
		return mapping -> {
			if (mapping instanceof FieldMapping) {
				FieldMapping fieldMapping = (FieldMapping) mapping;

				// Return true if there is at least one source field that resolves to a field in
				// sourceFieldsToUse
				return fieldMapping.getSources().stream()
						.map(fd -> fd.resolveWithin(sourceSchema))
						.flatMap(Optional::stream)
						.anyMatch(f -> sourceFieldsToUse.contains(f));
			}

			// Return false for anything that is not a field mapping
			return false;
		};
	}

}
