/*
 * Lets a state-transition script pick which of an artifact's available transitions to take next
 * and fill in its attribute values. Each Transition is first converted with the to-map registry
 * into a map of the form {id, label, attributes}. That list goes to a newly created script
 * together with a context built by ScriptContextFactory. The map the script returns is matched
 * back to an available transition by its "id". Its "attributes" are then copied, through the
 * to-entity registry, onto a TransitionBuilder that starts from that transition. A null script
 * result gives an empty Optional, and an unknown id throws StateTransitionNotAvailableException.
 */
package com.selvovo.internal.hub.scripting.js.transition;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.PersonHandleProviderServiceLocator;
import com.selvovo.hub.mapping.exceptions.StateTransitionNotAvailableException;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptedArtifactStateTransitionService;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ScriptContextFactory;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultScriptedArtifactStateTransitionService implements ScriptedArtifactStateTransitionService {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final ScriptValueTransformationRegistryProvider transformationRegistryProvider;
	private final ArtifactStateTransitionScriptFactory scriptFactory;
	private final ScriptContextFactory scriptContextFactory;
	private final HubContextService contextService;
	private final PersonHandleProviderServiceLocator personHandleProviderServiceLocator;

	@Inject
	DefaultScriptedArtifactStateTransitionService(ArtifactServiceLocator artifactServiceLocator,
			ScriptValueTransformationRegistryProvider transformationRegistryProvider,
			ArtifactStateTransitionScriptFactory scriptFactory, ScriptContextFactory scriptContextFactory,
			HubContextService contextService, PersonHandleProviderServiceLocator personHandleProviderServiceLocator) {
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.transformationRegistryProvider = checkNotNull(transformationRegistryProvider);
		this.scriptFactory = checkNotNull(scriptFactory);
		this.scriptContextFactory = checkNotNull(scriptContextFactory);
		this.contextService = checkNotNull(contextService);
		this.personHandleProviderServiceLocator = checkNotNull(personHandleProviderServiceLocator);
	}

	@Override
	public Optional<TransitionBuilder> createNextTransition(ScriptModel scriptModel,
			ArtifactStateTransitionContext transitionContext, List<Transition> availableTransitions) {
		// These checks fail with NullPointerException or IllegalArgumentException before any
		// script is created.
		checkNotNull(scriptModel, "Must provide scriptModel");
		checkNotNull(transitionContext, "Must provide transitionContext");
		checkNotNull(availableTransitions, "Must provide availableTransitions");
		checkArgument(scriptModel.getType() == ScriptType.ARTIFACT_STATE_TRANSITION);

		List<Map<String, Object>> scriptAvailableTransitions = createScriptTransitionsParameter(transitionContext,
				availableTransitions);
		Map<String, Object> scriptContext = scriptContextFactory.create(transitionContext);
		// Optional.map gives an empty result both when the script returned nothing and when
		// copyAttributesToTransition returns null.
		return invokeScript(scriptModel, scriptContext, scriptAvailableTransitions).map(userSelectedTransition -> {
			// Throws if the id chosen by the script is not among the available transitions, so the
			// script can only pick from the list it was given.
			Transition transition = getTransitionChecked(scriptModel, availableTransitions, userSelectedTransition);
			return copyAttributesToTransition(transitionContext, transition, userSelectedTransition);
		});
	}

	private List<Map<String, Object>> createScriptTransitionsParameter(ArtifactStateTransitionContext context,
			List<Transition> availableTransitions) {
		ValueTransformationRegistry transformationRegistry = transformationRegistryProvider.getToMapRegistry();
		// The artifact service of the target repository serves as the options provider for the
		// conversion.
		TransitionToMapTransformation transformation = new TransitionToMapTransformation(artifactService(context),
				transformationRegistry);
		return availableTransitions.stream()
				.map(t -> transformation.transform(ValueTransformationContext.create(), t))
				.collect(Collectors.toList());
	}

	private Optional<Map<String, Object>> invokeScript(ScriptModel scriptModel, Map<String, Object> context,
			List<Map<String, Object>> scriptAvailableTransitions) {
		// A new script is created on each call, and resolve runs with an empty binding context
		// before evaluate.
		ArtifactStateTransitionScript script = scriptFactory.create(scriptModel);
		script.resolve(new ScriptBindingContext());
		return script.evaluate(context, scriptAvailableTransitions);
	}

	private Transition getTransitionChecked(ScriptModel scriptModel, List<Transition> availableTransitions,
			Map<String, Object> transitionAsMap) {
		// When ids repeat, the first matching transition wins. The exception supplier runs only
		// when nothing matches, so contextService.create is called only on failure.
		return availableTransitions.stream().filter(matches(transitionAsMap)).findFirst()
				.orElseThrow(() -> newTransitionNotAvailableException(transitionAsMap, availableTransitions, createParticipantContext(scriptModel)));
	}

	private Predicate<? super Transition> matches(Map<String, Object> transitionAsMap) {
		return transition -> {
			Field<?> transitionIdField = transition.getSchema().getFieldChecked(StandardFields.TRANSITION_ID);
			// The attribute value is the receiver of equals, so a map with no "id" key simply
			// gives false and does not throw.
			return transition.getAttributeChecked(transitionIdField).equals(transitionAsMap.get("id"));
		};
	}

	private StateTransitionNotAvailableException newTransitionNotAvailableException(
			Map<String, Object> transitionAsMap, List<Transition> availableTransitions, HubContext participantContext) {
		// The returned map must carry a non-null "label"; if it does not, toString throws
		// NullPointerException instead of this exception.
		return new StateTransitionNotAvailableException(transitionAsMap.get("label").toString(),
				availableTransitions, participantContext);
	}

	private HubContext createParticipantContext(ScriptModel scriptModel) {
		// The participant context for the error is derived from the script model alone.
		return contextService.create(scriptModel);
	}

	@Nullable
	private TransitionBuilder copyAttributesToTransition(ArtifactStateTransitionContext context,
			Transition transition, Map<String, Object> transitionAsMap) {
		ArtifactService artifactService = artifactService(context);
		MapToTransitionBuilderTransformation transformation = new MapToTransitionBuilderTransformation(artifactService,
				transformationRegistryProvider.getToEntityRegistry(), transition);
		// The same artifact service both backs the options of the entity context and is passed to
		// the transformation.
		ValueTransformationContext transformationContext = createTransformationContext(context, artifactService);
		return transformation.transform(transformationContext, transitionAsMap);
	}

	private ArtifactService artifactService(ArtifactStateTransitionContext context) {
		// The service is looked up by the repository handle of the target artifact, so both
		// conversion directions use that repository.
		return artifactServiceLocator.getArtifactService(context.getTargetArtifact().getRepositoryHandle());
	}

	private ValueTransformationContext createTransformationContext(
			ArtifactStateTransitionContext transitionContext, ArtifactService artifactService) {
		// The context spans every field in the target artifact's schema, through fieldsOf.
		EntityContext artifactContext = createContext(transitionContext.getTargetArtifact(), artifactService);
		ArtifactAndModelMapping mapping = transitionContext.getArtifactAndModelMapping();
		Optional<PersonHandleProviderService> personHandleProviderService = personHandleProviderServiceLocator
				.getPersonHandleProviderService(mapping, artifactContext, artifactContext);
		return ValueTransformationContext.create(personHandleProviderService,
				Optional.ofNullable(mapping.getDefaultPersonHandle()), Optional.of(artifactContext),
				Optional.of(artifactContext));
	}

	private EntityContext createContext(Entity entity, OptionsProvider optionsProvider) {
		return EntityContexts.create(entity, fieldsOf(entity), optionsProvider);
	}

	private List<Field<?>> fieldsOf(Entity entity) {
		return entity.getSchema().getFields();
	}

}
