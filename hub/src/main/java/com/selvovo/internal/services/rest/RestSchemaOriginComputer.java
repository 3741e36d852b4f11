package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;
import com.selvovo.services.rest.model.RestInvertibleEntityMappings;
import com.selvovo.services.rest.model.RestMapping;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.stereotype.Component;

@Component
class RestSchemaOriginComputer {

	/**
	 * Determine the appropriate schema {@link FieldDescriptor.Origin Origin} for the test step field mappings contained
	 * in the given {@link RestInvertibleArtifactAndModelMapping mapping}.
	 */
	FieldDescriptor.Origin computeTestStepSchemaOrigin(RestInvertibleArtifactAndModelMapping mapping) {
		// Null mapping or field lists are treated as empty, so a missing mapping falls back to the
		// collection origin.
		return getSafely(Optional.ofNullable(mapping).map(RestInvertibleArtifactAndModelMapping::getArtifactMappings)
				.orElse(null), RestInvertibleEntityMappings::getFieldMappings).stream()
				.filter(this::isTestStepFieldMapping) //
				.map(RestFieldMapping::getSources) //
				.map(Iterables::getOnlyElement) //
				.map(RestFieldDescriptor::getJointId) //
				.filter(Objects::nonNull) //
				.map(artifactJointId -> {
					return FieldDescriptor.Origin.artifactJoint(FieldDescriptor.Origin.EntityType.ARTIFACT,
							artifactJointId);
				}) //
				.findFirst() //
				// No test step field mapping with a joint, so fall back on the collection origin.
				.orElseGet(() -> FieldDescriptor.Origin.collectionOf(FieldDescriptor.Origin.EntityType.ARTIFACT));
	}

	/**
	 * Test that the given {@link RestFieldMapping} maps a single test steps field to a single test steps field.
	 */
	private boolean isTestStepFieldMapping(RestFieldMapping fieldMapping) {
		return isSingleTestStepField(getSafely(fieldMapping, RestFieldMapping::getSources)) //
				&& isSingleTestStepField(getSafely(fieldMapping, RestMapping::getTargets));
	}

	private boolean isSingleTestStepField(List<RestFieldDescriptor> fieldDescriptors) {
		// A field matches only if it is the sole descriptor and its type name equals the
		// multi-value TestStep type name.
		return fieldDescriptors.size() == 1
				&& ValueType.createMultiValueType(TestStep.class).getName().equals(fieldDescriptors.get(0).getType());
	}

	/**
	 * Turns a null list from the getter into an empty immutable list.
	 */
	private <O, T> List<T> getSafely(O object, Function<O, List<T>> getListFunction) {
		return Optional.ofNullable(object).map(getListFunction).orElseGet(ImmutableList::of);
	}
}
