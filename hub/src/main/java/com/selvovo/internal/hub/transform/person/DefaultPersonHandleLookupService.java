/*
 * Finds a person handle in the repository behind a target artifact, starting from a raw id, from a
 * string that may be a username or an email, or from the attributes of a source person entity. The
 * entity path tries the source's username (or id) as a target username and then as a target id,
 * and falls back to the source email. Every search ends in retrieveBy, which first checks that the
 * connector can search by the field. It then builds a search scope from the artifact and turns
 * not-found or validation failures into an empty result. When nothing matches, the caller's
 * default handle is returned. Two helpers report which of the three standard lookup fields the
 * target repository can or cannot search by.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.PersonSearchScopeBuilder;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.person.PersonHandleLookupService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultPersonHandleLookupService implements PersonHandleLookupService {
    /**
     * A String field whose schema property under this key is true is treated as the username field
     * when the schema has no PersonFields.USERNAME field; see getUsernameField.
     */
    static final FieldPropertyKey<Boolean> USERNAME_FIELD_MARKER = FieldPropertyKey
            .booleanProperty("com.selvovo.humanReadableId");
    /**
     * Used only by getTriedSearchFields and getUnretrievableFields, whose results keep this id,
     * username, email order; the lookups themselves choose their fields directly.
     */
    private static final List<StandardField> PERSON_LOOKUP_FIELDS = ImmutableList.of(StandardFields.PERSON_ID, StandardFields.PERSON_USERNAME,
            StandardFields.PERSON_EMAIL);

    /**
     * The locator is obtained through get() on every getArtifactService call rather than held as
     * an instance.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;

    @Inject
    protected DefaultPersonHandleLookupService(final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider) {
        // A null provider fails at construction instead of at the first lookup.
        this.artifactServiceLocatorProvider = Preconditions.checkNotNull(artifactServiceLocatorProvider);
    }

    /**
     * @see com.selvovo.hub.transform.person.PersonHandleLookupService#lookupPersonHandleById(java.lang.String,
     *      com.selvovo.artifacts.Artifact, java.util.Optional)
     */
    @Override
    public Optional<PersonHandle> lookupPersonHandleById(String userId,
            Artifact targetArtifact, Optional<PersonHandle> defaultPersonHandle) {
        // userId lookups are by actual id, not by username or email.
        Preconditions.checkNotNull(userId, "Must provide a userId");
        Preconditions.checkNotNull(targetArtifact, "Must provide a targetArtifact");
        // The id is converted to the type of the target's PERSON_ID field before searching, so
        // "abc" against a Long id field finds nothing and falls through to the default.
        Optional<PersonHandle> foundHandle = lookupById(userId, targetArtifact);
        // The default is used only when the search found nothing, and it may itself be empty.
        return !foundHandle.isPresent() ? defaultPersonHandle : foundHandle;
    }

    /**
     * @see com.selvovo.hub.transform.person.PersonHandleLookupService#lookupPersonHandleByUsernameOrEmail(java.lang.String,
     *      com.selvovo.artifacts.Artifact, java.util.Optional)
     */
    @Override
    public Optional<PersonHandle> lookupPersonHandleByUsernameOrEmail(String matchValue,
            Artifact targetArtifact, Optional<PersonHandle> defaultPersonHandle) {
        // username and email are considered equivalent in this context.
        Preconditions.checkNotNull(matchValue, "Must provide a matchValue");
        Preconditions.checkNotNull(targetArtifact, "Must provide a targetArtifact");

        // The one string fills the builder argument, the username and the email, so the entity
        // lookup can try it both as a user value and as an email.
        LogicalPersonHandle lookupEntity = LogicalPersonHandleBuilder.newBuilder(matchValue).username(matchValue)
                .email(matchValue).create();
        return lookupPersonHandleByEntityAttributes(lookupEntity, targetArtifact, defaultPersonHandle);
    }

    /**
     * Order is user value first (target username, then target id), then email. Email is tried only
     * when the first stage finds nothing.
     */
    Optional<PersonHandle> lookupPersonHandleByEntityAttributes(Entity sourcePerson,
            Artifact targetArtifact, Optional<PersonHandle> defaultPersonHandle) {
        Preconditions.checkNotNull(sourcePerson, "Must provide a sourcePerson");
        Preconditions.checkNotNull(targetArtifact, "Must provide a targetArtifact");

        Optional<PersonHandle> foundHandle = lookupByUser(sourcePerson, targetArtifact);
        if (!foundHandle.isPresent()) {
            foundHandle = lookupByEmail(sourcePerson, targetArtifact);
        }
        return !foundHandle.isPresent() ? defaultPersonHandle : foundHandle;
    }

    /**
     * Returns labels of the lookup fields the target can search by. For example, if the connector
     * cannot search by email, the result is the id and username labels in that order.
     */
    List<String> getTriedSearchFields(ArtifactService artifactService) {
        List<String> unretrievableFields = getUnretrievableFields(artifactService);
        return PERSON_LOOKUP_FIELDS.stream()
                .map(StandardField::getLabel)
                .filter(field -> !unretrievableFields.contains(field))
                .collect(Collectors.toList());
    }

    /**
     * Returns a label for each lookup field that is either absent from the target person schema or
     * not searchable by the connector; searchable fields contribute nothing.
     */
    List<String> getUnretrievableFields(ArtifactService artifactService) {
        return PERSON_LOOKUP_FIELDS.stream()
                .map(standardField -> getIfUnsupportedSearchField(artifactService, standardField))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    /**
     * An explicit USERNAME field wins. Otherwise the first field flagged true with
     * USERNAME_FIELD_MARKER, narrowed to String, is used, and the result is empty if neither
     * exists.
     */
    Optional<Field<String>> getUsernameField(Schema schema) {
        if (schema.hasField(PersonFields.USERNAME)) {
            return Optional.of(schema.getField(PersonFields.USERNAME));
        }
        return FieldIterable.from(schema).filter(FieldPredicates.withPropertyValue(USERNAME_FIELD_MARKER, true))
                .type(String.class).stream().findFirst();
    }

    /**
     * Skipped when the source has no non-empty email. The target email field may be null here, and
     * retrieveBy then returns empty.
     */
    private Optional<PersonHandle> lookupByEmail(Entity sourcePerson, Artifact targetArtifact) {
        if (hasEmail(sourcePerson)) {
            ArtifactService artifactService = getArtifactService(targetArtifact);
            Schema personSchema = artifactService.getPersonSchema();
            Field<String> field = personSchema.getField(StandardFields.PERSON_EMAIL, String.class);
            return retrieveBy(field, getEmailChecked(sourcePerson), targetArtifact);
        }
        return Optional.empty();
    }

    /**
     * False when the source schema has no email field or the attribute is empty, so a missing
     * field never reaches getAttributeChecked.
     */
    private boolean hasEmail(Entity person) {
        Schema schema = person.getSchema();
        Field<?> field = schema.getField(StandardFields.PERSON_EMAIL);
        return field != null && !person.isAttributeEmpty(field);
    }

    private String getEmailChecked(Entity person) {
        return person.getAttributeChecked(StandardFields.PERSON_EMAIL, String.class);
    }

    /**
     * Uses the source username when a username field exists and holds a value. Otherwise it falls
     * back to the source's PERSON_ID attribute, read through checked accessors. Either value then
     * goes through the same username-then-id search.
     */
    private Optional<PersonHandle> lookupByUser(Entity sourcePerson, Artifact targetArtifact) {
        Schema sourceSchema = sourcePerson.getSchema();
        Optional<Field<String>> usernameField = getUsernameField(sourceSchema);
        if (usernameField.isPresent() && !sourcePerson.isAttributeEmpty(usernameField.get())) {
            return lookupByUsernameOrId(sourcePerson.getAttribute(usernameField.get()), targetArtifact);
        }
        else {
            return lookupByUsernameOrId(sourcePerson.getAttributeChecked(getUserIdField(sourceSchema)), targetArtifact);
        }
    }

    /**
     * A null value returns empty before any repository access. The value is matched as a string
     * against the target username field, and only on no match is it tried as an id. For example,
     * "jdoe" with no username hit is converted for a Long id field, fails to parse and yields
     * empty.
     */
    private <T> Optional<PersonHandle> lookupByUsernameOrId(@Nullable T sourceUserValue,
            Artifact targetArtifact) {
        Optional<PersonHandle> foundHandle = Optional.empty();
        if (sourceUserValue == null) {
            return foundHandle;
        }

        ArtifactService artifactService = getArtifactService(targetArtifact);
        Schema targetSchema = artifactService.getPersonSchema();
        Optional<Field<String>> usernameField = getUsernameField(targetSchema);
        if (usernameField.isPresent()) {
            foundHandle = retrieveBy(usernameField.get(), sourceUserValue.toString(), targetArtifact);
        }

        if (!foundHandle.isPresent()) {
            foundHandle = lookupById(sourceUserValue, targetArtifact);
        }
        return foundHandle;
    }

    private <T> Optional<PersonHandle> lookupById(Object idValue,
            Artifact targetArtifact) {
        ArtifactService artifactService = getArtifactService(targetArtifact);
        Schema targetPersonSchema = artifactService.getPersonSchema();
        Field<?> field = getUserIdField(targetPersonSchema);
        // toTypeOfField guarantees the value matches the field's type before the cast. A value it
        // cannot convert yields empty without a search.
        return toTypeOfField(field, idValue).flatMap(value -> retrieveBy((Field<Object>) field, value, targetArtifact));
    }

    /**
     * Conversion rules: a value already of the field's type passes unchanged. A Long becomes its
     * string (42L to "42") for a String field. A String is parsed for a Long field ("42" to 42L,
     * "x" to empty). Any other combination, such as an Integer, yields empty.
     */
    private Optional<?> toTypeOfField(Field<?> field, Object value) {
        if (field.getType().isInstance(value)) {
            return Optional.of(value);
        }
        else if (field.getType() == String.class && Long.class.isInstance(value)) {
            return Optional.of(value.toString());
        }
        else if (field.getType() == Long.class && String.class.isInstance(value)) {
            return Optional.ofNullable(Longs.tryParse((String) value));
        }

        return Optional.empty();
    }

    private Field<?> getUserIdField(Schema schema) {
        return schema.getFieldChecked(StandardFields.PERSON_ID);
    }

    /**
     * A null or connector-unsupported field returns empty without searching. Scope creation
     * happens before the try block, so a ValidationException from an invalid scope reaches the
     * caller instead of becoming empty.
     */
    private <T> Optional<PersonHandle> retrieveBy(@Nullable Field<T> field, T value, Artifact artifact) {
        ArtifactService artifactService = getArtifactService(artifact);
        if (field == null || !searchFieldSupportedByPersonSearch(field, artifactService)) {
            return Optional.empty();
        }

        PersonSearchScope scope = createSearchScope(artifact, artifactService);
        // a person that cannot be found or validated yields an empty result
        try {
            // A null return from the service is also mapped to empty.
            return Optional.ofNullable(artifactService.retrievePersonHandle(scope, field, value));
        }
        catch (PersonNotFoundException | ValidationException e) {
            return Optional.empty();
        }
    }

    /**
     * Absence from the target person schema counts as unsupported, the same as a connector
     * refusal.
     */
    private Optional<String> getIfUnsupportedSearchField(ArtifactService service, StandardField field) {
        Field<?> artifactPersonfield = service.getPersonSchema().getField(field);
        if (artifactPersonfield == null || !searchFieldSupportedByPersonSearch(artifactPersonfield, service)) {
            return Optional.of(field.getLabel());
        }
        else {
            return Optional.empty();
        }
    }

    private <T> boolean searchFieldSupportedByPersonSearch(Field<T> field, ArtifactService service) {
        return service.getConnector().getArtifactConnectorCapabilities().isPersonFieldSupportedBySearch(field);
    }

    /**
     * Only artifact attributes with an equivalent field in the scope builder are copied. Target
     * fields that are missing or read-only are skipped rather than failing the copy, and the built
     * scope must then pass validation.
     */
    private PersonSearchScope createSearchScope(Artifact artifact, ArtifactService artifactService) {
        PersonSearchScopeBuilder scopeBuilder = artifactService.newPersonSearchScopeBuilder();
        EntityAttributeCopier.from(artifact).to(scopeBuilder).equivalentFieldsOnly().skipMissingTargetFields()
                .skipReadOnlyTargetFields().copy();
        return checkScopeValid(scopeBuilder.create());
    }

    private PersonSearchScope checkScopeValid(PersonSearchScope scope) {
        ValidationStatus status = scope.validate();
        // Only an error status aborts; any non-error status lets the scope be used.
        if (status.isError()) {
            throw new ValidationException(status);
        }
        return scope;
    }

    /**
     * The service is chosen by the artifact's repository handle, so each target artifact is
     * searched in its own repository.
     */
    private ArtifactService getArtifactService(Artifact artifact) {
        return artifactServiceLocatorProvider.get().getArtifactService(artifact.getRepositoryHandle());
    }
}
