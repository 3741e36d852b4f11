package com.selvovo.hub.scripting.js;

import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.internal.hub.scripting.js.transform.ScriptedValueTransformation;

import java.util.function.Predicate;

/**
 * {@link Predicate} implementations for {@link FieldMapping}s defining valid transformations.
 */
public class ScriptedValueTransformationPredicates {

	/**
	 * Indicates if a {@link FieldMapping} is a scripted transformation.
	 * 
	 * @return {@code true} if {@code fieldMapping#getValueTransformation()} is a {@link ScriptedValueTransformation};
	 *         {@code false} otherwise.
	 */
	public static Predicate<FieldMapping> isScriptedTransformation() {
		// Uses isInstance, so a null value transformation gives false instead of throwing.
		return fieldMapping -> (ScriptedValueTransformation.class.isInstance(fieldMapping.getValueTransformation()));
	}

	/**
	 * Returns {@code true} if any of the targets of the given {@link FieldMapping} is an
	 * {@link ArtifactLink}, <{@link List}<{@link ArtifactLink}>, {@link ContainerLink} or
	 * <{@link List}<{@link ContainerLink}> field.
	 */
	public static Predicate<FieldMapping> targetsLinkField() {
		// True when at least one target is a single or list link field to an artifact or a
		// container; a mapping with no targets gives false.
		return (fieldMappingModel) -> fieldMappingModel.getTargets()
				.stream()
				.anyMatch(FieldDescriptorPredicates.type(ArtifactLink.class)
						.or(FieldDescriptorPredicates.componentType(ArtifactLink.class))
						.or(FieldDescriptorPredicates.type(ContainerLink.class))
						.or(FieldDescriptorPredicates.componentType(ContainerLink.class)));
	}

	private ScriptedValueTransformationPredicates() {
	}

}
