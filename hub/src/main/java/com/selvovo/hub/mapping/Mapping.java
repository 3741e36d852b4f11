/*
 * Base class for mappings. It holds a non-empty immutable list of target descriptors and an
 * optional value transformation. It offers target lookup against fields or schemas, plus label
 * formatting and type derivation shared with subclasses, each of which supplies name().
 */
package com.selvovo.hub.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class Mapping {
	private final List<FieldDescriptor<?>> targets;
	private final @Nullable ValueTransformation<?, ?> valueTransformation;

	Mapping(List<FieldDescriptor<?>> targets, @Nullable ValueTransformation<?, ?> valueTransformation) {
		Preconditions.checkNotNull(targets, "Must provide targets");
		Preconditions.checkArgument(!targets.isEmpty(), "At least one target must be provided");
		this.targets = ImmutableList.copyOf(targets);
		this.valueTransformation = valueTransformation;
	}

	public List<FieldDescriptor<?>> getTargets() {
		return targets;
	}

	/**
	 * Returns true when any target descriptor resolves to the given field, wrapped in a
	 * one-element list.
	 */
	public boolean hasTargetField(Field<?> field) {
		Preconditions.checkNotNull(field, "Must provide field");
		List<Field<?>> list = Arrays.asList(field);
		return targets.stream().anyMatch(descriptor -> descriptor.resolveWithin(list).isPresent());
	}

	/**
	 * Targets that cannot be resolved are dropped, and the rest keep their order.
	 */
	public List<Field<?>> getTargetsIn(Schema targetSchema) {
		Preconditions.checkNotNull(targetSchema, "Must provide targetSchema");
		return getTargets()
				.stream()
				.map(descriptor -> descriptor.resolveWithin(targetSchema))
				.filter(Optional::isPresent)
				.collect(Collectors.mapping(Optional::get, ImmutableList.toImmutableList()));
	}

	public @Nullable ValueTransformation<?, ?> getValueTransformation() {
		return valueTransformation;
	}

	public abstract String name();

	/**
	 * Labels are joined with a bare comma, for example a,b.
	 */
	String fieldLabels(List<FieldDescriptor<?>> fields) {
		return fields.stream().collect(Collectors.mapping(FieldDescriptor::getLabel, Collectors.joining(",")));
	}

	ValueType<?> getTargetType() {
		return getType(targets);
	}

	/**
	 * One field of type String yields String itself. Fields of types A and B yield a tuple type of
	 * A and B, in field order.
	 */
	ValueType<?> getType(List<FieldDescriptor<?>> fields) {
		return
			fields.size() == 1 ?
				fields.get(0).getValueType() :
				ValueType
					.createTupleType(
							fields.stream().map(f -> f.getValueType()).collect(Collectors.toList()));
	}

	/**
	 * Returns true when at least one target's origin has the given entity type, compared with ==.
	 */
	boolean hasTargetWithEntityType(FieldDescriptor.Origin.EntityType entityType) {
		return getTargets().stream().anyMatch(fd -> fd.getOrigin().getEntityType() == entityType);
	}
}
