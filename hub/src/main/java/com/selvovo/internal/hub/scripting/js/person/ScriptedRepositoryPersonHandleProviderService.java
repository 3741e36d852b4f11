/*
 * Maps an incoming person handle to a handle in the target repository by running the script's
 * map-to-repository function. The handle, if present, becomes a map, and the script returns a user
 * id or nothing. That id is then looked up on the target artifact, and the context's default
 * handle is passed along with it. Script and connector failures are rethrown wrapped in a
 * PersonReconciliationException that carries the context.
 */
package com.selvovo.internal.hub.scripting.js.person;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.scripting.exceptions.ScriptException;
import com.selvovo.hub.scripting.exceptions.ScriptExecutionException;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.PersonReconciliationException;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.person.PersonHandleLookupService;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

/**
 * An implementation of {@link PersonHandleProviderService} that provides person handle values for repository artifacts
 * based on the results of executing a user script.
 * 
 */
class ScriptedRepositoryPersonHandleProviderService implements PersonHandleProviderService {

    private final PersonTransformationScript script;
    private final Artifact targetArtifact;
    private final PersonHandleLookupService personHandleLookupService;
    private final PersonHandleToMapTransformation personHandleToMapTransformation;

    /**
     * Creates a new {@link ScriptedRepositoryPersonHandleProviderService}
     * 
     * @param script the script instance to use in this service
     * @param targetArtifact the target artifact used to lookup the user ID
     * @param personHandleToMapTransformation the instance to use for {@link PersonHandle} -> {@link Map} transformation
     * @param retrievalService the primary mechanism used to retrieve relevant user information
     */
    ScriptedRepositoryPersonHandleProviderService(PersonTransformationScript script, Artifact targetArtifact,
            PersonHandleToMapTransformation personHandleToMapTransformation, PersonHandleLookupService retrievalService) {
        this.script = checkNotNull(script);
        this.targetArtifact = checkNotNull(targetArtifact);
        this.personHandleLookupService = checkNotNull(retrievalService);
        this.personHandleToMapTransformation = checkNotNull(personHandleToMapTransformation);
    }

    @Override
    public Optional<PersonHandle> providePerson(ValueTransformationContext context, Optional<PersonHandle> personHandle) {
        checkNotNull(context, "Must provide a context");
        checkNotNull(personHandle, "Must provide a personHandle");

        // An empty handle gives an empty context, which reaches the script as null.
        final Optional<Map<String, Object>> personContext = personHandle
                .map(handle -> createPersonContext(personHandle.get()));

        // createPersonContext runs before this try, so an exception while converting the handle is
        // not wrapped in PersonReconciliationException.
        try {
            return evaluateMapToRepository(context, personContext);
        } catch (ScriptException | ConnectorException e) {
            throw new PersonReconciliationException(e, context);
        }
    }

    private Optional<PersonHandle> evaluateMapToRepository(ValueTransformationContext context,
            Optional<Map<String, Object>> personContext) {
        Optional<String> mapToRepository;
        try {
            mapToRepository = script.evaluateMapToRepository(context, personContext.orElse(null));
        } catch (ScriptExecutionException e) {
            // Only a script failure caused by PersonNotFoundException is recovered, and only when
            // the context has a default handle. For example, a script that asks the person service
            // for an unknown user, with a default set, yields that default instead of failing.
            // Every other case is rethrown unchanged.
            if (e.getCause() instanceof PersonNotFoundException && context.getDefaultPersonHandle().isPresent()) {
                return context.getDefaultPersonHandle();
            }

            throw e;
        }

        // An empty script result means no person, so the lookup is skipped and the result is
        // empty. A whole-number result such as 42.0 arrives as the id "42".
        return mapToRepository.map(id -> retrievePersonHandle(id, context));
    }

    private PersonHandle retrievePersonHandle(String userId, ValueTransformationContext context) {
        Optional<PersonHandle> personHandle = personHandleLookupService.lookupPersonHandleById(userId, targetArtifact,
                context.getDefaultPersonHandle());

        // An id the lookup cannot resolve throws PersonNotFoundException naming the id and the
        // script. It is raised after the script has run, so the default-handle recovery above does
        // not apply to it.
        return personHandle.orElseThrow(() -> new PersonNotFoundException(MessageFormat.format(
                "Unable to find person with id: {0}, provided from extension: {1}", userId, script.getModel()
                        .getName())));
    }

    private Map<String, Object> createPersonContext(PersonHandle personHandle) {
        // Conversion uses a fresh empty transformation context rather than the caller's, and a
        // null result fails with NullPointerException.
        return checkNotNull(personHandleToMapTransformation.transform(ValueTransformationContext.create(),
                personHandle));
    }
}
