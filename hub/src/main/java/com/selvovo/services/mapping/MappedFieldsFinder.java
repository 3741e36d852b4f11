/*
 * Finds the MappedFields linked to a model field or a repository field within a repository
 * collection. Each final overload rejects a null Field, converts it with FieldDescriptor.from and
 * hands it to the abstract descriptor overload, which subclasses supply.
 */
package com.selvovo.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;

/**
 * Finds the {@link MappedFields} for a model field or repository field.
 */
public abstract class MappedFieldsFinder {

    public final Optional<MappedFields> findMappedFieldsForModelField(Field<?> modelField,
            RepositoryCollection collection) {
        Preconditions.checkNotNull(modelField, "Must provide modelField");

        return findMappedFieldsForModelField(FieldDescriptor.from(modelField), collection);
    }

    /**
     * Subclasses implement only this and the repository variant; the Field overloads always route
     * here.
     */
    public abstract Optional<MappedFields> findMappedFieldsForModelField(FieldDescriptor<?> modelField,
            RepositoryCollection collection);

    public final Optional<MappedFields> findMappedFieldsForRepositoryField(Field<?> repositoryField,
            RepositoryCollection collection) {
        Preconditions.checkNotNull(repositoryField, "Must provide repositoryField");

        return findMappedFieldsForRepositoryField(FieldDescriptor.from(repositoryField), collection);
    }

    public abstract Optional<MappedFields> findMappedFieldsForRepositoryField(FieldDescriptor<?> repositoryField,
            RepositoryCollection repoCollection);

}
