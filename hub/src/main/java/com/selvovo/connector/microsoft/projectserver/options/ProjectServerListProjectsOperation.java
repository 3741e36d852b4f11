/*
 * Lists the projects in Project Server as options for the project field. A single REST GET asks
 * for only Id and Name, the returned projects become value/label pairs, and they are shown sorted
 * by label.
 */
package com.selvovo.connector.microsoft.projectserver.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerRestProject;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectsResponse;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerListProjectsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ValueWithLabels.fromObjects(listProjects());
	}

	private List<ProjectServerRestProject> listProjects() {
		// $select limits the payload to the two properties the options need. No paging parameters
		// are sent.
		return client.createGet("/ProjectServer/Projects?$select=Id,Name").execute(ProjectsResponse.class).getPayload()
				.getProjects();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
