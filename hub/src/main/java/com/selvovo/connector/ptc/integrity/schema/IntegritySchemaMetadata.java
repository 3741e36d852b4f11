package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.List;

/**
 * Metadata used to define schemas.
 */
public class IntegritySchemaMetadata {

    /**
     * Information about this work item's type.
     */
    private final IntegrityWorkItem typeInfo;

    /**
     * Metadata about the fields of the type.
     */
    private final List<IntegrityWorkItem> fieldMetadata;

    /**
     * The field list is copied into an immutable list, so later changes to the caller's list are
     * not seen and the getter cannot be used to modify it.
     */
    public IntegritySchemaMetadata(IntegrityWorkItem typeInfo, List<IntegrityWorkItem> fieldMetadata) {
        this.typeInfo = typeInfo;
        this.fieldMetadata = ImmutableList.copyOf(fieldMetadata);
    }

    public List<IntegrityWorkItem> getFieldMetadata() {
        return fieldMetadata;
    }

    public IntegrityWorkItem getTypeInfo() {
        return typeInfo;
    }
}
