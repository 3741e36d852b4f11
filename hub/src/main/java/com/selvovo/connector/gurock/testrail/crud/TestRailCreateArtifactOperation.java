/*
 * Creates a TestRail item from an artifact delta. It copies each changed, non-synthetic field into
 * a payload, typed as a list, Boolean or String. It works out the parent id that the add URL needs
 * from the artifact's type, posts the payload, and builds a handle from the returned id. Only test
 * results keep that parent id in the handle; every other type stores "NotApplicable".
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactCreationSchema;

import java.util.List;
import java.util.function.Predicate;

public class TestRailCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient restClient;

	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		ToModelValueConversion conversion = conversions.forEntity(delta);
		// The payload is built from the delta's changed fields only, so unchanged fields are not
		// sent.
		TestRailItem item = createAndPopulateTestRailItemForCreation(delta, conversion);
		Artifact artifact = delta.toArtifact();
		String parentId = getParentIdForUri(artifact);
		TestRailItem createdItem = restClient //
				.createPost("add_{#$type}/{parentId}", parentId) //
				.execute(TestRailItem.class, item) //
				.getPayload();
		// A test result's handle records the id of its parent test. The default retrieve operation
		// sets "NotApplicable" for other types, which matches the value used here.
		if (TestRailType.isTestResult(artifact)) {
			return createHandle(artifact, parentId, createdItem);
		} else {
			return createHandle(artifact, "NotApplicable", createdItem);
		}
	}

	private ArtifactHandle createHandle(Artifact artifact, String parentId, TestRailItem createdItem) {
		return newHandleBuilder() //
				.setAttribute(TestRailArtifactHandleSchema.TYPE, getType(artifact)) //
				.setAttribute(TestRailArtifactHandleSchema.ID, createdItem.getAttribute("id")) //
				.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, parentId) //
				.create();
	}

	private TestRailItem createAndPopulateTestRailItemForCreation(ArtifactDelta delta,
			ToModelValueConversion conversion) {
		TestRailItem item = new TestRailItem();
		delta.getChangedFields().stream() //
				.filter(isRepositoryField()) //
				.forEach(field -> convertField(field, item, conversion));
		return item;
	}

	private Predicate<Field<?>> isRepositoryField() {
		return field -> !field.hasProperty(TestRailFieldBuilders.IS_SYNTHETIC)
				|| !field.getPropertyChecked(TestRailFieldBuilders.IS_SYNTHETIC);
	}

	private void convertField(Field<?> field, TestRailItem payload, ToModelValueConversion conversion) {
		ToModelValue toModelValue = conversion.convertValueOf(field);
		if (field.isMultiValue()) {
			// Multi-value fields go as a List and Boolean fields stay Boolean. Every other type,
			// numbers included, is sent as a String.
			payload.setAttribute(field.getIdentity(), toModelValue.to(List.class));
		} else {
			if (field.getType().equals(Boolean.class)) {
				payload.setAttribute(field.getIdentity(), toModelValue.to(Boolean.class));
			} else {
				payload.setAttribute(field.getIdentity(), toModelValue.to(String.class));
			}
		}
	}

	private String getParentIdForUri(Artifact artifact) {
		// Test cases are added under their section, so the id is taken from the section link's
		// target handle. `checkNotNull` fails if the link has no target.
		if (TestRailType.isTestCase(artifact)) {
			ContainerLink sectionLink = artifact.getAttributeChecked(TestRailTestCaseArtifactCreationSchema.SECTION);
			ArtifactHandle sectionHandle = Preconditions.checkNotNull(sectionLink.getTarget());
			return sectionHandle.getAttributeChecked(TestRailArtifactHandleSchema.ID);
		} else if (TestRailType.isSection(artifact) || TestRailType.isTestSuite(artifact)) {
			// Sections and test suites are added under their project, so the project's id is used.
			return artifact.getAttributeChecked(TestRailSectionArtifactCreationSchema.PROJECT).getId();
		} else if (TestRailType.isTestResult(artifact)) {
			// Test results are added under their test, whose id is read from the linked test's
			// handle.
			ArtifactLink testLink = artifact.getAttributeChecked(TestRailTestResultArtifactCreationSchema.TEST);
			return testLink.getTarget().getAttributeChecked(TestRailArtifactHandleSchema.ID);
		}
		// Any other type has no known parent and fails with ConnectorException.
		throw new ConnectorException("Unsupported artifact type " + getType(artifact).getId());
	}

	private ValueWithLabel getType(Artifact artifact) {
		return artifact.getAttributeChecked(ArtifactFields.TYPE);
	}

}
