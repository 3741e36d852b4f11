/*
 * Lists Clarizen projects that can serve as the parent container of a project, task or milestone.
 * A parent value is taken from the given parent link, or else from the context's ancestor program.
 * It becomes the Parent filter of a paged entity query. Items with a summary become links to
 * PROJECT handles keyed by external id, with duplicates removed.
 */
package com.selvovo.connector.clarizen.container;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.search.ClarizenPostRequestPaginationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenListProjectContainerOperation extends ListContainerOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(Field<?> containerLinkField, @Nullable ContainerLink parent) {

		return fetchProjects(parent);
	}

	private ArrayList<ContainerLink> fetchProjects(@Nullable ContainerLink parent) {
		String parentValue = getParentValue(parent);

		return new ClarizenPostRequestPaginationHandler(client, createQuery(parentValue)) //
				.doPostPaged("/data/entityQuery") //
				.stream() //
				.filter(ClarizenItem::hasSummary) //
				.map(this::toContainerLink) //
				.distinct() //
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * The explicit parent link wins, then the program in the context's ancestor program field,
	 * then an empty string. For example, with no parent and a program whose external id is P1, the
	 * query filters on Parent equal to P1.
	 */
	private String getParentValue(@Nullable ContainerLink parent) {
		if (parent != null) {
			return getLinkValue(parent);
		} else if (!isContextProgramEmpty()) {
			ContainerLink programLink = getContext().getAttributeChecked(ClarizenFieldTemplates.ANCESTOR_PROGRAM);
			return getLinkValue(programLink);
		}

		return "";
	}

	/**
	 * Protected so subclasses can alter it; the single whereEquals makes parentValue the only
	 * restriction besides the project type.
	 */
	protected ClarizenQueryRequest createQuery(String parentValue) {
		return new ClarizenQueryRequestBuilder().forTypeProject() //
				.selectFields(ImmutableSet.of("Name", ClarizenFieldTemplates.EXTERNAL_ID.getIdentity(), "Program",
						"Parent")) //
				.whereEquals("Parent", parentValue) //
				.create();
	}

	private String getLinkValue(ContainerLink link) {
		// checkNotNull throws a NullPointerException at once when a link has no target, rather
		// than reading an attribute from null.
		ArtifactHandle target = Preconditions.checkNotNull(link.getTarget());
		return target.getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID);
	}

	protected boolean isContextProgramEmpty() {
		// hasField is tested first, so getAttribute is consulted only when the context schema
		// defines the ancestor program field. A missing field and an unset value both count as
		// empty.
		return !getContext().getSchema().hasField(ClarizenFieldTemplates.ANCESTOR_PROGRAM)
				|| getContext().getAttribute(ClarizenFieldTemplates.ANCESTOR_PROGRAM) == null;
	}

	private ContainerLink toContainerLink(ClarizenItem item) {
		return newContainerLinkBuilder().summary(item.getSummaryChecked()) //
				.target(buildHandle(item)) //
				.create();
	}

	private ArtifactHandle buildHandle(ClarizenItem item) {
		return newHandleBuilder() //
				.setAttribute(ArtifactFields.TYPE, ClarizenTypes.PROJECT.toValueWithLabel()) //
				.setAttribute(ClarizenFieldTemplates.EXTERNAL_ID, item.getExternalId()) //
				.create();
	}

}
