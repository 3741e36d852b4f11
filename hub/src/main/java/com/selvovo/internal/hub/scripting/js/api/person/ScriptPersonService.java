package com.selvovo.internal.hub.scripting.js.api.person;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnectorCapabilities;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.PersonSearchScopeBuilder;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;
import com.selvovo.internal.hub.scripting.js.person.PersonToMapTransformation;

import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class that exposes person search of an {@link ArtifactService} to JS.
 * 
 */
@RequiredArgsConstructor
public class ScriptPersonService {
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    @NonNull
    private final ScriptValueTransformationRegistryProvider transformationRegistryProvider;
    @NonNull
    private final Provider<ArtifactServiceLocator> artifactServiceLocator;
    @NonNull
    private final ValueTransformationContext context;

    /**
     * Produces list of fields that can be used to search for a person. If the target repository doesn't support
     * person search, this will return an empty list.
     */
    public String listPersonSearchFields() {
        ArtifactService artifactService = getArtifactService();
        // The connector capabilities decide whether any person search is possible, and they also
        // filter which fields are offered.
        ArtifactConnectorCapabilities capabilities = artifactService.getConnector().getArtifactConnectorCapabilities();

        if (!capabilities.supportsPersonSearch()) {
            return gson.toJson(ImmutableList.of());
        }

        // Only String and Long fields the connector can search are listed; the result is a set of
        // field identities, so duplicates collapse.
        return gson.toJson(artifactService.getPersonSchema().getFields().stream()
        // We only support String and Long fields at the moment
                .filter(FieldPredicates.ofType(String.class).or(FieldPredicates.ofType(Long.class)))
                // Also verify that the connector supports this as a search field
                .filter(capabilities::isPersonFieldSupportedBySearch).map(Field::getIdentity)
                .collect(Collectors.toSet()));
    }

    /**
     * Search for a single person using a scope derived from the script context and the specified field and fieldValue.
     * If the target repository doesn't support person search or no person is found, this method returns
     * <code>null</code>.
     * 
     * @throws IllegalArgumentException
     *             if the specified {@code fieldId} is not a valid field for persons
     */
    public @Nullable <T> String searchPerson(String fieldId, Object fieldValue) {
        // fieldValue arrives from JS, so it is checked for null even though the package declares
        // it non-null.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(fieldId), "Must provide a fieldId.");
        Preconditions.checkArgument(fieldValue != null, "Must provide a fieldValue.");

        ArtifactService artifactService = getArtifactService();
        ArtifactConnectorCapabilities capabilities = artifactService.getConnector().getArtifactConnectorCapabilities();

        // Unsupported search yields null instead of an error, matching the empty list from
        // listPersonSearchFields.
        if (!capabilities.supportsPersonSearch()) {
            return null;
        }

        PersonToMapTransformation personTransformation = new PersonToMapTransformation(artifactService,
                Preconditions.checkNotNull(transformationRegistryProvider).getToMapRegistry());
        Field<?> field = artifactService.getPersonSchema().getFieldByIdentity(fieldId);
        Preconditions.checkArgument(field != null, "Must provide a valid field identifier. Field %s not found.",
                fieldId);

        // An empty Optional at any stage, such as a value that cannot be converted, makes the
        // result null instead of an exception.
        return toTypeOfField(Preconditions.checkNotNull(field), fieldValue)
                .map(value -> retrievePersonHandle(field, value, artifactService)) // Retrieve the PersonHandle
                .map(artifactService::retrievePerson) // Retrieve the Person for the identity
                .map(person -> personTransformation.transform(context, person)) // Transform to Map
                .map(gson::toJson) // And convert it to JSON
                .orElse(null);
    }

    private <T> PersonHandle retrievePersonHandle(Field<?> field, Object value, ArtifactService service) {
        return service.retrievePersonHandle(createSearchScope(), field, value);
    }

    /**
     * The value is returned unchanged when it already has the field's type; otherwise only String
     * and number conversions are tried.
     */
    private Optional<?> toTypeOfField(Field<?> field, Object value) {
        if (field.getType().isInstance(value)) {
            return Optional.of(value);
        }

        // Strings and numbers are treated as interchangeable, converting to the field's type where possible
        if (field.getType() == String.class && (Long.class.isInstance(value) || Integer.class.isInstance(value))) {
            return Optional.of(value.toString());
        } else if (field.getType() == Long.class && String.class.isInstance(value)) {
            // tryParse returns null for input like "abc" or out-of-range numbers, giving an empty
            // result.
            return Optional.ofNullable(Longs.tryParse((String) value));
        } else if (field.getType() == Long.class && value instanceof Number
                && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return Optional.of(((Number) value).longValue());
        }

        return Optional.empty();
    }

    /**
     * The scope is filled from the context artifact's equivalent fields, skipping fields the
     * builder lacks or marks read-only.
     */
    private PersonSearchScope createSearchScope() {
        Artifact artifact = getArtifactFromContext();
        PersonSearchScopeBuilder builder = getArtifactService().newPersonSearchScopeBuilder();
        EntityAttributeCopier.from(artifact).to(builder).equivalentFieldsOnly().skipMissingTargetFields()
                .skipReadOnlyTargetFields().copy();
        return checkScopeValid(builder.create());
    }

    private PersonSearchScope checkScopeValid(PersonSearchScope scope) {
        ValidationStatus status = scope.validate();
        // An invalid scope fails the search with a ValidationException instead of searching with
        // an incomplete scope.
        if (status.isError()) {
            throw new ValidationException(status);
        }
        return scope;
    }

    private Artifact getArtifactFromContext() {
        // The original artifact of the target takes priority; the source entity is used only when
        // no target artifact exists.
        Optional<Artifact> originalTarget = context.getTarget().flatMap(EntityContext::getOriginalArtifact);
        if (originalTarget.isPresent()) {
            return originalTarget.get();
        }

        // The source entity must be an Artifact; any other kind falls through to the exception.
        if (context.getSource().map(EntityContext::getEntity).orElse(null) instanceof Artifact) {
            return (Artifact) context.getSource().map(EntityContext::getEntity).get();
        }
        throw new IllegalArgumentException(
                "Context must contain either a sourceEntity or a targetEntity that is an Artifact.");
    }

    private ArtifactService getArtifactService() {
        // The repository comes from the context artifact, so the person search always runs against
        // that artifact's repository.
        Artifact artifact = getArtifactFromContext();
        return getArtifactService(artifact.getRepositoryHandle());
    }

    private ArtifactService getArtifactService(ArtifactRepositoryHandle repositoryHandle) {
        return artifactServiceLocator.get().getArtifactService(repositoryHandle);
    }
}
