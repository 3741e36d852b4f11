package com.selvovo.internal.hub.scripting.js.person;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.exceptions.ScriptException;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.PersonReconciliationException;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link PersonHandleProviderService} that provides person handle and logical person handle values
 * for logical artifacts based on the results of executing a user script.
 * 
 */
class ScriptedLogicalPersonHandleProviderService implements PersonHandleProviderService {

    private final PersonTransformationScript script;
    private final ScriptValueTransformationRegistryProvider valueTransformationRegistry;
    private final ArtifactServiceLocator serviceLocator;
    private final Logger logger;
    private final PersonHandleToMapTransformation personHandleToMapTransformation;

    /**
     * Creates a new {@link ScriptedLogicalPersonHandleProviderService}
     * 
     * @param script the script instance to use in this service
     * @param valueTransformationRegistry used for creating person context
     * @param serviceLocator used for retrieving appropriate artifact services
     * @param personHandleToMapTransformation the instance to use for {@link PersonHandle} -> {@link Map} transformation
     */
    ScriptedLogicalPersonHandleProviderService(PersonTransformationScript script,
            ScriptValueTransformationRegistryProvider valueTransformationRegistry,
            ArtifactServiceLocator serviceLocator, PersonHandleToMapTransformation personHandleToMapTransformation) {
        this(script, valueTransformationRegistry, serviceLocator, personHandleToMapTransformation, LoggerFactory
                .getLogger(ScriptedLogicalPersonHandleProviderService.class));
    }

    /**
     * Creates a new {@link ScriptedLogicalPersonHandleProviderService}
     * 
     * @param script the script instance to use in this service
     * @param valueTransformationRegistry used for creating person context
     * @param serviceLocator used for retrieving appropriate artifact services
     * @param personHandleToMapTransformation the instance to use for {@link PersonHandle} -> {@link Map} transformation
     * @param logger to use for logging
     */
    ScriptedLogicalPersonHandleProviderService(PersonTransformationScript script,
            ScriptValueTransformationRegistryProvider valueTransformationRegistry,
            ArtifactServiceLocator serviceLocator, PersonHandleToMapTransformation personHandleToMapTransformation,
            Logger logger) {
        this.script = checkNotNull(script);
        this.valueTransformationRegistry = checkNotNull(valueTransformationRegistry);
        this.serviceLocator = checkNotNull(serviceLocator);
        this.personHandleToMapTransformation = checkNotNull(personHandleToMapTransformation);
        this.logger = checkNotNull(logger);
    }

    @Override
    public Optional<PersonHandle> providePerson(ValueTransformationContext context, Optional<PersonHandle> personHandle) {
        checkNotNull(context, "Must provide a context");
        checkNotNull(personHandle, "Must provide a personHandle");

        try {
            // An empty or missing person becomes empty; a handle the repository cannot find is
            // logged and also becomes empty rather than thrown.
            final Optional<Person> optionalPerson = personHandle.flatMap(handle -> retrievePerson(context, handle));
            // personHandle.get() is safe here because a person exists only when the handle was
            // present.
            final Optional<Map<String, Object>> personContext = optionalPerson.map(person -> createPersonContext(person,
                    serviceLocator.getArtifactService(personHandle.get().getRepositoryHandle())));
            // The unresolved map is filled only when the handle exists but its person could not be
            // retrieved, so the script receives at most one of the two maps.
            final Optional<Map<String, Object>> unresolvedPerson = retrieveUnresolvedPerson(context, personHandle,
                    personContext);

            // The script's user id becomes a logical handle; an empty script result gives an empty
            // handle.
            return script
                    .evaluateMapFromRepository(context, personContext.orElse(null), unresolvedPerson.orElse(null))
                    .map(userId -> LogicalPersonHandleBuilder.newBuilder(userId).create());
        } catch (ScriptException | ConnectorException e) {
            // Script and connector failures are rethrown with the transformation context attached
            // for the caller.
            throw new PersonReconciliationException(e, context);
        }
    }

    private Optional<Person> retrievePerson(ValueTransformationContext context, PersonHandle personHandle) {
        ArtifactService service = serviceLocator.getArtifactService(personHandle.getRepositoryHandle());

        try {
            return Optional.of(service.retrievePerson(personHandle));
        } catch (PersonNotFoundException e) {
            // Not finding the person is expected here, so it is logged only at trace level.
            logger.trace(MessageFormat
                    .format("Failed to find person from handle {0} on artifact {1} when retrieving person for extension {2}",
                            personHandle, context.getSource().map(EntityContext::getEntity), script.getModel()
                                    .getName()));
        }

        return Optional.empty();
    }

    private Map<String, Object> createPersonContext(Person person, OptionsProvider service) {
        // A new transformation is built for each call because the options provider depends on the
        // person's repository service.
        PersonToMapTransformation transformation = new PersonToMapTransformation(service,
                valueTransformationRegistry.getToMapRegistry());
        // An empty ValueTransformationContext is used so the person map does not depend on the
        // current transformation.
        return checkNotNull(transformation.transform(ValueTransformationContext.create(), person));
    }

    private Optional<Map<String, Object>> retrieveUnresolvedPerson(ValueTransformationContext context,
            Optional<PersonHandle> personHandle, Optional<Map<String, Object>> personContext) {
        return personContext.isPresent() ? Optional.empty() : personHandle.map(handle -> personHandleToMapTransformation
                .transform(context, personHandle.get()));
    }
}
