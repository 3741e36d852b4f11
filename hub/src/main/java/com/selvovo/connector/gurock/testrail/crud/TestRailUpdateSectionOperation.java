/*
 * Updates a TestRail section in two steps. The inherited update posts every changed field except
 * the parent, and a changed parent is then applied through a separate move_section call.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsSectionPredicate;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactSchema;

@ConditionalOperation(TestRailIsSectionPredicate.class)
public class TestRailUpdateSectionOperation extends TestRailUpdateArtifactOperation {

	@Override
	boolean requiresSeparateUpdateCall(Field<?> field) {
		// Only PARENT is held back from the main update request.
		return field.equals(TestRailSectionArtifactSchema.PARENT);
	}

	@Override
	void performAdditionalUpdates(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
		// When the parent is unchanged nothing is moved, so the update makes a single REST call.
		if (artifactDelta.getChangedFields().contains(TestRailSectionArtifactSchema.PARENT)) {
			moveSection(artifactDelta.toArtifact(), conversion);
		}
	}

	private void moveSection(Artifact artifact, ToModelValueConversion conversion) {
		TestRailItem item = new TestRailItem();
		String parentId = conversion.convertValueOf(TestRailSectionArtifactSchema.PARENT).to(String.class);
		item.setAttribute("parent_id", parentId);

		// The body carries only parent_id. The section is addressed by the artifact's
		// FORMATTED_ID.
		restClient.createPost("move_section/{sectionId}",
				new Object[] { artifact.getAttributeChecked(ArtifactFields.FORMATTED_ID) })
				.execute(TestRailItem.class, item);
	}

}
