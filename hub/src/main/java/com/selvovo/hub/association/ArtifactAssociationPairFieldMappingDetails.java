/*
 * Immutable description of one field mapping within a pair: a left and a right schema field, each
 * with an optional value, plus a direction taken from three constants.
 */
package com.selvovo.hub.association;

import com.selvovo.artifacts.schema.Field;

import java.util.Optional;

/**
 * Used to store details about a field mapping pair.
 */
public class ArtifactAssociationPairFieldMappingDetails {

	public enum PairFieldMappingDirection {
		BIDIRECTIONAL, LEFT_TO_RIGHT, RIGHT_TO_LEFT
	}

	private final Field<?> leftField;
	/**
	 * Values are wildcard-typed Optionals, so callers must cast to the type that matches the
	 * field's parameter; an empty Optional means no value.
	 */
	private final Optional<?> leftValue;
	private final Field<?> rightField;
	private final Optional<?> rightValue;
	private final PairFieldMappingDirection direction;

	public Field<?> getLeftField() {
		return leftField;
	}

	public Optional<?> getLeftValue() {
		return leftValue;
	}

	public Field<?> getRightField() {
		return rightField;
	}

	public Optional<?> getRightValue() {
		return rightValue;
	}

	public PairFieldMappingDirection getDirection() {
		return direction;
	}

	public ArtifactAssociationPairFieldMappingDetails(Field<?> leftField, Optional<?> leftValue, Field<?> rightField,
			Optional<?> rightValue, PairFieldMappingDirection direction) {
		super();
		this.leftField = leftField;
		this.leftValue = leftValue;
		this.rightField = rightField;
		this.rightValue = rightValue;
		this.direction = direction;
	}
}
