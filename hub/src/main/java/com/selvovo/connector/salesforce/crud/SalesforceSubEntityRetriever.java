/*
 * Base class for retrievers of an artifact's sub-entities, such as attachments and comments.
 * Subclasses fetch the raw objects, name the field template they fill and supply the created-value
 * getter. retrieve then returns those objects in a fixed order. Callers are expected to check
 * shouldRetrieve before calling retrieve.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.connector.salesforce.model.SalesforceObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

abstract class SalesforceSubEntityRetriever<T extends SalesforceObject> {
    /**
     * These are the prefetched related objects that subclasses can read from instead of making
     * their own requests.
     */
    final SalesforceRelatedObjects relatedObjects;

    protected final RestClient client;

    SalesforceSubEntityRetriever(SalesforceRelatedObjects relatedObjects, RestClient client) {
        this.relatedObjects = relatedObjects;
        this.client = client;
    }

    /**
     * Sorting happens here, so every subclass returns the same ordering whatever order its
     * requests produced.
     */
    final List<T> retrieve() {
        return sorted(retrieveSubEntityObjects());
    }

    abstract List<T> retrieveSubEntityObjects();

    private List<T> sorted(List<T> subEntityObjects) {
        return subEntityObjects.stream().sorted(comparatorByDateThenById()).collect(Collectors.toList());
    }

    private Comparator<T> comparatorByDateThenById() {
        // Created values compare as text, and a null value sorts first. With equal created values,
        // IDs "b" and "a" come out as "a" first.
        Comparator<T> byDate = Comparator.comparing(identityGetterForCreatedField(),
                Comparator.nullsFirst(String::compareTo));
        Comparator<T> byId = Comparator.comparing(getterForIdField(), Comparator.nullsFirst(String::compareTo));
        return byDate.thenComparing(byId);
    }

    abstract Function<? super T, String> identityGetterForCreatedField();

    /**
     * By default the tie-breaker is the object's ID, and subclasses may override it.
     */
    @Nullable
    Function<? super T, String> getterForIdField() {
        return sobject -> sobject.getId();
    }

    final boolean shouldRetrieve(ArtifactWorkingCopy workingCopy, ArtifactFieldProfile profile) {
        // Both the profile and the schema must accept the template. A field the profile wants but
        // the schema lacks is skipped.
        return profile.shouldRetrieve(getFieldTemplate()) && workingCopy.getSchema().hasField(getFieldTemplate());
    }

    abstract FieldTemplate<?> getFieldTemplate();

}
