/*
 * Builds the project and tracker field definitions shared by the legacy schema-scope and
 * search-definition classes. Callers finish each returned builder themselves, adding dependsOn
 * where needed before calling create.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;

class CodeBeamerLegacyFieldBuilders {

	/**
	 * Maps to the generic PROJECT template under identity "$project" and marks the field required.
	 */
	static ValueWithLabelFieldBuilder createProjectBuilder() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.PROJECT)
				.identity("$project")
				.required();
	}

	/**
	 * Maps to the generic TYPE template but is labelled "Tracker", so the artifact type is shown
	 * to users as a tracker.
	 */
	static ValueWithLabelFieldBuilder createTrackerBuilder() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.TYPE)
				.label("Tracker")
				.identity("$tracker")
				.required();
	}

}
