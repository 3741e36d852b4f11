/*
 * Turns a string into a PersonHandle, either by looking the person up in the target repository or,
 * when the target has no repository, by building a logical handle straight from the text.
 * transform trims the input, returns null for blank input or when cannotLookupHandle reports that
 * the repository's handle schema holds only ID and display name and its connector offers no person
 * search, and otherwise branches on whether a repository handle is present. Repository lookups go
 * through the lookup service with the target's original artifact, and either find a match or throw
 * PersonNotFoundException. Connector failures surface as PersonReconciliationException.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.PersonReconciliationException;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.person.DefaultPersonHandleLookupService;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToPersonHandleByIdOrEmailAddressValueTransformation
        extends AbstractValueTransformation<String, PersonHandle> {

    /**
     * Matches the fields of the default PersonHandle schema (PERSON_ID and
     * PERSON_DISPLAY_NAME). Only a repository with this schema needs person
     * search support for a lookup.
     */
    private static final FieldPredicate IS_DEFAULT_HANDLE_FIELD = FieldPredicates.or(
            FieldPredicates.standardField(StandardFields.PERSON_ID),
            FieldPredicates.standardField(StandardFields.PERSON_DISPLAY_NAME));

    /**
     * Performs the username-or-email search against a repository; only findRepositoryPerson uses
     * it.
     */
    private final DefaultPersonHandleLookupService personHandleLookupService;
    /**
     * Resolved through get() on each call to getArtifactService, so the locator is fetched per use
     * rather than held by this transformation.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;

    @Inject
    StringToPersonHandleByIdOrEmailAddressValueTransformation(
            Provider<ArtifactServiceLocator> artifactServiceLocatorProvider,
            DefaultPersonHandleLookupService personHandleLookupService) {
        // Registers the id, display label and the String-to-PersonHandle source and target types
        // with the base class.
        super("string-to-person-handle", "String to Person (by ID or Email)", ValueType.create(String.class),
                ValueType.create(PersonHandle.class));
        this.artifactServiceLocatorProvider = artifactServiceLocatorProvider;
        this.personHandleLookupService = personHandleLookupService;
    }

    @Override
    public @Nullable PersonHandle transform(ValueTransformationContext context, @Nullable String value) {
        // An absent repository handle means the target is the hub model rather than a repository,
        // which selects the createModelPersonHandle branch below.
        Optional<ArtifactRepositoryHandle> targetRepositoryHandle = context.getTarget().flatMap(
                EntityContext::getRepositoryHandle);

        // Null becomes an empty string and surrounding whitespace is dropped, so both null and "
        // " fall into the null-returning branch; " jdoe " is searched as "jdoe".
        String transformableValue = Strings.nullToEmpty(value).trim();
        // The emptiness test comes first, so blank input never triggers the artifact service
        // lookup inside cannotLookupHandle.
        if (transformableValue.isEmpty() || cannotLookupHandle(context, targetRepositoryHandle)) {
            return null;
        } else if (targetRepositoryHandle.isPresent()) {
            return findRepositoryPerson(context, transformableValue);

        } else {
            // Hub Model transformation, just create a PersonHandle with the given data
            return createModelPersonHandle(transformableValue);
        }
    }

    private boolean cannotLookupHandle(ValueTransformationContext context,
            Optional<ArtifactRepositoryHandle> targetRepositoryHandle) {
        // The && short-circuits, so doesNotSupportPersonSearch and its unguarded Optional.get() in
        // getArtifactService only run when a repository handle is present.
        return targetRepositoryHandle.isPresent() && doesNotSupportPersonSearch(context);
    }

    private boolean doesNotSupportPersonSearch(ValueTransformationContext context) {
        ArtifactService artifactService = getArtifactService(context);
        // Both conditions must hold, so a repository whose handle builder has extra fields is
        // still looked up even when its connector lacks person search.
        return isDefaultPersonHandleSchema(artifactService)
                && !artifactService.getConnector().getArtifactConnectorCapabilities().supportsPersonSearch();
    }

    private ArtifactService getArtifactService(ValueTransformationContext context) {
        // Re-derives the handle from the context instead of receiving it; get() throws
        // NoSuchElementException if no target repository is present, which the caller's
        // short-circuit prevents.
        ArtifactRepositoryHandle repositoryHandle = context.getTarget().flatMap(EntityContext::getRepositoryHandle)
                .get();
        return artifactServiceLocatorProvider.get().getArtifactService(repositoryHandle);
    }

    private boolean isDefaultPersonHandleSchema(ArtifactService artifactService) {
        // allMatch is true for an empty stream, so a handle builder that exposes no fields also
        // counts as the default schema.
        return FieldIterable.from(artifactService.newPersonHandleBuilder()).stream().allMatch(IS_DEFAULT_HANDLE_FIELD);
    }

    private PersonHandle createModelPersonHandle(String value) {
        // The input serves as both the identifier and the display name, e.g. "jdoe" gives a handle
        // with id and display name "jdoe".
        LogicalPersonHandleBuilder logicalPersonHandler = LogicalPersonHandleBuilder.newBuilder(value)
                .displayName(value);
        if (isEmail(value)) {
            return logicalPersonHandler.email(value).create();
        } else {
            return logicalPersonHandler.create();
        }
    }

    private boolean isEmail(String value) {
        // Any "@" counts, so "a@b" gets email "a@b" while "jdoe" gets none; no further address
        // syntax is checked.
        return value.contains("@");
    }

    private PersonHandle findRepositoryPerson(ValueTransformationContext context, String transformableValue) {

        Optional<Artifact> originalArtifact = context.getTarget().flatMap(EntityContext::getOriginalArtifact);
        // Throws IllegalStateException when the target carries no original artifact, because the
        // lookup service needs one.
        Preconditions.checkState(originalArtifact.isPresent(), "Can only transform with Artifact context");

        try {

            // The context's default person handle is forwarded unchanged alongside the trimmed
            // value and the original artifact.
            Optional<PersonHandle> foundHandle = personHandleLookupService.lookupPersonHandleByUsernameOrEmail(
                    transformableValue, originalArtifact.get(), context.getDefaultPersonHandle());

            // The exception is built lazily, only when the Optional is empty.
            return foundHandle.orElseThrow(() -> createPersonNotFoundException(transformableValue));

        } catch (ConnectorException e) {
            // Connector failures are rethrown as PersonReconciliationException carrying the
            // context; PersonNotFoundException passes through uncaught.
            throw new PersonReconciliationException(e, context);
        }
    }

    private PersonNotFoundException createPersonNotFoundException(String transformableValue) {
        // MessageFormat turns the doubled single quotes into literal quotes, so input jdoe renders
        // as "matching input 'jdoe'", with the username and email field labels filling {0} and
        // {1}.
        return new PersonNotFoundException(MessageFormat.format(
                "No person found with {0} or {1} matching input ''{2}''", StandardFields.PERSON_USERNAME.getLabel(),
                StandardFields.PERSON_EMAIL.getLabel(), transformableValue), null);
    }
}
