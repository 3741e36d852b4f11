package com.selvovo.services.rest.model.api;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lombok generates equals and hashCode from the id and label, so two entries for the same field
 * are equal.
 */
@Schema(name = "RestExtensionCollectionField", description = "A field of a collection that has been configured with the extension.")
@EqualsAndHashCode
public class RestExtensionCollectionField {
    @Schema(description = "The field ID.")
    private final String id;

    @Schema(description = "The field label.")
    @Nullable
    private final String label;

    /**
     * equals and hashCode use both fields, so two entries with the same id but one null label are
     * not equal.
     */
    public RestExtensionCollectionField(String id, @Nullable String label) {
        super();
        this.id = id;
        this.label = label;
    }
}
