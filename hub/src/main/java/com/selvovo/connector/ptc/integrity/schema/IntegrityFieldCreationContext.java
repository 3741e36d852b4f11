/*
 * Bundles what field creation needs for one schema: the metadata, the required field names, the
 * type and its field, the repository and its state, and the schema type. The package-private
 * constructor stores each value once and getters expose it. Field metadata lookups search the
 * metadata list again on every call.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.Optional;
import java.util.Set;

/**
 * Help aggregate all needed data during the creation of fields.
 */
public class IntegrityFieldCreationContext {
    private final IntegritySchemaMetadata schemaMetadata;
    private final Set<String> requiredFieldNames;
    private final ValueWithLabel type;
    private final ArtifactRepository repository;
    private final IntegritySchemaType schemaType;
    private final RepositoryState repositoryState;
    private final Field<ValueWithLabel> typeField;

    IntegrityFieldCreationContext(IntegritySchemaMetadata schemaMetadata, Set<String> requiredFieldNames,
            ValueWithLabel type, ArtifactRepository repository, IntegritySchemaType schemaType,
            Field<ValueWithLabel> typeField, RepositoryState repositoryState) {
        this.schemaMetadata = schemaMetadata;
        // The copy means later changes to the caller's set are not seen; Guava's copyOf throws if
        // the set or any element is null.
        this.requiredFieldNames = ImmutableSet.copyOf(requiredFieldNames);
        this.type = type;
        this.schemaType = schemaType;
        this.repository = repository;
        this.repositoryState = repositoryState;
        this.typeField = typeField;
    }

    public IntegritySchemaType getSchemaType() {
        return schemaType;
    }

    public ArtifactRepository getRepository() {
        return repository;
    }

    public ValueWithLabel getType() {
        return type;
    }

    public IntegrityWorkItem getTypeInfo() {
        return schemaMetadata.getTypeInfo();
    }

    /**
     * A linear scan that compares the name with each entry's ID, not its label; if several entries
     * share an ID, findAny may return any of them.
     */
    public Optional<IntegrityWorkItem> getFieldMetaDataByName(String name) {
        return schemaMetadata.getFieldMetadata().stream()
                .filter(field -> name.equals(field.getId())).findAny();
    }

    /**
     * An exact, case-sensitive lookup among the names given to the constructor.
     */
    public boolean isRequiredField(String fieldName) {
        return requiredFieldNames.contains(fieldName);
    }

    public RepositoryState getRepositoryState() {
        return repositoryState;
    }

    public Field<ValueWithLabel> getTypeField() {
        return typeField;
    }

}
