/*
 * Lists section containers for the project and test suite held in the current context. It fetches
 * every section of that suite in one REST call and then filters the sections locally by their
 * parent_id attribute. With no parent link, only top-level sections (those without parent_id) are
 * returned. With a parent, only that parent's direct children are returned. Each match becomes a
 * ContainerLink whose handle carries the section ID, the SECTION type and a fixed parent-test
 * marker, with the section name as its summary.
 */
package com.selvovo.connector.gurock.testrail.containment;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListItemsResponse;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListSectionContainerOperation extends ListContainerOperation {
	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		String projectId = getContext().<ValueWithLabel> getAttributeChecked(ArtifactFields.PROJECT).getId();
		// The suite comes from the TEST_SUITE attribute already chosen in the context, so a suite
		// must be selected before sections can be listed; checkNotNull throws NullPointerException
		// if that link has no target.
		String suiteId = Preconditions
				.checkNotNull(getContext().<ContainerLink> getAttributeChecked(TestRailFieldTemplates.TEST_SUITE)
						.getTarget()).getAttribute(TestRailArtifactHandleSchema.ID);

		// {0} and {1} are filled with projectId and suiteId; the whole suite's sections are
		// fetched on every call, so expanding each tree level repeats the request.
		List<TestRailItem> sections = restClient.createGet("get_sections/{0}&suite_id={1}", projectId, suiteId)
				.execute(TestRailListItemsResponse.class).getPayload().getItems();
		if (parent == null) {
			return getRootContainers(sections);
		}
		// The parent link must have a target carrying an ID; both checks throw rather than return
		// an empty list.
		return getContainersWithParent(sections, Preconditions.checkNotNull(parent.getTarget())
				.getAttributeChecked(TestRailArtifactHandleSchema.ID));
	}

	private List<ContainerLink> getRootContainers(List<TestRailItem> sections) {
		List<ContainerLink> containers = new ArrayList<ContainerLink>();
		for (TestRailItem section : sections) {
			if (section.getAttribute("parent_id") == null) {
				containers.add(createContainer(section));
			}
		}
		return containers;

	}

	private List<ContainerLink> getContainersWithParent(List<TestRailItem> sections, String parentId) {
		List<ContainerLink> containers = new ArrayList<ContainerLink>();
		for (TestRailItem section : sections) {
			// Calling equals on parentId handles sections without parent_id, which never match;
			// for example, a section with parent_id "7" is returned only when the parent's ID is
			// "7".
			if (parentId.equals(section.getAttribute("parent_id"))) {
				containers.add(createContainer(section));
			}
		}
		return containers;
	}

	private ContainerLink createContainer(TestRailItem section) {
		// The ID is read from the item attribute named by the schema ID's identity, so the handle
		// reuses TestRail's own section ID.
		ArtifactHandle target = newHandleBuilder()
				.setAttribute(TestRailArtifactHandleSchema.ID,
						section.getAttribute(TestRailArtifactHandleSchema.ID.getIdentity()))
				.setAttribute(TestRailArtifactHandleSchema.TYPE, TestRailType.SECTION.toValueWithLabel())
				.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, "NotApplicable").create();
		String summary = section.getAttribute("name");
		return newContainerLinkBuilder().summary(summary).target(target).create();
	}
}
