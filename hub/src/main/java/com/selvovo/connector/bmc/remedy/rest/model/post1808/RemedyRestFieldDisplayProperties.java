/*
 * Holds the display properties that Gson maps from JSON and exposes only the label found under the
 * "Default Admin View" key. The label is null when that view is absent or has no "LABEL" entry.
 */
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestFieldDisplayProperties {
	@SerializedName("Default Admin View")
	@Nullable
	private RemedyAdminView adminView;

	protected @Nullable String getLabel() {
		if (adminView != null) {
			return adminView.getLabel();
		}
		return null;
	}

	protected static class RemedyAdminView {
		@SerializedName("LABEL")
		@Nullable
		private String label;

		private @Nullable String getLabel() {
			return label;
		}
	}
}
