/*
 * Drives state changes of an artifact along a configured state-transition graph. Three methods
 * produce state values: the target artifact's current value, a value mapped from the source
 * logical artifact, and the source's raw model value. getNextGraphEdgeSupplier walks the shortest
 * path between two state labels edge by edge, and nextTransitionForArtifact turns one edge into a
 * validated, populated transition builder. The state methods share one field lookup: the first
 * configured model field is resolved on the logical artifact, then followed through the field
 * mappings to the artifact's own field. Failures surface as ValidationException.
 */
package com.selvovo.internal.services.mapping.statetransition;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.joining;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphTraverser;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.services.mapping.MappingModelValueTransformationService;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactStateTransitionGraphService {
	/**
	 * Checks graph configuration, states, edges, fields and field mappings, and builds the
	 * validation statuses used for failures.
	 */
	private final StateTransitionGraphValidator graphValidator;
	private final ValueFormatterService valueFormatterService;
	private final MappingModelValueTransformationService modelValueTransformationService;
	private final StateTransitionPopulator stateTransitionPopulator;
	private final ArtifactServiceLocator artifactServiceLocator;

	@Inject
	ArtifactStateTransitionGraphService(
			StateTransitionGraphValidator graphValidator,
			ValueFormatterService valueFormatterService,
			MappingModelValueTransformationService modelValueTransformationService,
			StateTransitionPopulator stateTransitionPopulator,
			ArtifactServiceLocator artifactServiceLocator) {
		this.graphValidator = checkNotNull(graphValidator);
		this.valueFormatterService = checkNotNull(valueFormatterService);
		this.modelValueTransformationService = checkNotNull(modelValueTransformationService);
		this.stateTransitionPopulator = checkNotNull(stateTransitionPopulator);
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
	}

	/**
	 * Returns a one-pass supplier over the edges of the shortest path. It yields null once the
	 * path is exhausted.
	 */
	public Supplier<StateTransitionGraphEdge> getNextGraphEdgeSupplier(
			StateTransitionConfiguration stateTransitionConfiguration,
			ValueWithLabel sourceStateValue,
			ValueWithLabel targetStateValue) {
		checkNotNull(stateTransitionConfiguration);
		checkNotNull(sourceStateValue);
		checkNotNull(targetStateValue);

		return new Supplier<StateTransitionGraphEdge>() {
			// Stays null until the first get(), so configuration, state and no-path errors are
			// thrown from get(), not from getNextGraphEdgeSupplier.
			private @Nullable Iterator<StateTransitionGraphEdge> steps;

			@Override
			public @Nullable StateTransitionGraphEdge get() {
				return getSteps().hasNext() ? getSteps().next() : null;
			}

			// the path is computed lazily on first access
			private Iterator<StateTransitionGraphEdge> getSteps() {
				if (steps == null) {
					steps = computeSteps();
				}
				return checkNotNull(steps);
			}

			private Iterator<StateTransitionGraphEdge> computeSteps() {
				return computeTransitionSteps(stateTransitionConfiguration, sourceStateValue, targetStateValue).iterator();
			}
		};
	}

	/**
	 * Throws if no available transition carries the edge's transition label. Otherwise it copies
	 * the first such transition into a builder, validates it against the edge and lets the
	 * populator fill it.
	 */
	public Optional<TransitionBuilder> nextTransitionForArtifact(
			LogicalArtifact sourceArtifact,
			StateTransitionGraphEdge nextEdge, List<Transition> availableTransitions) {
		checkNotNull(sourceArtifact);
		checkNotNull(nextEdge);
		checkNotNull(availableTransitions);

		// Checked first so that an empty list and a missing label produce distinct messages.
		validateTransition(availableTransitions, nextEdge);

		return findTransitionToPerform(nextEdge, availableTransitions)
				.map(Transition::copy)
				.map(validateAndPopulate(sourceArtifact, nextEdge));
	}

	/**
	 * Reads the target artifact's current state. The model field is followed through the mapping
	 * to the artifact field, whose value must be non-null.
	 */
	public ValueWithLabel getArtifactTransitionState(
			ArtifactStateTransitionContext transitionContext,
			StateTransitionConfiguration transitionConfiguration) {
		checkNotNull(transitionContext);
		checkNotNull(transitionConfiguration);

		Artifact artifact = transitionContext.getTargetArtifact();
		ArtifactAndModelMapping toCollectionEntityMapping = transitionContext.getArtifactAndModelMapping();
		FieldDescriptor<?> transitionField = getTransitionFieldChecked(transitionConfiguration);
		Field<ValueWithLabel> modelField = getArtifactModelTransitionField(transitionField, transitionContext.getSourceArtifact());
		Field<ValueWithLabel> artifactField = getArtifactField(artifact, modelField, toCollectionEntityMapping);
		return getTransitionValueChecked(artifact, artifactField);
	}

	/**
	 * Derives the state the target should reach by transforming the source artifact's model-field
	 * value through the value mapping, rather than reading the target's stored value.
	 */
	public ValueWithLabel computeTargetArtifactTransitionState(
			ArtifactStateTransitionContext transitionContext,
			StateTransitionConfiguration transitionConfiguration) {
		checkNotNull(transitionContext);
		checkNotNull(transitionConfiguration);

		FieldDescriptor<?> transitionField = getTransitionFieldChecked(transitionConfiguration);
		Field<ValueWithLabel> modelField = getArtifactModelTransitionField(transitionField, transitionContext.getSourceArtifact());
		Field<ValueWithLabel> artifactField = getArtifactField(transitionContext.getTargetArtifact(), modelField, transitionContext.getArtifactAndModelMapping());

		// The transformation context is bound to the target artifact's own repository service and
		// its resolved transition field.
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(transitionContext.getTargetArtifact().getRepositoryHandle());
		ValueTransformationContext transformContext = ValueTransformationContext.create(
				artifactService,
				transitionContext.getTargetArtifact(),
				artifactField);
		Optional<ValueWithLabel> collectionValue =
				modelValueTransformationService.transformToCollectionValue(
						transitionContext.getArtifactAndModelMapping(),
						transitionContext.getSourceArtifact(),
						modelField,
						transformContext,
						ValueType.create(ValueWithLabel.class));
		// An empty mapping result cannot name a target state, so it is turned into a validation
		// exception.
		return collectionValue.orElseThrow(() ->
				ValidationStatus.builder()
						.add("The value mapping resulted in an empty value. State transition " +
								"graphs cannot transition to an empty value.")
						.toException());
	}

	/**
	 * Reads the desired state directly from the source logical artifact, without any value
	 * mapping.
	 */
	public ValueWithLabel getLogicalArtifactState(
			ArtifactStateTransitionContext transitionContext,
			StateTransitionConfiguration transitionConfiguration) {
		checkNotNull(transitionContext);
		checkNotNull(transitionConfiguration);

		FieldDescriptor<?> transitionField = getTransitionFieldChecked(transitionConfiguration);
		Field<ValueWithLabel> modelField = getArtifactModelTransitionField(transitionField, transitionContext.getSourceArtifact());
		return transitionContext.getSourceArtifact().getAttributeChecked(modelField);
	}

	/**
	 * Path finding uses labels only. For example, a source value labelled "Open" and a target
	 * labelled "Done" ask the traverser for the shortest edge list from "Open" to "Done".
	 */
	private List<StateTransitionGraphEdge> computeTransitionSteps(
			StateTransitionConfiguration stateTransitionConfiguration,
			ValueWithLabel sourceStateValue,
			ValueWithLabel targetStateValue) {
		// The configuration is validated before the graph is read, and checkNotNull still guards
		// against a null graph.
		graphValidator.validateGraphConfiguration(stateTransitionConfiguration);
		StateTransitionGraph transitionGraph = checkNotNull(stateTransitionConfiguration.getGraph());
		String sourceState = sourceStateValue.getLabel();
		String targetState = targetStateValue.getLabel();
		graphValidator.validateStates(transitionGraph, sourceState, targetState);

		List<StateTransitionGraphEdge> transitionSteps = new StateTransitionGraphTraverser(transitionGraph)
				.from(sourceState)
				.to(targetState)
				.getShortestPath();

		// An empty path means the target is unreachable from the source, and the validator builds
		// the message for that case.
		if (transitionSteps.isEmpty()) {
			ValidationStatus validationStatus =
					graphValidator.noTransitionPathValidationStatus(transitionGraph, sourceState, targetState);
			throw new ValidationException(validationStatus);
		}

		return transitionSteps;
	}

	/**
	 * Fails in two ways: when the list is empty, or when no transition's label equals the edge's
	 * transition label.
	 */
	private void validateTransition(List<Transition> availableTransitions, StateTransitionGraphEdge nextEdge) {
		if (availableTransitions.isEmpty()) {
			throw noTransitionsAvailable(nextEdge);
		}

		if (!findTransitionToPerform(nextEdge, availableTransitions).isPresent()) {
			throw transitionNotFound(nextEdge, availableTransitions);
		}
	}

	/**
	 * Names the missing transition, both states, and every available label so the mismatch is
	 * visible.
	 */
	private ValidationException transitionNotFound(StateTransitionGraphEdge nextEdge, List<Transition> availableTransitions) {
		return ValidationStatus.builder()
				.add("Configured transition \"{0}\" to change state from \"{1}\" to \"{2}\" " +
						"not found. Available transitions are: {3}.",
						nextEdge.getTransitionLabel(),
						nextEdge.getSource(),
						nextEdge.getTarget(),
						transitionsListing(availableTransitions))
				.toException();
	}

	private ValidationException noTransitionsAvailable(StateTransitionGraphEdge nextEdge) {
		return ValidationStatus.builder()
				.add("No transitions found when attempting to perform " +
						"transition \"{0}\" from \"{1}\" to \"{2}\".",
						nextEdge.getTransitionLabel(),
						nextEdge.getSource(),
						nextEdge.getTarget())
				.toException();
	}

	/**
	 * Joins quoted labels with commas. For example, labels Start and Close become "Start",
	 * "Close".
	 */
	private String transitionsListing(List<Transition> transitions) {
		return transitions.stream()
				.map(Transition::getLabel)
				.map(quote())
				.collect(joining(", "));
	}

	private static UnaryOperator<String> quote() {
		return string -> MessageFormat.format("\"{0}\"", string);
	}

	/**
	 * Validates a transition created from the builder against the edge, and the populator fills
	 * that same builder only after validateEdge returns.
	 */
	private UnaryOperator<TransitionBuilder> validateAndPopulate(
			LogicalArtifact artifact, StateTransitionGraphEdge edge) {
		return transitionBuilder -> {
			graphValidator.validateEdge(artifact, transitionBuilder.create(), edge);
			stateTransitionPopulator.populateTransition(transitionBuilder, artifact, edge);
			return transitionBuilder;
		};
	}

	/**
	 * When several transitions share the edge's label, the first one in list order is used.
	 */
	private Optional<Transition> findTransitionToPerform(StateTransitionGraphEdge edge, List<Transition> availableTransitions) {
		return availableTransitions.stream()
				.filter(correspondsTo(edge))
				.findFirst();
	}

	/**
	 * Matching is exact label equality, and Objects.equals also lets a null label match a null
	 * edge label.
	 */
	private Predicate<Transition> correspondsTo(StateTransitionGraphEdge edge) {
		return transition -> Objects.equals(transition.getLabel(), edge.getTransitionLabel());
	}

	/**
	 * Only the first configured model field serves as the transition field, and it is read after
	 * the configuration is validated.
	 */
	FieldDescriptor<?> getTransitionFieldChecked(
			StateTransitionConfiguration stateTransitionConfiguration) {
		graphValidator.validateGraphConfiguration(stateTransitionConfiguration);
		return stateTransitionConfiguration.getModelFields().get(0);
	}

	/**
	 * Picks a field mapping whose sources include the model field and uses that mapping's first
	 * target as the artifact's transition field. If no mapping qualifies, it throws a
	 * ValidationException.
	 */
	Field<ValueWithLabel> getArtifactField(Artifact artifact, Field<?> modelTransitionField, ArtifactAndModelMapping toCollectionEntityMapping) {
		// peek comes after the filter and findAny short-circuits on this sequential stream, so
		// validateFieldMapping runs only on the mapping that is picked.
		FieldDescriptor<?> artifactTransitionField = toCollectionEntityMapping.getArtifactMappings().getFieldMappings().stream()
				.filter(fieldMappingSourcesContain(modelTransitionField))
				.peek(graphValidator::validateFieldMapping)
				.map(fieldMapping -> fieldMapping.getTargets().get(0))
				.findAny()
				.orElseThrow(() -> new ValidationException(graphValidator.noValidFieldMappingsValidationStatus(
						modelTransitionField, toCollectionEntityMapping)));
		// The field is validated in the collection context before being resolved within the
		// artifact, and the cast treats the result as a ValueWithLabel field.
		graphValidator.validateTransitionField(artifactTransitionField, artifact, StateTransitionGraphValidator.ValidationContext.COLLECTION);
		return (Field<ValueWithLabel>) artifactTransitionField.resolveWithin(artifact).get();
	}

	private Predicate<FieldMapping> fieldMappingSourcesContain(Field<?> modelTransitionField) {
		return fieldMapping -> fieldMapping.hasSourceField(modelTransitionField);
	}

	/**
	 * Same check as for the artifact field, but done in the model context against the logical
	 * artifact.
	 */
	Field<ValueWithLabel> getArtifactModelTransitionField(FieldDescriptor<?> transitionField, LogicalArtifact logicalArtifact) {
		graphValidator.validateTransitionField(transitionField, logicalArtifact, StateTransitionGraphValidator.ValidationContext.MODEL);
		return (Field<ValueWithLabel>) transitionField.resolveWithin(logicalArtifact).get();
	}

	/**
	 * A null attribute means the target has no current state. It is reported with the formatted
	 * artifact and the field's log identity.
	 */
	private ValueWithLabel getTransitionValueChecked(Artifact artifact, Field<ValueWithLabel> artifactTransitionField) {
		ValueWithLabel value = artifact.getAttribute(artifactTransitionField);
		if (value != null) {
			return value;
		}

		throw ValidationStatus.builder()
				.add("Artifact \"{0}\" is missing a value for transition field \"{1}\"",
						valueFormatterService.format(artifact), artifactTransitionField.logIdentity())
				.toException();
	}
}
