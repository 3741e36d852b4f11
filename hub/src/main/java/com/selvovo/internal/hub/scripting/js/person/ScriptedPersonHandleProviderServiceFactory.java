/*
 * Chooses and builds the person handle provider service for a target. A concrete target artifact
 * gets the repository variant, a logical artifact gets the logical variant, and a target with
 * neither gets nothing. The PersonHandle-to-map transformation is created once in the constructor
 * and shared by every service this factory makes, while the registry provider, artifact service
 * locator and lookup service are passed through.
 */
package com.selvovo.internal.hub.scripting.js.person;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.person.PersonHandleLookupService;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptedPersonHandleProviderServiceFactory {

    private final ScriptValueTransformationRegistryProvider valueTransformationRegistry;
    private final ArtifactServiceLocator serviceLocator;
    private final PersonHandleLookupService personHandleLookupService;
    private final PersonHandleToMapTransformation personHandleToMapTransformation;

    @Inject
    ScriptedPersonHandleProviderServiceFactory(ScriptValueTransformationRegistryProvider valueTransformationRegistry,
            ArtifactModelService modelService, ArtifactServiceLocator serviceLocator,
            PersonHandleLookupService personHandleLookupService) {
        this.valueTransformationRegistry = checkNotNull(valueTransformationRegistry);
        // The model service is only null-checked here. It is used as the options provider of the
        // shared handle-to-map transformation and is not stored.
        checkNotNull(modelService);
        this.serviceLocator = checkNotNull(serviceLocator);
        this.personHandleLookupService = checkNotNull(personHandleLookupService);
        // One instance serves the factory's whole lifetime, built from the registry provider's
        // to-map registry at construction time.
        this.personHandleToMapTransformation = new PersonHandleToMapTransformation(modelService,
                valueTransformationRegistry.getToMapRegistry());
    }

    public Optional<PersonHandleProviderService> create(EntityContext targetContext, PersonTransformationScript script) {
        checkNotNull(targetContext);
        checkNotNull(script);
        Optional<PersonHandleProviderService> personHandleProviderService = Optional.empty();
        // The concrete artifact is checked first, so a target context offering both an artifact
        // and a logical artifact gets the repository variant.
        if (targetContext.getArtifact().isPresent()) {
            personHandleProviderService = Optional.of(createRepositoryPersonHandleProviderService(script, targetContext
                    .getArtifact().get()));
        } else if (targetContext.getLogicalArtifact().isPresent()) {
            personHandleProviderService = Optional.of(createLogicalPersonHandleProviderService(script));
        }
        return personHandleProviderService;
    }

    PersonHandleProviderService createRepositoryPersonHandleProviderService(PersonTransformationScript script,
            Artifact targetArtifact) {
        // The repository variant resolves the script's user id against this target artifact
        // through the lookup service.
        return new ScriptedRepositoryPersonHandleProviderService(script, targetArtifact, personHandleToMapTransformation,
                personHandleLookupService);
    }

    PersonHandleProviderService createLogicalPersonHandleProviderService(PersonTransformationScript script) {
        // The logical variant needs the locator and the registry to fetch full Person records from
        // the handle's repository and map them for the script.
        return new ScriptedLogicalPersonHandleProviderService(script, valueTransformationRegistry, serviceLocator,
                personHandleToMapTransformation);
    }

}
