/*
 * Chooses how an artifact is moved through its workflow states and hands that choice to a
 * StateTransitionPerformer bound to the artifact's repository service. A SCRIPT configuration with
 * a script id yields a strategy that asks the scripted service for each next transition. A GRAPH
 * configuration computes a target state through the graph service and builds a strategy with the
 * factory. Any other configuration yields the no-transition strategy. If the graph computation
 * fails because an option is not found, the target state falls back to the logical artifact state,
 * but only when the field's value mapping copies unmapped values by label or defines a default for
 * them.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.mapping.statetransition.TransitionResult;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.js.ScriptedArtifactStateTransitionService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.internal.services.mapping.statetransition.ArtifactStateTransitionGraphService;
import com.selvovo.internal.services.mapping.statetransition.StateTransitionPerformer;
import com.selvovo.internal.services.mapping.statetransition.StateTransitionStrategy;
import com.selvovo.internal.services.mapping.statetransition.TransitionViaGraphStrategyFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ArtifactStateTransitionService}.
 */
@Component
class DefaultArtifactStateTransitionService implements ArtifactStateTransitionService {

    /**
     * Every collaborator is required; the full constructor rejects null for each one with
     * checkNotNull.
     */
    private final ScriptModelService scriptService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final HubContextService contextService;
    private final ScriptedArtifactStateTransitionService scriptedStateTransitionService;
    private final ArtifactStateTransitionGraphService stateTransitionGraphService;
    private final TransitionViaGraphStrategyFactory graphStrategyFactory;
    /**
     * Set by the injecting constructor to this class's logger, or passed in directly through the
     * package-private constructor.
     */
    private final Logger logger;

    /**
     * Injection entry point; it delegates to the full constructor with a logger named after this
     * class.
     */
    @Inject
    DefaultArtifactStateTransitionService(ScriptModelService scriptService,
            ArtifactServiceLocator artifactServiceLocator, HubContextService contextService,
            ScriptedArtifactStateTransitionService scriptedStateTransitionService,
            ArtifactStateTransitionGraphService stateTransitionGraphService,
            TransitionViaGraphStrategyFactory graphStrategyFactory) {
        this(scriptService, artifactServiceLocator, contextService, scriptedStateTransitionService,
                stateTransitionGraphService, graphStrategyFactory,
                LoggerFactory.getLogger(DefaultArtifactStateTransitionService.class));
    }

    /**
     * Each argument is null-checked here, so a missing dependency fails at construction with a
     * NullPointerException rather than at first use.
     */
    DefaultArtifactStateTransitionService(ScriptModelService scriptService,
            ArtifactServiceLocator artifactServiceLocator, HubContextService contextService,
            ScriptedArtifactStateTransitionService scriptedStateTransitionService,
            ArtifactStateTransitionGraphService stateTransitionGraphService,
            TransitionViaGraphStrategyFactory graphStrategyFactory, Logger logger) {
        this.scriptService = checkNotNull(scriptService);
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
        this.contextService = checkNotNull(contextService);
        this.scriptedStateTransitionService = checkNotNull(scriptedStateTransitionService);
        this.stateTransitionGraphService = checkNotNull(stateTransitionGraphService);
        this.graphStrategyFactory = checkNotNull(graphStrategyFactory);
        this.logger = checkNotNull(logger);
    }

