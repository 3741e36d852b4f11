/*
 * Lists the container children under a project root or under a given parent container. It builds a
 * children URL from the context project and the optional parent, then fetches every page of
 * artifacts. It keeps only artifacts whose type id is one of the project's container-tagged type
 * options. Each kept artifact becomes a ContainerLink with its name as the summary and a
 * project-plus-id handle as the target.
 */
package com.selvovo.connector.blueprint.containment;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.options.BlueprintPaginationStrategy;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintListContainerOperation extends ListContainerOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Inject
	private ArtifactService service;

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		// A parent without a target cannot be turned into an artifact URL, so it yields an empty
		// list instead of failing in getUrl.
		if (parent != null && parent.getTarget() == null) {
			return ImmutableList.of();
		}

		String url = getUrl(parent);

		// Pages are read with a strategy built from the same URL and the "artifacts" key, and
		// Arrays::asList turns each page's array into a list.
		List<BlueprintArtifact> allChildren = blueprintRestClient.getRestClient().doGetPaged(
				url,
				BlueprintArtifact[].class,
				new BlueprintPaginationStrategy(url, "artifacts"),
				Arrays::asList);

		// Computed once per call and reused for every child in the filter below.
		Set<String> folderTypeIds = getFolderTypeIds();

		// Children without a type id are dropped before the set lookup; toContainerLink then needs
		// a non-null name, since checkNotNull throws otherwise.
		return allChildren.stream()
				.filter(b -> b.getArtifactTypeId() != null)
				.filter(b -> folderTypeIds.contains(b.getArtifactTypeId()))
				.map(this::toContainerLink)
				.collect(Collectors.toList());
	}

	private String getUrl(@Nullable ContainerLink parent) {
		BlueprintArtifactUrlBuilder builder =
				new BlueprintArtifactUrlBuilder().forProject(getContext().getAttributeChecked(ArtifactFields.PROJECT));

		// A null parent means the project root; otherwise the parent's target handle selects the
		// artifact whose children are listed.
		return parent == null ? builder.toProjectChildrenUrl() : builder.forArtifact(Preconditions.checkNotNull(parent
				.getTarget())).toArtifactChildrenUrl();
	}

	private Set<String> getFolderTypeIds() {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope().setAttribute(
				ArtifactFields.PROJECT,
				getContext().getAttributeChecked(ArtifactFields.PROJECT));

		// Container types come from the TYPE field's options in a schema scope bound to the
		// context project, so they can differ from one project to another.
		Options options = service.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.TYPE));

		List<ValueWithLabel> containerTypes = options.getValuesByTag(StandardOptionTags.CONTAINER_TYPE);

		return containerTypes.stream().map(ValueWithLabel::getId).collect(
				Collectors.toSet());
	}

	private ContainerLink toContainerLink(BlueprintArtifact artifact) {
		ArtifactHandle handle = newHandleBuilder().setAttribute(
				ArtifactFields.PROJECT,
				getContext().getAttributeChecked(ArtifactFields.PROJECT)).setAttribute(
				BlueprintFieldTemplates.ID,
				artifact.getId()).create();

		return newContainerLinkBuilder().summary(Preconditions.checkNotNull(artifact.getName())).target(handle).create();
	}
}
