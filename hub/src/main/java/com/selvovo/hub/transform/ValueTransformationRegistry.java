/*
 * Holds fixed transformation builders and variable-type builder factories, each keyed by
 * transformation id, in immutable maps that keep the insertion order of the given LinkedHashMaps.
 * Type-based lookups scan fixed builders first and then ask each factory whether it supports the
 * type pair. That order is what the "first builder" methods rely on. Fixed builders are handed out
 * through copy(), so callers can configure them without changing the registered instance. The
 * getTransformationBuilders() method with no arguments is the one exception and returns the stored
 * instances.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/** Registry instance for transformation builders. */
public class ValueTransformationRegistry {
	/**
	 * Iteration order follows the LinkedHashMap passed to the constructor. This decides which
	 * builder counts as first for a type pair.
	 */
	private final Map<String, ValueTransformationBuilder<?, ?, ?>> transformationBuilders;
	/**
	 * Each factory can produce a new builder for any source and target type pair it reports as
	 * supported.
	 */
	private final Map<String, VariableTypeValueTransformationBuilderFactory<?>> variableTypeBuilderFactories;

	/**
	 * ImmutableMap.copyOf throws on null keys or values, so every id maps to a real builder or
	 * factory.
	 */
	ValueTransformationRegistry( @NonNull LinkedHashMap<String, ValueTransformationBuilder<?, ?, ?>> transformationBuilders,
			@NonNull LinkedHashMap<String, VariableTypeValueTransformationBuilderFactory<?>> variableTypeBuilderFactories) {
		this.transformationBuilders = ImmutableMap.copyOf( transformationBuilders );
		this.variableTypeBuilderFactories = ImmutableMap.copyOf( variableTypeBuilderFactories );
		validateUniqueIds();
	}
	
	private void validateUniqueIds() {
		// The intersection holds the ids present in both maps. For example, if "x" is registered
		// both as a builder and as a factory, construction fails with an IllegalStateException
		// naming [x].
		final Set<String> duplicateIds = Sets.intersection( transformationBuilders.keySet(), variableTypeBuilderFactories.keySet() );
		Preconditions.checkState( duplicateIds.isEmpty(), "Transformation builder ids must be unique. Multiple builders provided for ids %s", duplicateIds);
	}

	/** Get the first transformation builder for the given source and target fields. */
	public @Nullable <S, T> ValueTransformationBuilder<?, S, T> getTransformationBuilder( Field<S> sourceField,
			Field<T> targetField ) {
		Preconditions.checkNotNull( sourceField );
		Preconditions.checkNotNull( targetField );
		return getTransformationBuilder( ValueType.create( sourceField ), ValueType.create( targetField ) );
	}

	/** Get the list of all transformation builders for the given source and target value types. */
	public <T, S> List<ValueTransformationBuilder<?, S, T>> getTransformationBuilders( @NonNull ValueType<S> sourceValueType, @NonNull ValueType<T> targetValueType ) {
		ImmutableList.Builder<ValueTransformationBuilder<?, S, T>> builders = ImmutableList.builder();
		// A builder matches only when both its source and target types are equal to the requested
		// ones.
		for ( ValueTransformationBuilder<?, ?, ?> transformationBuilder : transformationBuilders.values() ) {
			if ( transformationBuilder.getSourceType().equals( sourceValueType )
					&& transformationBuilder.getTargetType().equals( targetValueType ) ) {
				// The raw cast is needed because the loop variable's wildcards hide S and T, which
				// the equality check above has just matched.
				builders.add( (ValueTransformationBuilder) transformationBuilder.copy() );
			}
		}
		for ( VariableTypeValueTransformationBuilderFactory<?> factory : variableTypeBuilderFactories.values() ) {
			if (factory.supportsTypes( sourceValueType, targetValueType )) {
				// Factory builders are added after every fixed builder, so a fixed builder always
				// comes before any factory builder for the same type pair.
				builders.add( factory.create( sourceValueType, targetValueType ));
			}
		}
		return builders.build();
	}
	
	/** Get the first transformation builder for the given source and target value types. */
	public @Nullable <T, S> ValueTransformationBuilder<?, S, T> getTransformationBuilder( ValueType<S> sourceValueType,
			ValueType<T> targetValueType ) {
		// Builds the whole list and takes its head, or null if it is empty. For example, with
		// fixed builder A and a factory F both supporting (S, T), A is returned.
		return getTransformationBuilders( sourceValueType, targetValueType ).stream().findFirst().orElse( null );
	}