    /**
     * Looks up the artifact service through the target artifact's repository handle, picks a
     * strategy, and returns whatever the performer reports. A null configuration or context throws
     * a NullPointerException carrying the given message.
     */
    @Override
    public TransitionResult applyStateTransitions(StateTransitionConfiguration stateTransitionConfiguration,
            ArtifactStateTransitionContext context) {
        checkNotNull(stateTransitionConfiguration, "Must provide a stateTransitionConfiguration");
        checkNotNull(context, "Must provide a context");
        Artifact artifact = context.getTargetArtifact();
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifact.getRepositoryHandle());
        // Choosing the strategy can already throw, for example while loading a script or computing
        // a graph target, before any transition is attempted.
        StateTransitionStrategy transitionStrategy = getTransitionStrategy(stateTransitionConfiguration, context);
        return new StateTransitionPerformer(artifactService, artifact, transitionStrategy).performTransitions();
    }

    /**
     * SCRIPT with a null script id falls through to the no-transition strategy, as does any type
     * that is neither SCRIPT nor GRAPH, including a null type, since an enum constant's
     * equals(null) is false.
     */
    private StateTransitionStrategy getTransitionStrategy(StateTransitionConfiguration stateTransitionConfiguration,
            ArtifactStateTransitionContext context) {
        if (StateTransitionConfigurationType.SCRIPT.equals(stateTransitionConfiguration.getType())) {
            String stateTransitionScriptId = stateTransitionConfiguration.getStateTransitionScriptId();
            if (stateTransitionScriptId != null) {
                // The script model is loaded once per call and captured by the strategy, so every
                // step of one performTransitions run uses the same model.
                ScriptModel scriptModel = scriptService
                        .retrieve(checkNotNull(stateTransitionScriptId));
                return scriptTransitionStrategy(scriptModel, context);
            }
        } else if (StateTransitionConfigurationType.GRAPH.equals(stateTransitionConfiguration.getType())) {
            return graphTransitionStrategy(stateTransitionConfiguration, context);
        }
        logger.trace("No strategy available to perform state transitions for: {}", stateTransitionConfiguration);
        return StateTransitionStrategy.noTransitionStrategy();
    }

    private StateTransitionStrategy scriptTransitionStrategy(final ScriptModel scriptModel,
            final ArtifactStateTransitionContext context) {
        return new StateTransitionStrategy() {
            @Override
            public Optional<TransitionBuilder> determineNextTransition(Artifact artifact,
                    TransitionsProvider availableTransitions) {
                // An empty list ends the run without invoking the script at all.
                List<Transition> transitions = availableTransitions.list();
                if (transitions.isEmpty()) {
                    return Optional.empty();
                }
                // The context is rebound to the artifact passed into this call, so the script sees
                // that artifact rather than the one originally stored in the context.
                return scriptedStateTransitionService.createNextTransition(scriptModel,
                        context.withTargetArtifact(artifact), transitions);
            }

            @Override
            public String sourceDescription() {
                // For a script named Sync this gives the text Extension "Sync".
                return MessageFormat.format("Extension \"{0}\"", scriptModel.getName());
            }

            @Override
            public String describeTransition(Transition transition) {
                // A transition is described by its label alone.
                return transition.getLabel();
            }

            @Override
            public HubContext participantContext() {
                // The participant context is derived from the script model, not from the
                // configuration.
                return contextService.create(scriptModel);
            }
        };
    }

    /**
     * Package-private. A ValidationException whose cause is an OptionNotFoundException is
     * recovered through the logical artifact state, and every other ValidationException propagates
     * unchanged. A context created from the configuration becomes the participant context handed
     * to the factory.
     */
    StateTransitionStrategy graphTransitionStrategy(StateTransitionConfiguration stateTransitionConfiguration,
            ArtifactStateTransitionContext transitionContext) {
        ValueWithLabel targetState;
        try {
            targetState = stateTransitionGraphService.computeTargetArtifactTransitionState(transitionContext,
                    stateTransitionConfiguration);
        } catch (ValidationException e) {
            // an unmapped option may still be usable when copied by label or defaulted
            if (!(e.getCause() instanceof OptionNotFoundException)) {
                throw e;
            }
            // This fallback can itself throw a ValidationException, or an IllegalStateException
            // when the configuration has no model fields.
            targetState = getLogicalArtifactStateChecked(stateTransitionConfiguration, transitionContext);
        }

        return graphStrategyFactory.create(transitionContext, contextService.create(stateTransitionConfiguration),
                stateTransitionConfiguration, targetState);
    }

    /**
     * Only the first model field of the configuration is considered. The method throws a
     * validation exception naming that field's label unless its value mapping copies unmapped
     * values by label or has a default for them.
     */
    private ValueWithLabel getLogicalArtifactStateChecked(StateTransitionConfiguration stateTransitionConfiguration,
            ArtifactStateTransitionContext transitionContext) {
        FieldDescriptor<?> transitionField = stateTransitionConfiguration.getModelFields().stream().findFirst()
                .orElseThrow(() -> new IllegalStateException("No fields in transition model"));
        String failedMappingMessage = MessageFormat.format(
                "Value mapping for field \"{0}\" used in transition configuration failed", transitionField.getLabel());
        // Present only when the matching mapping's configuration is a
        // ValueWithLabelMappingConfiguration with a non-null default.
        Optional<String> defaultForUnmappedValues = getDefaultForUnmappedValues(
                transitionContext.getArtifactAndModelMapping(), transitionField);

        if (!mappingHasCopyUnmappedByLabel(transitionContext.getArtifactAndModelMapping(), transitionField)
                && !defaultForUnmappedValues.isPresent()) {
            throw ValidationStatus.builder().add(failedMappingMessage).toException();
        }
        logger.debug("{}. Copying model value by label.", failedMappingMessage);
        // The state comes from the graph service's logical state, not from the failed target
        // computation.
        return stateTransitionGraphService.getLogicalArtifactState(transitionContext, stateTransitionConfiguration);
    }

    /**
     * True only when some field mapping uses the descriptor as a source and its transformation's
     * configuration has copy-unmapped-by-label enabled.
     */
    private boolean mappingHasCopyUnmappedByLabel(ArtifactAndModelMapping entityMapping,
            FieldDescriptor<?> descriptor) {

        return getMatchingValueTransformation(entityMapping, descriptor)
                .map(valueTransformation -> valueTransformation.copy().getConfiguration())
                .filter(transformConfiguration -> isCopyingUnmappedValuesByLabel(transformConfiguration)).isPresent();
    }

    private Optional<String> getDefaultForUnmappedValues(ArtifactAndModelMapping entityMapping,
            FieldDescriptor<?> descriptor) {
        // Optional.map turns the null from toUnmappedValueDefault into an empty Optional, so other
        // configuration types and missing defaults both give empty.
        return getMatchingValueTransformation(entityMapping, descriptor)
                .map(valueTransformation -> valueTransformation.copy().getConfiguration())
                .map(transformConfiguration -> toUnmappedValueDefault(transformConfiguration));
    }

    /**
     * Takes the first field mapping whose sources contain the descriptor, matched with contains,
     * so the order of getFieldMappings decides which mapping wins when several match.
     */
    private Optional<ValueTransformation<?, ?>> getMatchingValueTransformation(ArtifactAndModelMapping entityMapping,
            FieldDescriptor<?> descriptor) {
        return entityMapping.getArtifactMappings().getFieldMappings().stream()
                .filter(mapping -> mapping.getSources().contains(descriptor))
                .findFirst()
                .map(Mapping::getValueTransformation);
    }

    /**
     * instanceof is false for null, so a null configuration counts as not copying by label.
     */
    private boolean isCopyingUnmappedValuesByLabel(Object transformConfiguration) {
        return transformConfiguration instanceof ValueWithLabelMappingConfiguration
                && ((ValueWithLabelMappingConfiguration) transformConfiguration).isCopyUnmappedByLabel();
    }

    /**
     * Returns null for configuration types other than ValueWithLabelMappingConfiguration; the
     * caller's Optional.map turns that null into empty.
     */
    private @Nullable String toUnmappedValueDefault(Object transformConfiguration) {
        if (!(transformConfiguration instanceof ValueWithLabelMappingConfiguration)) {
            return null;
        }
        return ((ValueWithLabelMappingConfiguration) transformConfiguration).getDefaultForUnmappedValues();
    }
}
