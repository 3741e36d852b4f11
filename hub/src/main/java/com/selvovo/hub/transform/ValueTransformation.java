package com.selvovo.hub.transform;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A ValueTransformation transforms a value of one type to a value of another type, in the context of a
 * {@link ValueTransformationContext}.
 *
 * Implementations supply the source and target types through the constructor. They may also override
 * {@link #getReverseTransformation()}.
 *
 * @param <S> the type of value the transformation transforms from
 * @param <T> the type of value the transformation transforms to
 */
public abstract class ValueTransformation<S, T> {
	private final ValueType<S> sourceType;
	private final ValueType<T> targetType;

	private final String id;
	private final String label;

	protected ValueTransformation( @NonNull String id, @NonNull String label, @NonNull ValueType<S> sourceType,
			@NonNull ValueType<T> targetType ) {
		// The id is interned before it is checked. A bad id still throws, because checkId runs
		// before the object escapes.
		this.id = id.intern();
		// Rejects an empty id and any leading or trailing whitespace. For example, " x" fails,
		// while "x y" passes.
		checkId( id );
		this.label = label.intern();
		Preconditions.checkArgument( !label.isEmpty(), "label must not be empty" );
		this.sourceType = sourceType;
		this.targetType = targetType;
	}

	/**
	 * Transform the given value within the given transformation context.
	 *
	 * @param context the transformation context
	 * @param source a nullable value to transform
	 *
	 * @return the transformed value, or null if no value can be computed
	 */
	public abstract @Nullable T transform( ValueTransformationContext context, @Nullable S source )
			throws ValidationException;

	/**
	 * Returns an optional "reverse" form of this transformation, that transforms a target value back into a source
	 * value. An empty transformation (this is the default) means the transformation does not support being reversed.
	 * There may be many or no source values for a single target, so the reverse transformation must allow a list of
	 * sources values.
	 */
	public Optional<ValueTransformation<T, List<S>>> getReverseTransformation() {
		// The default is not reversible. A reverse maps one target to a list of sources because
		// the mapping need not be one to one.
		return Optional.empty();
	}

	/**
	 * Create a new builder that copies the transformation data.
	 */
	public abstract ValueTransformationBuilder<?, S, T> copy();

	/**
	 * Return true if the transformation satisfies additional source field or target field constraints.
	 */
	protected boolean satisfiesAdditionalConstraints( List<Field<?>> sourceFields, List<Field<?>> targetFields ) {
		// The default accepts any fields. Subclasses narrow applicability here.
		return true;
	}

	/**
	 * Return true if the transformation is applicable to the given source and target field.
	 */
	public boolean isApplicable( List<Field<?>> sourceFields, List<Field<?>> targetFields ) {
		// All three conditions must hold. The additional constraints are checked last, so a
		// subclass only sees fields whose value types already match.
		return sourceType.equals( ValueType.create( sourceFields ) ) && targetType.equals( ValueType
				.create( targetFields ) ) && satisfiesAdditionalConstraints( sourceFields, targetFields );
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper( ValueTransformation.class ).add( "id", getId() ).add( "label", getLabel() )
				.add( "sourceType", sourceType ).add( "targetType", targetType ).toString();
	}

	private void checkId( String id ) {
		Preconditions.checkArgument( !id.isEmpty(), "id must not be empty" );
		Preconditions.checkArgument( id.equals( id.trim() ), "id must not have leading or trailing whitespace" );
	}

	public ValueType<S> getSourceType() {
		return sourceType;
	}

	public ValueType<T> getTargetType() {
		return targetType;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
