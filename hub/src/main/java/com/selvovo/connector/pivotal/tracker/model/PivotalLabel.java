/*
 * Adds an epic id, supplied by the caller rather than read from JSON, to the shared id and name,
 * and turns the label into a ValueWithLabel.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalLabel extends PivotalBasicObject implements ValueWithLabels.ToValueWithLabel {
	/**
	 * Because the field is transient, Gson neither reads nor writes it; only setEpicId fills it.
	 */
	private transient String epicId;

	public void setEpicId(String epicId) {
		this.epicId = epicId;
	}

	@Nullable
	public String getEpicId() {
		return epicId;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// The "Epic ID" attribute appears only when the epic id is set; otherwise the value
		// carries id and name alone.
		if (epicId != null) {
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("Epic ID", epicId);
			return ValueWithLabel.create(Preconditions.checkNotNull(getId()), Preconditions.checkNotNull(getName()),
					attributes);
		} else {
			return ValueWithLabel.create(Preconditions.checkNotNull(getId()), Preconditions.checkNotNull(getName()));
		}
	}

}
