package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.Optional;

/**
 * Contains context information for script execution.
 */
public class ScriptBindingContext {

	/**
	 * The {@link ValueTransformationContext} for a script.
	 */
	private final Optional<ValueTransformationContext> valueTransformationContext;

	/**
	 * To convert relationships and containers to and from their respective {@link ArtifactLink} and
	 * {@link ContainerLink} representations.
	 */
	private final Optional<RelationshipConverter> relationshipConverter;

	/**
	 * Each value is an Optional, never null; an absent part is expressed as Optional.empty().
	 */
	private final Optional<ArtifactAndModelMapping> mapping;

	/**
	 * Creates a new {@link ScriptBindingContext} with all parameters set to {@link Optional#empty()}.
	 */
	public ScriptBindingContext() {
		// Suits scripts that need no transformation context, converter or mapping; bindings
		// relying on them must handle the empty case.
		this(Optional.empty(), Optional.empty(), Optional.empty());
	}

	/**
	 * Creates a new {@link ScriptBindingContext}.
	 * 
	 * @param valueTransformationContext
	 *            {@link ValueTransformationContext} to use. May be {@link Optional#empty()}.
	 * @param relationshipConverter
	 *            {@link RelationshipConverter} to use. May be {@link Optional#empty()}.
	 * @param mapping
	 *            the {@link ArtifactAndModelMapping} for the script execution.
	 * @throws NullPointerException
	 *             if any required parameter is {@code null}
	 */
	public ScriptBindingContext(final Optional<ValueTransformationContext> valueTransformationContext,
			final Optional<RelationshipConverter> relationshipConverter, final Optional<ArtifactAndModelMapping> mapping) {
		// Only the Optional itself must be non-null; empty is accepted for every parameter,
		// including mapping, despite its wording.
		this.valueTransformationContext = checkNotNull(valueTransformationContext,
				"Must provide valueTransformationContext");
		this.relationshipConverter = checkNotNull(relationshipConverter, "Must provide relationshipConverter");
		this.mapping = checkNotNull(mapping, "Must provide a mapping");
	}

	/**
	 * Retrieves the {@link ValueTransformationContext} to use.
	 * 
	 * @return the {@link ValueTransformationContext} or {@link Optional#empty()}.
	 */
	public Optional<ValueTransformationContext> getValueTransformationContext() {
		return valueTransformationContext;
	}

	/**
	 * Retrieves the {@link RelationshipConverter} to use.
	 * 
	 * @return the {@link RelationshipConverter} or {@link Optional#empty()}.
	 */
	public Optional<RelationshipConverter> getRelationshipConverter() {
		return relationshipConverter;
	}

	/**
	 * Retrieves the {@link ArtifactAndModelMapping} to use.
	 * 
	 * @return the {@link ArtifactAndModelMapping} or {@link Optional#empty()}.
	 */
	public Optional<ArtifactAndModelMapping> getMapping() {
		return mapping;
	}

}
