/*
 * Immutable holder that pairs a left field and its value with a right field and its value, plus
 * the direction the mapping runs between them. The constructor sets every value once and getters
 * return them. Either value may be null, while the two fields and the direction get no null check
 * here.
 */
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RestArtifactAssociationPairFieldMappingDetails {

    /**
     * BIDIRECTIONAL means values move both ways; the other two constants each allow only one
     * direction.
     */
    public enum RestPairFieldMappingDirection {
        BIDIRECTIONAL, LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private final RestField leftField;
    @Nullable
    private final Object leftValue;
    private final RestField rightField;
    @Nullable
    private final Object rightValue;
    private final RestPairFieldMappingDirection direction;

    public RestField getLeftField() {
        return leftField;
    }

    @Nullable
    public Object getLeftValue() {
        return leftValue;
    }

    public RestField getRightField() {
        return rightField;
    }

    @Nullable
    public Object getRightValue() {
        return rightValue;
    }

    public RestPairFieldMappingDirection getDirection() {
        return direction;
    }

    public RestArtifactAssociationPairFieldMappingDetails(RestField leftField, @Nullable Object leftValue,
            RestField rightField, @Nullable Object rightValue, RestPairFieldMappingDirection direction) {
        super();
        this.leftField = leftField;
        this.leftValue = leftValue;
        this.rightField = rightField;
        this.rightValue = rightValue;
        this.direction = direction;
    }
}
