/*
 * Offers the projects as options for the project field. Every page of the projects endpoint is
 * read, each project becomes an option through its own conversion, and the options are sorted by
 * label.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathProject;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathListProjectsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> fieldScope) {
		// Unlike the label and custom-field lookups, this path carries no project id placeholder,
		// so the list does not depend on a chosen project.
		List<UiPathProject> projects = client.doGetPaged(
				"/projects",
				UiPathData.UiPathProjects.class,
				new UiPathPaginationStrategy(), UiPathData.UiPathProjects::getData);

		return projects.stream()
				.map(UiPathProject::toValueWithLabel)
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> fieldScope) {
		return OptionsOrdering.byLabel();
	}
}
