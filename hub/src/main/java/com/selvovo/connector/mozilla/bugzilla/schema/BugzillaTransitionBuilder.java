/*
 * Builds Bugzilla status transitions for an artifact. Each public method picks a field list and
 * obtains a TransitionBuilder through the injected function. It then copies the artifact's
 * product, sets the target status and names the transition. When the milestone field is present, "
 * with Milestone" is appended to the ID and label, so these transitions stay distinct from the
 * plain transition to the same status.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatus;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class BugzillaTransitionBuilder {

	/**
	 * Synthetic, required and read-only, like LABEL; both receive the status name in
	 * createWithIdAndLabel.
	 */
	@SuppressWarnings("deprecation")
	public static final Field<String> ID = Fields.newStringField().mapsTo(TransitionFields.ID).required().readOnly()
			.property(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true).create();
	@SuppressWarnings("deprecation")
	public static final Field<String> LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL).required()
			.readOnly().property(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true).create();
	/**
	 * Required here, unlike the volatile milestone in read schemas, so a milestone transition
	 * demands a value.
	 */
	@SuppressWarnings("deprecation")
	public static final Field<ValueWithLabel> MILESTONE = BugzillaFieldBuilders.milestone().required().create();
	@SuppressWarnings("deprecation")
	public static final Field<ValueWithLabel> PRODUCT = BugzillaFieldBuilders.product().readOnly().create();
	@SuppressWarnings("deprecation")
	public static final Field<ValueWithLabel> STATUS = BugzillaFieldBuilders.status().readOnly().required().create();
	/**
	 * Declared dependent on STATUS and required.
	 */
	@SuppressWarnings("deprecation")
	public static final Field<ValueWithLabel> STATUS_RESOLUTION = BugzillaFieldBuilders.resolution()
			.dependsOn(STATUS).required().create();

	/**
	 * Supplied by the caller; it receives the field list and returns the builder whose schema
	 * later decides the naming.
	 */
	private final Function<List<Field<?>>, TransitionBuilder> createTransitionBuilder;

	public BugzillaTransitionBuilder(Function<List<Field<?>>, TransitionBuilder> createTransitionBuilder) {
		this.createTransitionBuilder = createTransitionBuilder;
	}

	public Transition createTransition(Artifact artifact, BugzillaStatus targetStatus) {
		TransitionBuilder builder = newBuilder(PRODUCT, ID, LABEL, STATUS);
		setProductAndStatus(builder, artifact, targetStatus);
		return createWithIdAndLabel(builder, targetStatus);
	}

	/** Builds a transition that requires a milestone. */
	public Transition createTransitionWithMilestone(Artifact artifact, BugzillaStatus targetStatus) {
		TransitionBuilder builder = newBuilder(PRODUCT, ID, LABEL, STATUS, MILESTONE);
		setProductAndStatus(builder, artifact, targetStatus);
		return createWithIdAndLabel(builder, targetStatus);
	}

	/** Builds a transition that requires a resolution. */
	public Transition createTransitionWithResolution(Artifact artifact, BugzillaStatus targetStatus) {
		TransitionBuilder builder = newBuilder(PRODUCT, ID, LABEL, STATUS, STATUS_RESOLUTION);
		setProductAndStatus(builder, artifact, targetStatus);
		return createWithIdAndLabel(builder, targetStatus);
	}

	private void setProductAndStatus(TransitionBuilder builder, Artifact artifact, BugzillaStatus targetStatus) {
		// Product is copied from the artifact as it is, while status always comes from the target.
		builder.setAttribute(PRODUCT, artifact.getAttributeChecked(PRODUCT)).setAttribute(STATUS,
				targetStatus.toValueWithLabel());
	}

	private Transition createWithIdAndLabel(TransitionBuilder builder, BugzillaStatus targetStatus) {
		// A status with no name fails here with a NullPointerException carrying this message,
		// before any ID is set.
		String statusName = Preconditions.checkNotNull(targetStatus.getName(),
				"Initial status isn't a valid status to transition to");
		// There is a milestone
		if (builder.getSchema().hasField(MILESTONE)) {
			// Example: a target status named "RESOLVED" yields ID and label "RESOLVED with
			// Milestone".
			String transitionWithMilestoneName = statusName + " with Milestone";
			return builder.setId(transitionWithMilestoneName).setLabel(transitionWithMilestoneName).create();
		}
		return builder.setId(statusName).setLabel(statusName).create();
	}

	private TransitionBuilder newBuilder(Field<?>... fields) {
		// Arrays.asList keeps argument order, and every caller passes PRODUCT, ID, LABEL and
		// STATUS first.
		return createTransitionBuilder.apply(Arrays.asList(fields));
	}

}
