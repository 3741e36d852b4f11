/*
 * Fills the test steps of a converted working copy from the test's script, which is fetched with a
 * separate GET when the field profile asks for it.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.hp.nga.model.HpNgaScript;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

public class HpNgaTestStepsRetriever extends HpNgaFieldValueRetriever {
	public HpNgaTestStepsRetriever(ArtifactWorkingCopy convertedWorkingCopy, ArtifactFieldProfile artifactFieldProfile) {
		super(convertedWorkingCopy, artifactFieldProfile);
	}

	@Override
	public void fetchAndConvert(RestClient client, Conversions conversions) {
		// Only one field is ever filled. The raw string field takes precedence over the structured
		// test-steps field when both are requested.
		Boolean shouldRetrieveTestStepsString = artifactFieldProfile.shouldRetrieve(HpNgaFieldTemplates.TEST_STEPS_STRING);
		Boolean shouldRetrieveTestSteps = artifactFieldProfile.shouldRetrieve(TestManagementFields.TEST_STEPS);
		// Because && binds tighter than ||, the structured field needs both the schema field and
		// its profile flag, while the string field needs only its own flag. For example, string
		// false, schema field present and steps true still fetches the script.
		if (shouldRetrieveTestStepsString || convertedWorkingCopy.getSchema().hasField(HpNgaFieldBuilders.getTestStepsFieldBuilder().create()) && shouldRetrieveTestSteps) {
			ToEntityValue toEntityValue = conversions.forEntity(convertedWorkingCopy)
					.convert(getTestStepsAsString(client));

			if (shouldRetrieveTestStepsString) {
				toEntityValue.applyTo(HpNgaFieldTemplates.TEST_STEPS_STRING);
			} else {
				toEntityValue.applyTo(TestManagementFields.TEST_STEPS);
			}
		}
	}

	private String getTestStepsAsString(RestClient client) {
		HpNgaScript script = client.doGet("/api/shared_spaces/{#sharedSpace}/workspaces/{#workspace}/tests/{#id}/script",
				HpNgaScript.class);
		// A missing script becomes an empty string, so the conversion always receives a non-null
		// value.
		return Strings.nullToEmpty(script.getScript());
	}
}
