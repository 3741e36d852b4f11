/*
 * Lists programs as containers. It fetches the programs collection page by page and turns each
 * item into a ContainerLink, using the item's id and its title as the summary. When this field
 * depends on a field built from the program template, the program already chosen there is left
 * out. Otherwise every fetched program is returned.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListProgramOperation extends ListContainerOperation {

	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		// Unlike the option lists, the endpoint here is fixed. Only the page size of 100 is filled
		// in.
		List<JiraAlignItem[]> programs = client.doGetPaged(
				UriUtil.replaceUriVariables("/programs?$top={pageSize}&$skip=0",
						100),
				JiraAlignItem[].class, new JiraAlignPaginationStrategy());

		// Links are built before filtering because the exclusion compares against a ContainerLink
		// held in the context.
		return programs.stream().map(Arrays::asList).flatMap(Collection::stream)
				.map(this::createContainerLink)
				.filter(c -> doesDependentFieldHaveDifferentValue(c, field))
				.collect(Collectors.toList());
	}

	private boolean doesDependentFieldHaveDifferentValue(ContainerLink container, Field<?> field) {
		if(field.dependsOn() != null) {
			FieldTemplate<?> dependsOnFieldTemplate = Preconditions.checkNotNull(field.dependsOn()).getFieldTemplate();
			// Only a dependency on the program template causes exclusion, and a field without a
			// template is left alone.
			if( dependsOnFieldTemplate != null && JiraAlignFieldTemplates.PROGRAM.equals(dependsOnFieldTemplate)) {
				// The context value is looked up by the template, not the field, and link equality
				// decides. Choosing program 7 there hides program 7 here.
				return !container.equals(getContext().getAttribute(dependsOnFieldTemplate));
			}
		}

		// Fields without a dependency, or whose dependency isn't the program template, keep every
		// program.
		return true;
	}

	private ContainerLink createContainerLink(JiraAlignItem program) {
		// The program's id becomes the link id and its title attribute the summary.
		return newContainerLinkBuilder()
				.id(program.getIdChecked())
				.summary(program.getAttributeAsStringChecked("title"))
				.create();
	}
}
