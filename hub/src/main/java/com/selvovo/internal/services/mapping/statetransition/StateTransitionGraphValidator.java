/*
 * Checks state transition configurations, transition fields, states, field mappings and graph
 * edges, and reports problems either as a thrown ValidationException or as a returned
 * ValidationStatus. Most checks throw on the first problem they find. validateEdge instead gathers
 * the errors of three edge checks into one status and then throws once. Messages go through the
 * validationException helper, and quote() wraps each listed label in double quotes. nodesMessage
 * lists one entry per graph edge, so a state shared by several edges appears more than once. The
 * only state is the injected label provider, which names mappings in messages.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.mapping.statetransition.StateTransitionFieldParameter;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdgeParameter;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.services.mapping.ArtifactAndModelMappingLabelProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class StateTransitionGraphValidator {

	/**
	 * Substituted into messages to say whether a field came from the model or from the collection.
	 */
	enum ValidationContext {
		MODEL, COLLECTION;

		@Override
		public String toString() {
			// Lowercases the constant name so that it reads naturally inside a sentence; for
			// example, MODEL prints as "model".
			return super.name().toLowerCase(Locale.getDefault());
		}
	}

	/**
	 * Only fields whose value type is ValueWithLabel qualify as transition fields;
	 * validateTransitionField rejects any other type before it tries to resolve the field.
	 */
	private static final Set<ValueType<?>> VALID_TRANSITION_FIELD_TYPES = ImmutableSet.<ValueType<?>> of(ValueType
			.create(ValueWithLabel.class));

	private final ArtifactAndModelMappingLabelProvider artifactMappingLabelProvider;

	@Inject
	StateTransitionGraphValidator(ArtifactAndModelMappingLabelProvider artifactModelLabelProvider) {
		this.artifactMappingLabelProvider = artifactModelLabelProvider;
	}

	/**
	 * The configuration's own validate() runs first and throws on any error. The type check comes
	 * before the graph check, so a configuration that is not a graph is reported as such even if
	 * it also has no graph.
	 */
	void validateGraphConfiguration(StateTransitionConfiguration stateTransitionConfiguration) {
		ValidationStatus validationStatus = stateTransitionConfiguration.validate();
		if (validationStatus.isError()) {
			throw new ValidationException(validationStatus);
		}

		validateGraphType(stateTransitionConfiguration);
		validateNonNullGraph(stateTransitionConfiguration);
	}

	/**
	 * The type check comes before resolution, so a field of the wrong type is reported by type
	 * even if it also cannot be found in the entity; entityContext fills the model or collection
	 * word in the message.
	 */
	void validateTransitionField(FieldDescriptor<?> transitionField, Entity entity, ValidationContext entityContext) {
		if (!VALID_TRANSITION_FIELD_TYPES.contains(transitionField.getValueType())) {
			throw validationException("Configured {0} field \"{1}\" is not valid for the state transition configuration.",
					entityContext, transitionField.getLabel());
		}

		// An empty Optional from resolveWithin means the entity has no such field.
		Optional<?> resolvedTransitionField = transitionField.resolveWithin(entity);
		if (!resolvedTransitionField.isPresent()) {
			throw validationException("Configured field \"{0}\" not found in the {1}.", transitionField.getLabel(),
					entityContext);
		}
	}

	/**
	 * A source is accepted if some edge starts at it, and a target if some edge ends at it; no
	 * path between them is searched. If both are unknown, one combined status lists every
	 * transition label. If only one is unknown, the message lists the graph's possible sources or
	 * targets. The same-state check runs last: with edges Open→Closed and Closed→Open, source
	 * "Open" and target "Open" pass both existence checks and then fail here.
	 */
	void validateStates(StateTransitionGraph graph, String sourceState, String targetState) {
		boolean sourceIsInvalid = graph.getEdges().stream().map(StateTransitionGraphEdge::getSource)
				.noneMatch(sourceState::equals);

		boolean targetIsInvalid = graph.getEdges().stream().map(StateTransitionGraphEdge::getTarget)
				.noneMatch(targetState::equals);

		if (sourceIsInvalid && targetIsInvalid) {
			throw new ValidationException(noTransitionPathValidationStatus(graph, sourceState, targetState));
		}

		if (sourceIsInvalid) {
			throw validationException(
					"There are no transitions which start from \"{0}\". Provided graph can transition from any of: {1}.",
					sourceState, nodesMessage(graph, StateTransitionGraphEdge::getSource));
		}

		if (targetIsInvalid) {
			throw validationException(
					"There are no transitions which end with \"{0}\". Provided graph can transition to any of: {1}.",
					targetState, nodesMessage(graph, StateTransitionGraphEdge::getTarget));
		}

		if (sourceState.equals(targetState)) {
			throw validationException("Cannot transition from the same state to itself. Already in state \"{0}\".",
					sourceState);
		}
	}

	void validateFieldMapping(FieldMapping fieldMappingForTransitionField) {
		Preconditions.checkNotNull(fieldMappingForTransitionField);

		List<FieldDescriptor<?>> sources = fieldMappingForTransitionField.getSources();
		// Exactly one source is required, so both zero and two or more fail; the message lists
		// every target and every source label found, with empty brackets when there are none.
		if (sources.isEmpty() || sources.size() > 1) {
			String sourceMappings = sources.stream().map(FieldDescriptor::getLabel).collect(Collectors.joining(", "));
			String targetMappings = fieldMappingForTransitionField.getTargets().stream().map(FieldDescriptor::getLabel)
					.collect(Collectors.joining(", "));

			throw validationException(
					"Must have exactly one source field in mapping containing transition field [{0}], found [{1}]",
					targetMappings, sourceMappings);
		}
	}

	/**
	 * Returns the status instead of throwing so that the caller decides what to do with it; the
	 * mapping's label comes from the injected provider.
	 */
	ValidationStatus noValidFieldMappingsValidationStatus(Field<?> modelTransitionField,
			ArtifactAndModelMapping entityMapping) {
		return ValidationStatus
				.builder()
				.add("No field mappings found for transition field \"{0}\" in \"{1}\"",
						modelTransitionField.getLabel(), artifactMappingLabelProvider.getLabel(entityMapping)).create();
	}

	/**
	 * Used by validateStates when neither state appears in the graph; the message lists the
	 * transition label of each edge.
	 */
	ValidationStatus noTransitionPathValidationStatus(StateTransitionGraph transitionGraph, String sourceState,
			String targetState) {
		return ValidationStatus.builder()
				.add("There is no series of transitions which transition from \"{0}\" to \"{1}\". Configured transitions are: {2}.",
						sourceState, targetState,
						nodesMessage(transitionGraph, StateTransitionGraphEdge::getTransitionLabel)).create();
	}

	/**
	 * A fresh status collects the findings of all three checks, so one exception reports every
	 * problem on the edge. Each check appends an error only when its joined list is non-empty.
	 */
	void validateEdge(LogicalArtifact logicalArtifact, Transition transition, StateTransitionGraphEdge edge) {
		ValidationStatus validationStatus = new ValidationStatus();

		validateRequiredFieldsHaveParameters(validationStatus, transition, edge);
		validateModelFieldsStillExist(validationStatus, logicalArtifact, edge);
		validateTransitionFieldsExist(validationStatus, transition, edge);

		if (validationStatus.isError()) {
			throw new ValidationException(validationStatus);
		}
	}

	private ValidationException validationException(String message, Object... arguments) {
		return ValidationStatus.builder().add(message, arguments).toException();
	}

	/**
	 * Applies describeEdge to each edge, quotes the result and joins with ", ". Duplicates are
	 * kept, and an edgeless graph yields an empty string.
	 */
	private String nodesMessage(StateTransitionGraph graph, Function<StateTransitionGraphEdge, String> describeEdge) {
		return graph.getEdges().stream().map(describeEdge.andThen(quote())).collect(Collectors.joining(", "));
	}

	private void validateGraphType(StateTransitionConfiguration stateTransitionConfiguration) {
		if (!StateTransitionConfigurationType.GRAPH.equals(stateTransitionConfiguration.getType())) {
			throw validationException("Transition configuration \"{0}\" is not a graph configuration.",
					stateTransitionConfiguration.getName());
		}
	}

	private void validateNonNullGraph(StateTransitionConfiguration stateTransitionConfiguration) {
		if (stateTransitionConfiguration.getGraph() == null) {
			throw validationException("No graph configured for \"{0}\".", stateTransitionConfiguration.getName());
		}
	}

	private void validateRequiredFieldsHaveParameters(ValidationStatus validationStatus, Transition transition,
			StateTransitionGraphEdge edge) {
		// A field needs a parameter when it is required, writeable and has an empty attribute on
		// the transition. Its label is matched against both field and constant parameter labels.
		// For example, a required, writeable, empty "Resolution" field with no parameter of that
		// label is listed as "Resolution" in quotes.
		String fieldsMissingMappingsLabels = FieldIterable.from(transition).stream()
				.filter(FieldPredicates.required().and(FieldPredicates.writeable()))
				.filter(FieldPredicates.emptyAttributes(transition)).map(Field::getLabel)
				.filter(requiredFieldLabel -> !hasParameterByLabel(edge, requiredFieldLabel)).map(quote())
				.collect(Collectors.joining(", "));

		// An empty joined string means nothing is missing. The error is attached to no particular
		// field, which is why an empty Field array is passed.
		if (!fieldsMissingMappingsLabels.isEmpty()) {
			validationStatus.addError(
					MessageFormat.format("Transition \"{0}\" is missing required parameters: {1}.",
							transition.getLabel(), fieldsMissingMappingsLabels), new Field[0]);
		}
	}

	/**
	 * Matches on exact string equality across field and constant parameters together; calling
	 * equals on fieldLabel keeps a null parameter label from throwing.
	 */
	private boolean hasParameterByLabel(StateTransitionGraphEdge edge, String fieldLabel) {
		return Stream
				.concat(edge.getFieldParameters().stream().map(StateTransitionGraphEdgeParameter::getParameterLabel),
						edge.getConstantParameters().stream().map(StateTransitionGraphEdgeParameter::getParameterLabel))
				.anyMatch(label -> fieldLabel.equals(label));
	}

	private void validateModelFieldsStillExist(ValidationStatus validationStatus, LogicalArtifact logicalArtifact,
			StateTransitionGraphEdge edge) {
		// Each field parameter's model field is resolved within the logical artifact. Those that
		// no longer resolve are listed next to every field label currently in the artifact's
		// schema.
		String parametersMissingModelFields = edge.getFieldParameters().stream()
				.map(StateTransitionFieldParameter::getModelField)
				.filter(modelField -> !modelField.resolveWithin(logicalArtifact).isPresent())
				.map(FieldDescriptor::getLabel).map(quote()).collect(Collectors.joining(", "));

		if (!parametersMissingModelFields.isEmpty()) {
			validationStatus.addError(
					MessageFormat.format(
							"State transition parameters {0} are no longer in the model. Valid parameters are: {1}.",
							parametersMissingModelFields, fieldList(logicalArtifact)), new Field[0]);
		}
	}

	private void validateTransitionFieldsExist(ValidationStatus validationStatus, Transition transition,
			StateTransitionGraphEdge edge) {
		// Only field parameters are checked here, not constant parameters. Each parameter label
		// must equal the label of some field on the transition.
		String parametersNotInTransition = edge.getFieldParameters().stream()
				.map(StateTransitionGraphEdgeParameter::getParameterLabel)
				.filter(hasNoCorrespondingFieldLabel(transition)).map(quote()).collect(Collectors.joining(", "));

		if (!parametersNotInTransition.isEmpty()) {
			validationStatus.addError(MessageFormat.format(
					"State transition parameters {0} could not be found in transition \"{1}\". Valid parameters are: {2}.",
					parametersNotInTransition, transition.getLabel(), fieldList(transition)), new Field[0]);
		}
	}

	/**
	 * True when no field of the transition carries the given label.
	 */
	private Predicate<String> hasNoCorrespondingFieldLabel(Transition transition) {
		return fieldLabel -> FieldIterable.from(transition).filter(FieldPredicates.label(fieldLabel)).fields()
				.isEmpty();
	}

	private String fieldList(Entity entity) {
		return entity.getSchema().getFields().stream().map(Field::getLabel).map(quote())
				.collect(Collectors.joining(", "));
	}

	/**
	 * Formats through MessageFormat, so each argument is wrapped in double quotes.
	 */
	private static UnaryOperator<String> quote() {
		return string -> MessageFormat.format("\"{0}\"", string);
	}
}
