/*
 * Finds the project that a task belongs to by making two REST reads. The task is fetched to learn
 * its work plan id, and then projects are queried by that work plan id. A project is returned only
 * when exactly one matches. Zero or several matches are logged at trace level and give null, so
 * callers must handle null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestProject;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestProjects;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestTask;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for retrieving the project information based on the id of a task
 */
class HpPpmProjectRetriever {

	private static final Logger LOGGER = LoggerFactory.getLogger(HpPpmProjectRetriever.class);

	@Nullable
	public HpPpmRestProject getByTaskId(RestClient restClient, Long taskId) {
		HpPpmRestTask workPlan = requestWorkPlan(restClient, taskId);
		// The work plan id from the first call feeds the query of the second, so the two calls
		// must run in this order.
		List<HpPpmRestProject> projects = requestProject(restClient, workPlan.getWorkplanId());

		// One project in the list returns it. An empty list, or a list of two or more, falls
		// through to null.
		if (projects.size() == 1) {
			return projects.get(0);
		} else if (projects.isEmpty()) {
			LOGGER.trace("Could not find the project of task with id = {}", taskId);
		} else {
			LOGGER.trace("Found multiple projects for the task with id = {}", taskId);
		}
		return null;
	}

	private HpPpmRestTask requestWorkPlan(RestClient restClient, Long taskId) {
		return restClient.doGet("/pm/tasks/" + taskId, HpPpmRestTask.class);
	}

	private List<HpPpmRestProject> requestProject(RestClient restClient, Long workplanId) {
		// The work plan id is passed as a query parameter, so the server returns a list wrapper
		// rather than a single project.
		return restClient.doGet("/pm/projects?workplanId=" + workplanId,
				HpPpmRestProjects.class).getProjects();
	}

}
