/*
 * Base for builders of story-like Tracker items. It fills the shared non-task attributes through
 * the superclass, then subtype, labels, state, requester, owners, accepted time and ordering links
 * on the story from getStory, which getArtifact also returns. Whether the item counts as accepted
 * decides two things: the accepted timestamp is written only for accepted items, and before/after
 * links only for items that are not. When the epic field changed, labels are merged with epic
 * labels so that removed epics disappear and duplicate names collapse.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalBasicObject;
import com.selvovo.connector.pivotal.tracker.model.PivotalCommonStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.options.PivotalListStateOptionsOperation;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PivotalCommonStoryBuilder extends PivotalNonTaskBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(PivotalCommonStoryBuilder.class);

	protected abstract PivotalCommonStory getStory();

	private final Artifact artifact;
	private final ArtifactDelta artifactDelta;
	/**
	 * Taken once at construction; EPICS, BEFORE and AFTER are written only when they appear here.
	 */
	private final Set<Field<?>> changedFields;

	public PivotalCommonStoryBuilder(Artifact artifact, ArtifactDelta artifactDelta) {
		this.artifact = artifact;
		this.artifactDelta = artifactDelta;
		this.changedFields = artifactDelta.getChangedFields();
	}

	@Override
	protected PivotalNonTaskArtifact getArtifact() {
		return getStory();
	}

	@Override
	protected void populateAttributes(ToModelValueConversion conversion) {
		// Parent attributes are filled first; the story-specific fields below go onto the same
		// object from getStory.
		super.populateAttributes(conversion);

		getStory().setSubtype(conversion.convertValueOf(PivotalFields.SUBTYPE).to(String.class));
		List<PivotalLabel> labels = conversion.convertValueOf(PivotalFields.LABELS).toListOf(PivotalLabel.class);

		// Only an edited epic field triggers the merge; otherwise the converted labels are sent as
		// they are.
		if (changedFields.contains(PivotalFields.EPICS)) {
			labels = handleLabelAndEpicFieldDifferences(conversion, labels);
		}

		getStory().setLabels(labels);
		getStory().setState(conversion.convertValueOf(PivotalFields.STATE).to(String.class));

		// Read as a raw date so it can be checked for null and later converted with an explicit
		// value.
		Date acceptedAt = artifact.getAttribute(PivotalFields.ACCEPTED_AT);

		getStory().setRequestedById(conversion.convertValueOf(PivotalFields.REQUESTED_BY).to(Long.class));
		getStory().setOwnerIds(conversion.convertValueOf(PivotalFields.OWNER_IDS).toListOf(Long.class));

		// Computed once because both the timestamp branch and the link branch depend on it.
		boolean isAccepted = isAccepted();
		if (isAccepted) {
			getStory().setAcceptedAt(conversion.convert(PivotalFields.ACCEPTED_AT, acceptedAt).to(String.class));
		} else if (acceptedAt != null) {
			// A supplied accepted time on an item that is not accepted is dropped with a warning
			// instead of failing the build.
			LOGGER.warn("Cannot set 'Accepted At' field for items that are not in the 'Accepted' state");
		}

		// Ordering links are sent only for items that are not accepted; edits to them on accepted
		// items are dropped with a warning.
		if (!isAccepted) {
			setBeforeLink(conversion);
			setAfterLink(conversion);
		} else if (changedFields.contains(PivotalFields.BEFORE) || changedFields.contains(PivotalFields.AFTER)) {
			LOGGER.warn("Cannot set 'Before' or 'After' fields for items that are in the 'Accepted' state");
		}
	}

	/**
	 * A state change in this delta decides by the new state. Otherwise the IS_ACCEPTED flag
	 * decides when present, with the current state as fallback when the flag is empty. Example:
	 * state unchanged, flag empty, state accepted gives true.
	 */
	private boolean isAccepted() {
		if (artifactDelta.getChangedFields().contains(PivotalFields.STATE)) {
			// There is a change in the state of an existing artifact
			return PivotalListStateOptionsOperation.ACCEPTED_STATE.equals(artifact.getAttribute(PivotalFields.STATE));
		}
		return artifact.isAttributeEmpty(PivotalFields.IS_ACCEPTED)
				? PivotalListStateOptionsOperation.ACCEPTED_STATE.equals(artifact.getAttribute(PivotalFields.STATE))
				: artifact.<Boolean> getAttributeChecked(PivotalFields.IS_ACCEPTED);
	}

	/**
	 * Labels are displayed twice - once as a label and once as an epic
	 * 
	 * Therefore, these two elements might conflict and this method's purpose is to ensure only one of these two fields 
	 * is accepted for that label: the epic label.
	 * 	
	 * This will only happen if the Epic field has been modified. 
	 */
	private List<PivotalLabel> handleLabelAndEpicFieldDifferences(ToModelValueConversion conversion,
			List<PivotalLabel> labels) {
		List<PivotalLabel> epicLabels = conversion.convertValueOf(PivotalFields.EPICS).toListOf(PivotalLabel.class);
		// Current epic labels are appended after the plain labels, so on a name clash the earlier
		// plain entry is the one the de-duplication below keeps.
		labels.addAll(epicLabels);
		// The delta's original epic value is cast to a list of ValueWithLabel and converted the
		// same way as the new value, giving the epics as they were before this edit.
		List<PivotalLabel> previousEpicLabels = conversion
				.convert(PivotalFields.EPICS, (List<ValueWithLabel>) (List<?>) artifactDelta.getChangedFieldOriginalValue(PivotalFields.EPICS))
				.toListOf(PivotalLabel.class);

		List<String> removedLabelStrings = new ArrayList<>();
		List<String> epicLabelStrings = epicLabels.stream().map(PivotalBasicObject::getName)
				.collect(Collectors.toList());

		// An earlier epic whose name is absent from the current epics counts as removed. Example:
		// labels [a, d], current epics [c], previous epics [d] gives removed [d].
		for (PivotalLabel label : previousEpicLabels) {
			if (epicLabels.isEmpty() || !epicLabelStrings.contains(label.getName())) {
				removedLabelStrings.add(label.getName());
			}
		}

		HashSet<String> alreadySeenLabels = new HashSet<>();
		// Drops labels whose name was removed and keeps only the first entry per name; because of
		// the short-circuit, a removed name never enters the seen set. Continuing the example,
		// merged [a, d, c] becomes [a, c].
		List<PivotalLabel> filteredLabels = labels.stream().filter(
				l -> !removedLabelStrings.contains(l.getName()) && alreadySeenLabels.add(l.getName()))
				.collect(Collectors.toList());

		return filteredLabels;
	}

	private void setBeforeLink(ToModelValueConversion conversion) {
		// Only a changed BEFORE value is written; otherwise the story's before id stays unset.
		if (changedFields.contains(PivotalFields.BEFORE)) {
			String beforeId = conversion.convertValueOf(PivotalFields.BEFORE).to(String.class);
			getStory().setBeforeId(beforeId);
		}
	}

	private void setAfterLink(ToModelValueConversion conversion) {
		// Same rule as setBeforeLink, applied to AFTER.
		if (changedFields.contains(PivotalFields.AFTER)) {
			String afterId = conversion.convertValueOf(PivotalFields.AFTER).to(String.class);
			getStory().setAfterId(afterId);
		}
	}

}
