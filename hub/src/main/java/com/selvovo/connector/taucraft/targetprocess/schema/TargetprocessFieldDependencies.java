/*
 * Looks up a Targetprocess field name and returns the template of the field it depends on. For
 * example, "Iteration" returns RELEASE and "LinkedIteration" returns PROJECT. Names missing from
 * the immutable map, which is built once at class load, return null.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Field templates that fields depend on, keyed by field name.
 */
public final class TargetprocessFieldDependencies {

	private static final Map<String, FieldTemplate<?>> COMMON_DEPENDENCIES = ImmutableMap
			.<String, FieldTemplate<?>>builder().put("EntityType", TargetprocessFieldTemplates.PROCESS)
			.put("Project", TargetprocessFieldTemplates.PROCESS).put("Release", ArtifactFields.PROJECT)
			.put("LinkedRelease", ArtifactFields.PROJECT).put("EntityState", ArtifactFields.TYPE)
			.put("Priority", ArtifactFields.TYPE).put("Iteration", TargetprocessFieldTemplates.RELEASE)
			.put("LinkedIteration", ArtifactFields.PROJECT).put("TeamIteration", TargetprocessFieldTemplates.TEAMS)
			.build();

	@Nullable
	public static FieldTemplate<?> getDependency(String fieldName) {
		return COMMON_DEPENDENCIES.get(fieldName);
	}

	private TargetprocessFieldDependencies() {
	}
}
