package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Abstract base class for builders of {@link ValueTransformation}s.
 *
 * Each builder is associated with a particular transformation id, label, source type and target type to simplify
 * building multiple instances of the same transformation, and to provide a set of optional configuration data that can
 * be used to customize the transformation.
 *
 * Implementations must implement the {@link #create(Object)} method so that the built transformation can be created
 * with any supplied configuration data, {@link #validate()} so that invalid configuration data can be reported back to
 * a client as a set of validation messages, and {@link #newUnconfiguredBuilder()} to provide a fresh builder instance.
 *
 * @param <C> the type of configuration data that the transformation can use in a build method
 */
public abstract class ValueTransformationBuilder<C, S, T> {
	private final String id;
	private final String label;
	private final ValueType<S> sourceType;
	private final ValueType<T> targetType;
	private final Class<C> configurationType;

	@Nullable
	private C configuration;

	/**
	 * Create a simple builder of the given transformation.
	 */
	public static <S, T> ValueTransformationBuilder<Void, S, T> of( ValueTransformation<S, T> transformation ) {
		// The wrapped transformation is shared, not copied. Every create() returns the same
		// instance.
		Preconditions.checkNotNull( transformation, "Must provide a transformation" );
		// Void is used as the configuration type, so only null can be configured.
		return new ValueTransformationBuilder<Void, S, T>( Void.class, transformation.getId(), transformation
				.getLabel(), transformation.getSourceType(), transformation.getTargetType() ) {
			@Override
			protected ValueTransformation<S, T> create( @Nullable Void configuration ) {
				return transformation;
			}

			@Override
			public ValueTransformationBuilder<Void, S, T> newUnconfiguredBuilder() {
				// A fresh wrapper around the same transformation keeps id, label and types equal,
				// which satisfies checkNewBuilder.
				return of( transformation );
			}

			@Override
			public ValidationStatus validate() {
				return new ValidationStatus();
			}
		};
	}

	protected ValueTransformationBuilder( Class<C> configurationType, String id, String label, ValueType<S> sourceType,
			ValueType<T> targetType ) {
		this.configurationType = Preconditions.checkNotNull( configurationType, "Must provide configurationType" );
		this.id = Preconditions.checkNotNull( id, "Must provide id" );
		this.label = Preconditions.checkNotNull( label, "Must provide label" );
		this.sourceType = Preconditions.checkNotNull( sourceType, "Must provide a sourceType" );
		this.targetType = Preconditions.checkNotNull( targetType, "Must provide a targetType" );
	}

	public final Class<C> getConfigurationType() {
		return configurationType;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public ValueType<S> getSourceType() {
		return sourceType;
	}

	public ValueType<T> getTargetType() {
		return targetType;
	}

	/**
	 * Assigns configuration data used by the {@link #create()} method to build a transformation.
	 *
	 * @param configuration a nullable value that is safe to cast to the {@link #getConfigurationType()}
	 */
	public ValueTransformationBuilder<C, S, T> configure( @Nullable C configuration ) {
		if ( configuration != null ) {
			// Checks the runtime class, because an unchecked cast could otherwise store a
			// configuration of the wrong type. Null is always accepted and clears the
			// configuration.
			Preconditions.checkArgument( configurationType.isAssignableFrom( configuration.getClass() ),
					"Expected a %s but got a %s", configurationType.getName(),
					configuration.getClass().getName() );

		}
		this.configuration = configuration;
		return this;
	}

	/**
	 * Gets configuration data assigned with the {@link #configure(Object)} method.
	 *
	 * @return the configuration data, or null if no configuration data has been assigned
	 */
	@Nullable
	public C getConfiguration() {
		return configuration;
	}

	/**
	 * Creates a transformation using configuration data assigned with the {@link #configure(Object)} method.
	 */
	public ValueTransformation<S, T> create() {
		// A subclass returning null fails here with a NullPointerException rather than later.
		ValueTransformation<S, T> transformation = Preconditions.checkNotNull(
				create( configuration ),
				"Must create a transformation" );
		// The built transformation must keep this builder's id and label. The types are not
		// checked here.
		checkTransformation( transformation );
		return transformation;
	}

	/**
	 * Creates a transformation using the given configuration data.
	 *
	 * @param configuration a nullable value that is safe to cast to the {@link #getConfigurationType()}
	 */
	protected abstract ValueTransformation<S, T> create( @Nullable C configuration );

	/**
	 * Creates a new copy of this builder with the same configuration data.
	 */
	public ValueTransformationBuilder<C, S, T> copy() {
		// The new builder is checked before configuration is applied. After configuring, a
		// prepared builder would fail the null-configuration check.
		ValueTransformationBuilder<C, S, T> builder = newUnconfiguredBuilder();
		checkNewBuilder( builder );
		// The configuration object is shared with the copy, not cloned.
		return builder.configure( getConfiguration() );
	}

	/**
	 * Creates a new unconfigured builder. The new builder must be equal to this builder prior to its configuration.
	 */
	protected abstract ValueTransformationBuilder<C, S, T> newUnconfiguredBuilder();

	/**
	 * Validates configuration data assigned with the {@link #configure(Object)} method.
	 *
	 * @return an empty validation status if the configuration data is valid, or one that describes the validation
	 * problem
	 */
	public abstract ValidationStatus validate();

	/**
	 * Enforces the contract of newUnconfiguredBuilder. A subclass that returns a builder with a
	 * different id, label, type, or one that is already configured fails with an
	 * IllegalStateException.
	 */
	private void checkNewBuilder( ValueTransformationBuilder<C, S, T> builder ) {
		Preconditions.checkState( id.equals( builder.getId() ), "Builder id must be %s but was %s", id,
				builder.getId() );
		Preconditions.checkState( label.equals( builder.getLabel() ), "Builder label must be %s but was %s", label,
				builder.getLabel() );
		Preconditions.checkState( sourceType.equals( builder.getSourceType() ),
				"Builder source type must be %s but was %s", sourceType, builder.getSourceType() );
		Preconditions.checkState( targetType.equals( builder.getTargetType() ),
				"Builder target type must be %s but was %s", targetType, builder.getTargetType() );
		Preconditions.checkState( builder.getConfiguration() == null,
				"Builder must not have a configuration but was %s",
				builder.getConfiguration() );
	}

	private void checkTransformation( ValueTransformation<?, ?> transformation ) {
		Preconditions.checkState( id.equals( transformation.getId() ), "Transformation id must be %s but was %s", id,
				transformation.getId() );
		Preconditions.checkState( label.equals( transformation.getLabel() ),
				"Transformation label must be %s but was %s", label, transformation.getLabel() );
	}
}
