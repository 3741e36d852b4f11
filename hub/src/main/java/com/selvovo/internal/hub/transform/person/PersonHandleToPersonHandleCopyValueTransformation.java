/*
 * Copies a person handle from a source entity to a target, yielding either a logical handle or a
 * handle matched in the target repository. A PersonHandleProviderService in the context, when
 * present, decides the result alone. Otherwise a target with no original artifact gets a new
 * logical handle built from the source's ID, display name, email, username and names, with missing
 * fields filled from the source repository when it supports person retrieval. With a target
 * artifact, the person is matched through the lookup service and no match throws
 * PersonNotFoundException; a ConnectorException on either path is rethrown as
 * PersonReconciliationException.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.PersonReconciliationException;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PersonHandleToPersonHandleCopyValueTransformation
        extends AbstractValueTransformation<PersonHandle, PersonHandle> {
    /**
     * Used only to trace source persons that could not be found while a logical handle is built.
     */
    private final Logger logger = LoggerFactory.getLogger(PersonHandleToPersonHandleCopyValueTransformation.class);

    /**
     * Supplies the display name for logical handles; for a repository handle lacking one it may
     * retrieve the person from the source repository.
     */
    private final PersonHandleToNameStringValueTransformation personHandleToNameStringValueTransformation;
    /**
     * Matches an entity's person attributes against a target artifact and reports which fields
     * were tried or cannot be searched, for the error messages.
     */
    private final DefaultPersonHandleLookupService personHandleLookupService;

    /**
     * Held as a Provider, so the locator is fetched again on every repository lookup instead of
     * once at construction.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;
    /**
     * Turns the target repository into a readable label for one error message.
     */
    private final LabelProvider labelProvider;

    @Inject
    PersonHandleToPersonHandleCopyValueTransformation(
            PersonHandleToNameStringValueTransformation personHandleToNameStringValueTransformation,
            DefaultPersonHandleLookupService personHandleLookupService,
            Provider<ArtifactServiceLocator> artifactServiceLocatorProvider, LabelProvider labelProvider) {
        // Same person type in and out, registered under the id and label given here.
        super("person-handle-to-person-handle", "Copy", ValueType.create(PersonHandle.class),
                ValueType.create(PersonHandle.class));
        this.personHandleToNameStringValueTransformation = Preconditions
                .checkNotNull(personHandleToNameStringValueTransformation);
        this.personHandleLookupService = Preconditions.checkNotNull(personHandleLookupService);
        this.artifactServiceLocatorProvider = Preconditions.checkNotNull(artifactServiceLocatorProvider);
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
    }

    @Override
    @Nullable
    public PersonHandle transform(ValueTransformationContext context, @Nullable PersonHandle input)
            throws ValidationException {
        // A null input becomes an empty Optional, so both paths below handle absence the same way;
        // a provider is still called with it.
        Optional<PersonHandle> personHandle = Optional.ofNullable(input);

        // The provider path wins whenever the context holds one, even if it returns empty: that
        // empty result becomes null and the transformation logic is never tried.
        return context.getPersonHandleProviderService()
                // use the provider if available
                .map(provider -> getHandleViaProvider(context, personHandle, provider))
                // .. otherwise use the transformation logic
                .orElseGet(() -> getHandleViaTransformation(context, personHandle)).orElse(null);

    }

    private Optional<PersonHandle> getHandleViaProvider(ValueTransformationContext context,
            Optional<PersonHandle> personHandle, PersonHandleProviderService provider) {
        return provider.providePerson(context, personHandle);
    }

    /**
     * An empty input maps to empty without touching any repository. Otherwise a target lacking an
     * original artifact gets a logical handle, and any other target gets a handle matched in its
     * repository.
     */
    private Optional<PersonHandle> getHandleViaTransformation(ValueTransformationContext context,
            Optional<PersonHandle> input) {
        return input.map((PersonHandle personHandle) -> {
            try {
                if (targetIsLogicalPersonHandle(context)) {
                    return createLogicalHandle(context, personHandle);
                }

                return resolveViaPersonRetrieval(context, personHandle);
            } catch (ConnectorException e) {
                throw new PersonReconciliationException(e, context);
            }
        });
    }

    /**
     * True when the context has no target or the target has no original artifact, since there is
     * then nothing to match a person against.
     */
    private boolean targetIsLogicalPersonHandle(ValueTransformationContext context) {
        return !targetArtifact(context).isPresent();
    }

    private Optional<Artifact> targetArtifact(ValueTransformationContext context) {
        return context.getTarget().flatMap(EntityContext::getOriginalArtifact);
    }

    /**
     * The logical handle is keyed by the source's person ID string. If the source person cannot be
     * found, the failure is logged at trace level with the source entity, or the word "source"
     * when there is none, and the handle is still built from whatever fields were set before the
     * exception.
     */
    private PersonHandle createLogicalHandle(ValueTransformationContext context, PersonHandle sourcePersonHandle) {
        String idString = sourcePersonHandle.getAttributeChecked(StandardFields.PERSON_ID).toString();
        LogicalPersonHandleBuilder builder = LogicalPersonHandleBuilder.newBuilder(idString);
        try {
            applyEmailAndDisplayName(context, sourcePersonHandle, builder);
        } catch (PersonNotFoundException e) {
            logger.trace(
                    MessageFormat.format("Failed to find person of {0} on {1} when transforming to model person.",
                            sourcePersonHandle,
                            context.getSource().map(EntityContext::getEntity).map(Entity::toString).orElse("source")),
                    e);
        }
        return builder.create();
    }

    /**
     * Fields copied straight from the handle come first, and a repository is asked only for fields
     * still missing afterwards, so a handle carrying all four needs no retrieval call.
     */
    private void applyEmailAndDisplayName(ValueTransformationContext context, PersonHandle sourcePersonHandle,
            LogicalPersonHandleBuilder builder) {
        String displayName = personHandleToNameStringValueTransformation.transform(context, sourcePersonHandle);
        if (displayName != null) {
            builder.displayName(displayName);
        }

        // Each field is copied only when the handle's schema defines it and its value is a String.
        getAttribute(sourcePersonHandle, StandardFields.PERSON_EMAIL).ifPresent(builder::email);
        getAttribute(sourcePersonHandle, StandardFields.PERSON_USERNAME).ifPresent(builder::username);
        getAttribute(sourcePersonHandle, StandardFields.PERSON_FIRST_NAME).ifPresent(builder::firstName);
        getAttribute(sourcePersonHandle, StandardFields.PERSON_LAST_NAME).ifPresent(builder::lastName);

        // if repository person, then see if we have any of the "supported" fields not present in sourcePerson
        if (isRepositoryPerson(sourcePersonHandle)) {
            ArtifactService sourceArtifactService = locateSourceArtifactService(sourcePersonHandle);

            // Keeps the fields the builder still lacks that the source person schema declares; for
            // a handle that carried only an email and a source schema without first name, the list
            // is username then last name.
            List<StandardField> missingSupportedPersonFields = getMissingSupportedPersonFields(sourceArtifactService,
                    builder, ImmutableList.of(StandardFields.PERSON_EMAIL, StandardFields.PERSON_USERNAME,
                            StandardFields.PERSON_FIRST_NAME, StandardFields.PERSON_LAST_NAME));
            // At most one retrievePerson call fills every missing field, and none happens when
            // nothing is missing or the connector cannot retrieve persons.
            if (!missingSupportedPersonFields.isEmpty() && supportsPersonRetrieval(sourceArtifactService)) {
                // for handles that have a repository, retrieve the full person to fill in the missing fields
                Person fullSourcePerson = sourceArtifactService.retrievePerson(sourcePersonHandle);
                for (StandardField missingField : missingSupportedPersonFields) {

                    // The field is resolved against the builder's own schema as a String field
                    // before the retrieved value is copied in.
                    Field<String> builderField = builder.getSchema().getFieldChecked(missingField, String.class);
                    builder.setAttribute(builderField,
                            fullSourcePerson.getAttribute(missingField, String.class));
                }
            }
        }
    }

    /**
     * Any handle that is not a LogicalPersonHandle counts as belonging to a repository.
     */
    private boolean isRepositoryPerson(PersonHandle sourcePersonHandle) {
        return !(sourcePersonHandle instanceof LogicalPersonHandle);
    }

    private List<StandardField> getMissingSupportedPersonFields(ArtifactService sourceArtifactService,
            LogicalPersonHandleBuilder builder, List<StandardField> desired) {

        final Schema personSchema = sourceArtifactService.getPersonSchema();

        return desired.stream()
                .filter(builder::isAttributeEmpty)
                .filter(personSchema::hasField)
                .collect(Collectors.toList());
    }

    /**
     * The repository is taken from the handle itself, not from the context.
     */
    private ArtifactService locateSourceArtifactService(PersonHandle sourcePersonHandle) {
        ArtifactRepositoryHandle sourceRepositoryHandle = sourcePersonHandle.getRepositoryHandle();
        return artifactServiceLocatorProvider.get().getArtifactService(sourceRepositoryHandle);
    }

    /**
     * Empty when the entity's schema lacks the field or the stored value is not a String; a null
     * value also fails the isInstance check and gives empty.
     */
    private Optional<String> getAttribute(Entity personEntity, StandardField standardField) {
        return Optional.ofNullable(personEntity.getSchema().getField(standardField))
                .map(entityField -> personEntity.getAttribute(entityField))
                .filter(String.class::isInstance)
                .map(String.class::cast);
    }

    /**
     * Repository handles go through source retrieval first; logical handles are matched on their
     * own attributes.
     */
    private PersonHandle resolveViaPersonRetrieval(ValueTransformationContext context, PersonHandle personHandle) {
        if (isRepositoryPerson(personHandle)) {
            return resolveRepositoryPerson(context, personHandle);
        }

        return resolveUsingRetrievalService(context, personHandle);
    }

    private PersonHandle resolveRepositoryPerson(ValueTransformationContext context, PersonHandle personHandle) {
        // Repository persons are retrieved from their source repository and then looked up against
        // the target repository, since the handle must be valid there.
        ArtifactService artifactService = locateTargetArtifactService(context);
        // The target service is located before the branch, so a target without a repository handle
        // fails here even on the fallback path.
        ArtifactService sourceArtifactService = locateSourceArtifactService(personHandle);

        // When the source can retrieve persons, the full retrieved person, not the bare handle, is
        // what gets matched, giving the lookup more attributes.
        if (supportsPersonRetrieval(sourceArtifactService)) {
            // get as much data as we can about the source person
            Person retrievedPerson = sourceArtifactService.retrievePerson(personHandle);
            // A target artifact is present on this path, because only targets with one reach
            // resolveViaPersonRetrieval; an empty lookup throws with the fields that were tried.
            return targetArtifact(context)
                    .flatMap(artifact -> retrievePersonHandleByEntityWithPersonData(context, retrievedPerson, artifact))
                    .orElseThrow(() -> targetRepositoryPersonNotFoundException(personHandle, artifactService));
        } else {
            // A source that cannot retrieve persons falls back to matching the handle's own
            // attributes.
            return resolveUsingRetrievalService(context, personHandle);
        }
    }

    /**
     * Requires the context's target to carry a repository handle: Optional.get throws
     * NoSuchElementException otherwise.
     */
    private ArtifactService locateTargetArtifactService(ValueTransformationContext context) {
        ArtifactRepositoryHandle targetRepositoryHandle = context.getTarget()
                .flatMap(EntityContext::getRepositoryHandle)
                .get();
        return artifactServiceLocatorProvider.get().getArtifactService(targetRepositoryHandle);
    }

    /**
     * Read from the connector's capability flags on each call.
     */
    private boolean supportsPersonRetrieval(ArtifactService artifactService) {
        return artifactService.getConnector().getArtifactConnectorCapabilities().supportsPersonRetrieval();
    }

    /**
     * The context's default person handle is passed to the lookup together with the entity and the
     * artifact.
     */
    private Optional<PersonHandle> retrievePersonHandleByEntityWithPersonData(ValueTransformationContext context,
            Entity entityWithPersonData, Artifact artifact) {
        Optional<PersonHandle> handle = personHandleLookupService.lookupPersonHandleByEntityAttributes(
                entityWithPersonData, artifact, context.getDefaultPersonHandle());
        return handle;
    }

    /**
     * Builds the message Could not find any person matching "<handle>". Attempted to search by
     * <tried fields>. and appends Search is not supported for <labels>. only when the service
     * reports fields it cannot search.
     */
    private PersonNotFoundException targetRepositoryPersonNotFoundException(PersonHandle personHandle,
            ArtifactService artifactService) {
        List<String> unretrievableFieldLabels = personHandleLookupService.getUnretrievableFields(artifactService);

        String message = MessageFormat.format(
                "Could not find any person matching \"{0}\". Attempted to search by {1}.", personHandle,
                personHandleLookupService.getTriedSearchFields(artifactService));
        if (!unretrievableFieldLabels.isEmpty()) {
            message += MessageFormat.format(" Search is not supported for {0}.", unretrievableFieldLabels);
        }
        PersonNotFoundException e = new PersonNotFoundException(message);
        return e;
    }

    /**
     * The handle itself is the entity matched, with no retrieval from any source repository.
     */
    private PersonHandle resolveUsingRetrievalService(ValueTransformationContext context, PersonHandle personHandle) {
        // Used for logical handles and for sources that cannot retrieve persons: matches on the
        // handle's own attributes and throws if nothing matches.
        return targetArtifact(context)
                .flatMap(artifact -> retrievePersonHandleByEntityWithPersonData(context, personHandle, artifact))
                .orElseThrow(() -> unableToSearchRepositoryPersonNotFoundException(personHandle, context));
    }

    /**
     * Names the target repository through the label provider; locating it again carries the same
     * repository-handle requirement as the repository path.
     */
    private PersonNotFoundException unableToSearchRepositoryPersonNotFoundException(PersonHandle personHandle,
            ValueTransformationContext context) {
        ArtifactRepository targetRepository = locateTargetArtifactService(context).getRepository();
        PersonNotFoundException e = new PersonNotFoundException(
                MessageFormat.format("Unable to retrieve {0} repository person: {1}",
                        labelProvider.getLabel(targetRepository), personHandle));
        return e;
    }

}
