/*
 * Builds the epic model used for epics and for any type other than story or release. It fills the
 * shared non-task attributes through the superclass, then the epic's label, then before/after ids
 * only when those fields are in the changed-field set. Unlike the story builders, no acceptance
 * state limits the links.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.pivotal.tracker.model.PivotalEpic;
import com.selvovo.connector.pivotal.tracker.model.PivotalLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

import java.util.Set;

public class PivotalEpicBuilder extends PivotalNonTaskBuilder {

	/**
	 * A fresh epic per builder, returned by getArtifact, so each builder yields exactly one model.
	 */
	private final PivotalEpic pivotalEpic = new PivotalEpic();
	private final Set<Field<?>> changedFields;

	public PivotalEpicBuilder(Set<Field<?>> changedFields) {
		this.changedFields = changedFields;
	}

	@Override
	protected PivotalNonTaskArtifact getArtifact() {
		return pivotalEpic;
	}

	@Override
	protected void populateAttributes(ToModelValueConversion conversion) {
		super.populateAttributes(conversion);
		// The label is always converted, whether it changed or not.
		pivotalEpic.setLabel(conversion.convertValueOf(PivotalFields.LABEL).to(PivotalLabel.class));

		if (changedFields.contains(PivotalFields.BEFORE)) {
			pivotalEpic.setBeforeId(conversion.convertValueOf(PivotalFields.BEFORE).to(String.class));
		}
		if (changedFields.contains(PivotalFields.AFTER)) {
			pivotalEpic.setAfterId(conversion.convertValueOf(PivotalFields.AFTER).to(String.class));
		}
	}
}