	/** Get the transformation builders for the given source value type. */
	public <S> List<ValueTransformationBuilder<?, S, ?>> getTransformationBuildersBySourceValueType(
			ValueType<S> sourceValueType ) {
		// Only fixed builders are scanned here; factories are not consulted.
		Preconditions.checkNotNull( sourceValueType, "Must provide a sourceValueType" );
		ImmutableList.Builder<ValueTransformationBuilder<?, S, ?>> builder = ImmutableList.builder();
		for ( ValueTransformationBuilder<?, ?, ?> transformationBuilder : transformationBuilders.values() ) {
			if ( transformationBuilder.getSourceType().equals( sourceValueType ) ) {
				builder.add( (ValueTransformationBuilder) transformationBuilder.copy() );
			}
		}
		return builder.build();
	}

	/** Get the transformation builders for the given target value type. */
	public <T> List<ValueTransformationBuilder<?, ?, T>> getTransformationBuildersByTargetValueType(
			ValueType<T> targetValueType ) {
		// As with the source lookup, factories are skipped and only fixed builders are matched.
		Preconditions.checkNotNull( targetValueType, "Must provide a targetValueType" );
		ImmutableList.Builder<ValueTransformationBuilder<?, ?, T>> builder = ImmutableList.builder();
		for ( ValueTransformationBuilder<?, ?, ?> transformationBuilder : transformationBuilders.values() ) {
			if ( transformationBuilder.getTargetType().equals( targetValueType ) ) {
				builder.add( (ValueTransformationBuilder) transformationBuilder.copy() );
			}
		}
		return builder.build();
	}

	/** Get the transformation builder for the given id. */
	public ValueTransformationBuilder<?, ?, ?> getTransformationBuilderById( String id )
			throws IllegalArgumentException {
		Preconditions.checkNotNull( id, "Must provide an id" );
		// Only the fixed-builder map is searched, so an id served only by a factory throws here.
		return findTransformationBuilder( id )
				.orElseThrow(
						() -> new IllegalArgumentException(
								MessageFormat.format( "transformation with id \"{0}\" not found", id ) ) );
	}

	/** Get the transformation builder for the given id, source type and target type. */
	public ValueTransformationBuilder<?, ?, ?> getTransformationBuilderById( @NonNull String id, @NonNull ValueType<?> sourceType, @NonNull ValueType<?> targetType )
			throws IllegalArgumentException {
		// An id that is found but has different types yields an empty Optional and falls through
		// to the factory check.
		final Optional<ValueTransformationBuilder<?, ?, ?>> builder = findTransformationBuilder( id ).filter( b -> sourceType.equals(b.getSourceType()) && targetType.equals(b.getTargetType()) );

		if ( builder.isPresent() ) {
			return builder.get();
		} else {
			// Ids are unique across both maps, so this branch can succeed only for ids that have
			// no fixed builder. A fixed builder with mismatched types therefore ends in the
			// exception below.
			if (variableTypeBuilderFactories.containsKey( id ) && variableTypeBuilderFactories.get( id ).supportsTypes( sourceType, targetType)) {
				return variableTypeBuilderFactories.get( id ).create( sourceType, targetType );
			}
			
			throw new IllegalArgumentException(
					MessageFormat.format( "transformation with id \"{0}\" not found for source type {1} and target type {2}", id, sourceType, targetType ) );
		}
	}
	
	/**
	 * Find the {@link VariableTypeValueTransformationBuilderFactory} for the given transformation {@code id}.
	 * @param id is the transformation id to find a factory of
	 * @return optional factory. If absent then no factory exists for the id. 
	 */
	public Optional<VariableTypeValueTransformationBuilderFactory<?>> findVariableTypeTransformationBuilderFactory( @NonNull String id) {
		return Optional.ofNullable( variableTypeBuilderFactories.get( id ) );
	}
	
	/** Get all transformation builders. */
	public List<ValueTransformationBuilder<?, ?, ?>> getTransformationBuilders() {
		// Returns a snapshot list of the registered builder instances themselves, not copies.
		return ImmutableList.copyOf( transformationBuilders.values() );
	}

	private Optional<ValueTransformationBuilder<?, ?, ?>> findTransformationBuilder( String id ) {
		if ( transformationBuilders.containsKey( id ) ) {
			// Returns a copy carrying the same configuration, so configure() on the result leaves
			// the registered builder untouched.
			return Optional.of( transformationBuilders.get( id ).copy() );
		}
		return Optional.empty();
	}

}
