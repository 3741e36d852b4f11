package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link StateTransitionGraphEdge}.
 * <p>
 * The {@link StateTransitionGraphEdge} built by this builder are immutable and cannot be changed once built. Use a
 * separate {@link StateTransitionGraphEdgeBuilder} to construct a new instance with different values. To obtain a
 * builder that corresponds to an existing {@link StateTransitionGraphEdge} use
 * {@link StateTransitionGraphEdge#copy()}. For documentation on the semantics of the fields configured with this
 * builder, see the {@link StateTransitionGraphEdge}.
 */
public class StateTransitionGraphEdgeBuilder {
	@Nullable
	private String source;

	@Nullable
	private String target;

	@Nullable
	private String transitionLabel;

	/**
	 * Defaults to empty so validate() and create() never meet a null list.
	 */
	private List<StateTransitionFieldParameter> fieldParameters = ImmutableList.of();

	private List<StateTransitionConstantParameter> constantParameters = ImmutableList.of();

	/**
	 * Create a default, empty builder, with no values set.
	 */
	StateTransitionGraphEdgeBuilder() {
	}

	/**
	 * Create a new builder with values taken from an existing transition.
	 * @param stateTransition to take the values from
	 */
	StateTransitionGraphEdgeBuilder(StateTransitionGraphEdge stateTransition) {
		source = stateTransition.getSource();
		target = stateTransition.getTarget();
		transitionLabel = stateTransition.getTransitionLabel();
		// Copies keep this builder from sharing a mutable list with the edge it was made from.
		fieldParameters = ImmutableList.copyOf(stateTransition.getFieldParameters());
		constantParameters = ImmutableList.copyOf(stateTransition.getConstantParameters());
	}

	/**
	 * Get the name of the source state of the transition. May be null.
	 */
	@Nullable
	public String getSource() {
		return source;
	}

	/**
	 * Set the name of the state to transition from.
	 * @param source the name of a state. May be null.
	 */
	public StateTransitionGraphEdgeBuilder source(String source) {
		this.source = source;
		return this;
	}

	/**
	 * Get the name of the target state of the transition. May be null.
	 */
	@Nullable
	public String getTarget() {
		return target;
	}

	/**
	 * Set the name of the state to transition to.
	 * @param target the name of a state. May be null.
	 */
	public StateTransitionGraphEdgeBuilder target(String target) {
		this.target = target;
		return this;
	}

	/**
	 * Get the label of the transition. May be null.
	 */
	@Nullable
	public String getTransitionLabel() {
		return transitionLabel;
	}

	/**
	 * Set the label of the transition.
	 * @param label for the transition
	 */
	public StateTransitionGraphEdgeBuilder transitionLabel(String label) {
		this.transitionLabel = label;
		return this;
	}

	/**
	 * Get the list of field parameters. Defaults to an empty list.
	 */
	public List<StateTransitionFieldParameter> getFieldParameters() {
		return fieldParameters;
	}

	/**
	 * Set the field parameters.
	 * @param parameters the field parameters. Should not be null.
	 */
	public StateTransitionGraphEdgeBuilder fieldParameters(List<StateTransitionFieldParameter> parameters) {
		// Copying means later changes to the caller's list do not affect the built edge.
		this.fieldParameters = ImmutableList
				.copyOf(Preconditions.checkNotNull(parameters, "Must provide fieldParameters"));
		return this;
	}

	/**
	 * Get the list of constant parameters. Defaults to an empty list.
	 */
	public List<StateTransitionConstantParameter> getConstantParameters() {
		return constantParameters;
	}

	/**
	 * Set the constant parameters.
	 * @param parameters definitions for the constant parameters, should not be null.
	 */
	public StateTransitionGraphEdgeBuilder constantParameters(List<StateTransitionConstantParameter> parameters) {
		this.constantParameters = ImmutableList
				.copyOf(Preconditions.checkNotNull(parameters, "Must provide constantParameters"));
		return this;
	}

	/**
	 * Build a new {@link StateTransitionGraphEdge} object with the data as configured on this builder.
	 * @return a new {@link StateTransitionGraphEdge}
	 */
	public StateTransitionGraphEdge create() {
		return new StateTransitionGraphEdge(this);
	}

	/**
	 * Validate the currently configured transition.
	 * @return a new, detached {@link ValidationStatus}, with any warnings or errors related to the transition
	 * being built by this builder.
	 */
	public ValidationStatus validate() {
		ValidationStatus validationStatus = new ValidationStatus();

		if (Strings.isNullOrEmpty(source)) {
			validationStatus.addError("A source state must be specified.");
		}

		if (Strings.isNullOrEmpty(target)) {
			validationStatus.addError("A target state must be specified.");
		}

		if (Strings.isNullOrEmpty(transitionLabel)) {
			validationStatus.addError("A transition must be specified.");
		}

		// The empty checks keep a missing source and target from also being reported as a
		// self-loop.
		if (!Strings.isNullOrEmpty(source) && !Strings.isNullOrEmpty(target) && Objects.equal(source, target)) {
			validationStatus
					.addError(MessageFormat.format("The edge \"{0}\" > \"{1}\" must not be self-looping.", source,
							target));
		}

		// Field and constant parameters share one label space: a label used once in each is a
		// duplicate.
		validationStatus.merge(validateNoDuplicateParameters());

		// Only statuses worse than OK are added, which keeps clean parameters out of the result.
		Streams.concat(fieldParameters.stream(), constantParameters.stream())
				.map(StateTransitionGraphEdgeParameter::validate)
				.filter(this::isMoreSevereThanOk)
				.forEach(validationStatus::add);

		return validationStatus;
	}

	private ValidationStatus validateNoDuplicateParameters() {
		ValidationStatus validationStatus = new ValidationStatus();

		List<String> parameterLabels = Streams.concat(getFieldParameters().stream(),
				getConstantParameters().stream())
				.map(StateTransitionGraphEdgeParameter::getParameterLabel)
				.collect(Collectors.toList());

		// distinct() makes a label used three times give one error, not three.
		parameterLabels.stream()
				.filter(isDuplicate(parameterLabels))
				.distinct()
				.forEach(parameterLabel -> {
					final String errorMessage = MessageFormat
							.format("Duplicate parameter \"{0}\" for edge \"{1}\" > \"{2}\".", parameterLabel,
									source, target);
					validationStatus.addError(errorMessage);
				});

		return validationStatus;
	}

	private Predicate<? super String> isDuplicate(List<String> allLabels) {
		// Counts by equals(), so two null labels count as duplicates; the check is quadratic in
		// the number of parameters.
		return label -> Collections.frequency(allLabels, label) > 1;
	}

	private boolean isMoreSevereThanOk(ValidationStatus status) {
		return status.getSeverity().isMoreSevereThan(Status.Severity.OK);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(StateTransitionGraphEdge.class)
				.add("source", getSource())
				.add("target", getTarget())
				.add("transition", getTransitionLabel())
				.add("fieldParameters", getFieldParameters())
				.add("constantParameters", getConstantParameters())
				.toString();
	}
}
