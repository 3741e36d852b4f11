package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An immutable object encapsulating the details of a transition between artifact states.
 * <p>
 * A state transition corresponds to an edge between two states (the {@link #getSource()} and {@link #getTarget()})
 * of a {@link StateTransitionGraph}.
 * <p>
 * A {@link StateTransitionGraphEdge} can define 2 types of parameters:
 * <ul>
 * <li>{@link StateTransitionConstantParameter}s</li>
 * <li>{@link StateTransitionFieldParameter}s</li>
 * </ul>
 */
public class StateTransitionGraphEdge {

	/**
	 * Null is allowed here; validation reports it rather than construction rejecting it.
	 */
	@Nullable
	private final String source;

	@Nullable
	private final String target;

	@Nullable
	private final String transitionLabel;

	private final List<StateTransitionFieldParameter> fieldParameters;

	private final List<StateTransitionConstantParameter> constantParameters;

	/**
	 * Lists are taken from the builder as is; its setters and copy constructor hold them as
	 * immutable copies, so this edge stays immutable.
	 */
	StateTransitionGraphEdge(final StateTransitionGraphEdgeBuilder builder) {
		Preconditions.checkNotNull(builder);
		source = builder.getSource();
		target = builder.getTarget();
		transitionLabel = builder.getTransitionLabel();
		fieldParameters = builder.getFieldParameters();
		constantParameters = builder.getConstantParameters();
	}

	/**
	 * The name of the source state that should be transitioned from.
	 */
	@Nullable
	public String getSource() {
		return source;
	}

	/**
	 * The name of the target state that should be transitioned to.
	 */
	@Nullable
	public String getTarget() {
		return target;
	}

	/**
	 * The label of the transition.
	 */
	@Nullable
	public String getTransitionLabel() {
		return transitionLabel;
	}

	/**
	 * A list of field parameters of this edge.
	 */
	public List<StateTransitionFieldParameter> getFieldParameters() {
		return fieldParameters;
	}

	/**
	 * A list of constant parameters of this edge.
	 */
	public List<StateTransitionConstantParameter> getConstantParameters() {
		return constantParameters;
	}

	/**
	 * Create a copy of this edge.
	 * @return a pre-initialized {@link StateTransitionGraphEdgeBuilder}
	 */
	public StateTransitionGraphEdgeBuilder copy() {
		return new StateTransitionGraphEdgeBuilder(this);
	}

	/**
	 * Create a new, default builder.
	 * @return a new {@link StateTransitionGraphEdgeBuilder}, configured with defaults
	 */
	public static StateTransitionGraphEdgeBuilder builder() {
		return new StateTransitionGraphEdgeBuilder();
	}

	/**
	 * Validate the edge.
	 * @see {@link StateTransitionGraphEdgeBuilder#validate()}
	 * @return a new {@link ValidationStatus}
	 */
	public ValidationStatus validate() {
		// Validation lives only on the builder; a copy is made so the edge and builder rules
		// cannot drift apart.
		return copy().validate();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof StateTransitionGraphEdge)) {
			return false;
		}

		StateTransitionGraphEdge other = (StateTransitionGraphEdge) obj;
		// All five fields take part, so two edges with the same source and target but different
		// labels are not equal; the graph's parallel-edge check compares only source and target.
		return Objects.equals(source, other.source)
				&& Objects.equals(target, other.target)
				&& Objects.equals(transitionLabel, other.transitionLabel)
				&& Objects.equals(fieldParameters, other.fieldParameters)
				&& Objects.equals(constantParameters, other.constantParameters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, target, transitionLabel, fieldParameters, constantParameters);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(StateTransitionGraphEdge.class)
				.add("source", getSource())
				.add("target", getTarget())
				.add("transition", getTransitionLabel())
				.add("constantParameters", getConstantParameters())
				.add("fieldParameters", getFieldParameters())
				.toString();
	}

}
