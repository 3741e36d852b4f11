/*
 * Adds a numeric estimate, exchanged as text, to the common story fields.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalStory extends PivotalCommonStory {
	@SerializedName("estimate")
	private Double estimate;

	@Nullable
	public String getEstimate() {
		if (estimate != null) {
			String string = estimate.toString();
			// Drops a trailing ".0": 3.0 gives "3", while 2.5 stays "2.5".
			return string.endsWith(".0") ? string.replace(".0", "") : string;
		}
		return null;
	}

	public void setEstimate(String estimate) {
		// A null argument stores -1.0, which getEstimate then returns as "-1".
		this.estimate = estimate == null ? -1.0 : Double.parseDouble(estimate);
	}
}
