/*
 * Describes which collection arities, collection types and feature flags an integration style
 * permits, as a read-only value object whose fields are set only by the constructors and exposed
 * through getters, with no setters. The full constructor rejects null arity and type arguments.
 * The no-argument constructor leaves every field at its default, so arities and types read null
 * and flags read false.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represent the allowable values for the properties of an IntegrationStyle.
 */
public class RestIntegrationStyleConstraints {
	/**
	 * Specifies how many RestCollectionPairs will be allowed for the styles specified by this constraint.
	 *
	 */
	public enum Arity {
		/**
		 * indicates 0 or more allowed.
		 */
		MANY,
		/**
		 * indicates exactly 1 allowed
		 */
		ONE
	}

	/**
	 * Each arity field holds MANY (zero or more) or ONE (exactly one); the full constructor
	 * guarantees all three are non-null.
	 */
	private Arity rightRepositoryArity;
	private Arity leftCollectionArity;
	private Arity rightCollectionArity;
	private RestCollectionType leftCollectionType;
	private RestCollectionType rightCollectionType;
	/**
	 * Feature flags are copied as given by the full constructor; the no-argument constructor
	 * leaves each one false.
	 */
	private boolean supportsRouting;
	private boolean supportsKeyLookup;
	private boolean supportsArtifactUpdate;
	private boolean supportsCommentFlow;
	private boolean supportsAttachmentFlow;
	private boolean supportsTestStepFlow;

	/**
	 * Leaves every reference field null and every flag false, so callers must not assume non-null
	 * arities or types for objects built this way.
	 */
	public RestIntegrationStyleConstraints() {
	}

	/**
	 * Construct a fully-populated RestIntegrationStyleConstraints
	 */
	public RestIntegrationStyleConstraints(@NonNull Arity rightRepositoryArity, @NonNull Arity leftCollectionArity,
			@NonNull Arity rightCollectionArity, @NonNull RestCollectionType leftCollectionType,
			@NonNull RestCollectionType rightCollectionType, boolean supportsRouting, boolean supportsKeyLookup,
			boolean supportsArtifactUpdate, boolean supportsCommentFlow, boolean supportsAttachmentFlow,
			boolean supportsTestStepFlow) {
		// checkNotNull returns its argument, so each check and assignment happen in one step. The
		// checks run in parameter order, so with several nulls the exception message names the
		// first one, e.g. rightRepositoryArity before leftCollectionArity.
		this.rightRepositoryArity = checkNotNull(rightRepositoryArity, "Must provide rightRepositoryArity");
		this.leftCollectionArity = checkNotNull(leftCollectionArity, "Must provide leftCollectionArity");
		this.rightCollectionArity = checkNotNull(rightCollectionArity, "Must provide rightCollectionArity");
		this.leftCollectionType = checkNotNull(leftCollectionType, "Must provide leftCollectionType");
		this.rightCollectionType = checkNotNull(rightCollectionType, "Must provide rightCollectionType");
		// Primitive booleans cannot be null, so they are copied without checks.
		this.supportsRouting = supportsRouting;
		this.supportsKeyLookup = supportsKeyLookup;
		this.supportsArtifactUpdate = supportsArtifactUpdate;
		this.supportsCommentFlow = supportsCommentFlow;
		this.supportsAttachmentFlow = supportsAttachmentFlow;
		this.supportsTestStepFlow = supportsTestStepFlow;

	}

	/**
	 * Returns null only if the no-argument constructor was used.
	 */
	public Arity getRightRepositoryArity() {
		return rightRepositoryArity;
	}

	public Arity getLeftCollectionArity() {
		return leftCollectionArity;
	}

	public Arity getRightCollectionArity() {
		return rightCollectionArity;
	}

	public RestCollectionType getLeftCollectionType() {
		return leftCollectionType;
	}

	public RestCollectionType getRightCollectionType() {
		return rightCollectionType;
	}

	public boolean isSupportsRouting() {
		return supportsRouting;
	}

	public boolean isSupportsKeyLookup() {
		return supportsKeyLookup;
	}

	public boolean isSupportsArtifactUpdate() {
		return supportsArtifactUpdate;
	}

	public boolean isSupportsCommentFlow() {
		return supportsCommentFlow;
	}

	public boolean isSupportsAttachmentFlow() {
		return supportsAttachmentFlow;
	}

	public boolean isSupportsTestStepFlow() {
		return supportsTestStepFlow;
	}
}
