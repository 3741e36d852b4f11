/*
 * Decides whether paired requirement link fields are needed: each check is true when the profile
 * asks for either field of the pair, since the converter fills both fields of a pair together.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;

public class RequisiteProArtifactFieldProfileClarifier {

	static boolean shouldRetrieveParent(ArtifactFieldProfile artifactFieldProfile) {
		return artifactFieldProfile.shouldRetrieve(RequisiteProRequirementFields.PARENT)
				|| artifactFieldProfile.shouldRetrieve(RequisiteProRequirementFields.PARENT_REQUIREMENT);
	}

	static boolean shouldRetrieveTraceLinks(ArtifactFieldProfile artifactFieldProfile) {
		return artifactFieldProfile.shouldRetrieve(RequisiteProRequirementFields.TRACED_FROM)
				|| artifactFieldProfile.shouldRetrieve(RequisiteProRequirementFields.TRACED_TO);
	}

}
