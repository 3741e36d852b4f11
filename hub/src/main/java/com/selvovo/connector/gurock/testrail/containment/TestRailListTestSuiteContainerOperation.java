/*
 * Lists every test suite of the context's project as a flat set of containers. The field and
 * parent arguments are ignored, so the same suites come back at every level and there is no
 * nesting. One get_suites call returns an array of items. Each item becomes a ContainerLink with
 * its ID, the TEST_SUITE type, a fixed parent-test marker, and the suite name as summary.
 */
package com.selvovo.connector.gurock.testrail.containment;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestSuiteArtifactSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListTestSuiteContainerOperation extends ListContainerOperation {
	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		String projectId = getContext().<ValueWithLabel> getAttributeChecked(ArtifactFields.PROJECT).getId();

		// The payload is deserialized as a plain array, and Arrays.asList wraps it as a fixed-size
		// list view.
		List<TestRailItem> suites = Arrays.asList(restClient.createGet("get_suites/{0}", projectId)
				.execute(TestRailItem[].class).getPayload());

		return getContainers(suites);
	}

	private List<ContainerLink> getContainers(List<TestRailItem> suites) {
		List<ContainerLink> containers = new ArrayList<ContainerLink>();
		for (TestRailItem suite : suites) {
			containers.add(createContainer(suite));
		}
		return containers;
	}

	/**
	 * Mirrors the section version, but takes the summary from the suite schema's NAME identity
	 * instead of a literal attribute name.
	 */
	private ContainerLink createContainer(TestRailItem suite) {
		ArtifactHandle target = newHandleBuilder()
				.setAttribute(TestRailArtifactHandleSchema.ID,
						suite.getAttribute(TestRailArtifactHandleSchema.ID.getIdentity()))
				.setAttribute(TestRailArtifactHandleSchema.TYPE, TestRailType.TEST_SUITE.toValueWithLabel())
				.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, "NotApplicable").create();
		String summary = suite.getAttribute(TestRailTestSuiteArtifactSchema.NAME.getIdentity());
		return newContainerLinkBuilder().summary(summary).target(target).create();
	}
}
