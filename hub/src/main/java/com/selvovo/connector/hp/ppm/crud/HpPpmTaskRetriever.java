/*
 * Builds an artifact from one HP PPM task. It reads the task by id over SOAP, writes its fields,
 * references, assigned resources and notes through a value conversion bound to the working copy,
 * and reads the task version with a REST GET. When the field profile asks for parent or children,
 * it searches all tasks of the handle's project, reads each result page back into full tasks,
 * sorts them by task sequence and derives the hierarchy from sequence positions and outline
 * levels. When worklogs are asked for, a worklog retriever supplies them and they are stored
 * sorted.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.hp.ppm.HpPpmConstants;
import com.selvovo.connector.hp.ppm.model.Activity;
import com.selvovo.connector.hp.ppm.model.Assignment;
import com.selvovo.connector.hp.ppm.model.HpPpmTaskReference;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestTask;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapResource;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.model.soap.SearchTasksResponse;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFieldTemplates;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;
import com.selvovo.connector.hp.ppm.search.HpPpmTaskProjectSearchOperation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Serves as the starting point for workplan retrieval/querying.
 */
public class HpPpmTaskRetriever {

	private final SoapClient soapClient;
	private final RestClient restClient;
	private final ArtifactRepository repository;
	private final ArtifactService service;
	private final ArtifactFieldProfile profile;
	private final Conversions conversions;

	/**
	 * Orders tasks ascending by task sequence; a null on either side throws ConnectorException
	 * rather than being placed first or last.
	 */
	private static final class SequenceComparator implements Comparator<HpPpmSoapTask> {
		@Override
		public int compare(@Nullable HpPpmSoapTask task, @Nullable HpPpmSoapTask comparedTask) {
			if (task != null && comparedTask != null) {
				return Integer.compare(task.getTaskSequence(), comparedTask.getTaskSequence());
			} else {
				throw new ConnectorException("Tasks being compared must not be null");
			}
		}
	}

	public HpPpmTaskRetriever(SoapClient soapClient, RestClient restClient, ArtifactRepository repository,
			ArtifactService service, ArtifactFieldProfile profile, Conversions conversions) {
		this.soapClient = soapClient;
		this.restClient = restClient;
		this.repository = repository;
		this.service = service;
		this.profile = profile;
		this.conversions = conversions;

	}

	/**
	 * Reads the task for the {@code handle} via SOAP, then, depending on the field profile, retrieves the
	 * workplan tasks of the project (for parent and children) and the task's worklogs. The task version is
	 * read via the REST call /pm/tasks/{taskId}.
	 *
	 * @param handle the handle of the HP PPM task
	 * @param workingCopy the working copy the task attributes are written to
	 * @throws ArtifactNotFoundException if the task is not found
	 */
	public Artifact retrieve(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) throws ArtifactNotFoundException {
		// The order matters: setStandardAttributes applies ID first and later calls getVersion,
		// which reads ID back from the working copy; hierarchy and worklogs come after the
		// standard attributes.
		HpPpmSoapTask task = retrieveSingleTask(handle);
		ToEntityValueConversion forEntity = conversions.forEntity(workingCopy);

		setStandardAttributes(workingCopy, task, forEntity);

		handleArtifactLinks(handle, task, forEntity);
		handleWorklogs(workingCopy, task, forEntity);

		return workingCopy.toArtifact();
	}

	/**
	 * Reads a one-element id list over SOAP; getTaskFromResults then picks the task whose id
	 * matches, so an empty or non-matching reply becomes ArtifactNotFoundException.
	 */
	private HpPpmSoapTask retrieveSingleTask(ArtifactHandle handle) {
		List<HpPpmSoapTask> results = new HpPpmReadTasksOperation(soapClient).readTasks(Lists.newArrayList(
				handle.getAttributeChecked(HpPpmFieldTemplates.ID)));
		return getTaskFromResults(handle, results);
	}

	private void handleArtifactLinks(ArtifactHandle handle, HpPpmSoapTask task, ToEntityValueConversion forEntity) {
		if (shouldRetrieveArtifactLinks()) {
			List<HpPpmSoapTask> searchResults = getSearchResults(handle);
			setHierarchy(task, searchResults, forEntity);
		}
	}

	/**
	 * Either field alone triggers the full project search, and that search sets both PARENT and
	 * CHILDREN.
	 */
	private boolean shouldRetrieveArtifactLinks() {
		return profile.shouldRetrieve(HpPpmFields.PARENT) || profile.shouldRetrieve(HpPpmFields.CHILDREN);
	}

	/**
	 * Worklogs cost extra SOAP and REST calls, so they are fetched only when the profile asks for
	 * WORKLOGS.
	 */
	private void handleWorklogs(ArtifactWorkingCopy workingCopy, HpPpmSoapTask task, ToEntityValueConversion forEntity) {
		if (shouldRetrieveWorklogs()) {
			setWorklogs(workingCopy, task, forEntity);
		}
	}

	private boolean shouldRetrieveWorklogs() {
		return profile.shouldRetrieve(ArtifactFields.WORKLOGS);
	}

	/**
	 * Retrieves all tasks in the workplan.
	 */
	private List<HpPpmSoapTask> getSearchResults(ArtifactHandle handle) {
		// Restricts the project search to the handle's PROJECT attribute and to the task type; the
		// visitor fills results page by page during search.
		SearchDefinition searchDefinition = service.getSearchDefinition(HpPpmConstants.SEARCH_TYPE_PROJECT);
		searchDefinition.setAttribute(HpPpmFields.SEARCH_PROJECT,
				handle.getAttribute(HpPpmFields.PROJECT));

		searchDefinition.setAttribute(HpPpmFields.SEARCH_TYPE, HpPpmTypeOptionsOperation.TASK_TYPE);

		List<HpPpmSoapTask> results = new ArrayList<HpPpmSoapTask>();

		HpPpmRetrievalSoapPageVisitor<SearchTasksResponse> visitor = new HpPpmRetrievalSoapPageVisitor<SearchTasksResponse>(
				results);

		HpPpmTaskProjectSearchOperation searchFragmentOperation = new HpPpmTaskProjectSearchOperation(soapClient);
		// The sort after the search is required because findParent and findChildren index the list
		// by task sequence.
		searchFragmentOperation.search(searchDefinition, visitor);
		// order the results by task sequence
		Collections.sort(results, new SequenceComparator());

		return results;
	}

	/**
	 * Matching uses Long.equals, so ids are compared by value, not by reference.
	 */
	private HpPpmSoapTask getTaskFromResults(ArtifactHandle handle, List<HpPpmSoapTask> tasks) {
		Long id = handle.getAttributeChecked(HpPpmFields.ID);
		for (HpPpmSoapTask task : tasks) {
			if (task.getTaskId().equals(id)) {
				return task;
			}
		}
		throw new ArtifactNotFoundException(MessageFormat.format("Did not find task ''{0}'' in workplan", id));
	}

	private void setStandardAttributes(ArtifactWorkingCopy workingCopy, HpPpmSoapTask task,
			ToEntityValueConversion forEntity) {
		// The same task id feeds both ID and FORMATTED_ID.
		forEntity.convert(task.getTaskId()).applyTo(HpPpmFields.ID);
		forEntity.convert(task.getTaskId()).applyTo(HpPpmFields.FORMATTED_ID);
		forEntity.convert(task.getTaskName()).applyTo(HpPpmFields.NAME);
		forEntity.convert(task.getTaskStatus()).applyTo(HpPpmFields.STATUS);
		forEntity.convert(getTaskUrl(task)).applyTo(HpPpmFields.LOCATION);
		forEntity.convert(task.getDescription()).applyTo(HpPpmFields.TASK_DESCRIPTION);
		forEntity.convert(task.getPriority()).applyTo(HpPpmFields.PRIORITY);

		forEntity.convert(task.getSchedulingBean().getScheduledDuration()).applyTo(HpPpmFields.SCHEDULED_DURATION);
		forEntity.convert(task.getSchedulingBean().getScheduledEffort()).applyTo(HpPpmFields.SCHEDULED_EFFORT);

		forEntity.convert(task.getSchedulingBean().getConstraintType()).applyTo(HpPpmFields.CONSTRAINT_TYPE);
		forEntity.convert(task.getIsMilestone()).applyTo(HpPpmFields.IS_MILESTONE);
		forEntity.convert(task.getIsMajorMilestone()).applyTo(HpPpmFields.IS_MAJOR_MILESTONE);
		forEntity.convert(task.getIsMilestoneManualConversion()).applyTo(HpPpmFields.MILESTONE_AUTO_COMPLETES);

		forEntity.convert(task.getActuals().getActualEffort()).applyTo(HpPpmFields.TOTAL_ACTUAL_EFFORT);
		forEntity.convert(task.getOutlineLevel()).applyTo(HpPpmFields.OUTLINE_LEVEL);
		forEntity.convert(task.getActuals().getPercentComplete()).applyTo(HpPpmFields.PERCENT_COMPLETE);
		// REVISION is the decimal string of the hashed attributes, so a hash of 12345 is stored as
		// "12345".
		forEntity.convert(String.valueOf(task.getHashedAttributesForRevision())).applyTo(HpPpmFields.REVISION);
		// Only the exact, case-sensitive statuses "completed" and "cancelled" give true; any other
		// value, null included, gives false.
		forEntity.convert(isClosed(task.getTaskStatus())).applyTo(HpPpmFields.CLOSED);
		// Each retrieval costs one REST round trip here, and it needs ID already applied to the
		// working copy.
		forEntity.convert(getVersion(workingCopy)).applyTo(HpPpmFields.VERSION);

		forEntity.convert(task.getSchedulingBean().getScheduledStart()).applyTo(HpPpmFields.SCHEDULED_START);
		forEntity.convert(task.getSchedulingBean().getScheduledFinish()).applyTo(HpPpmFields.SCHEDULED_FINISH);
		forEntity.convert(task.getSchedulingBean().getConstraintDate()).applyTo(HpPpmFields.CONSTRAINT_DATE);

		// References whose target type code is 59 go to TASK_REFERENCES and those with 56 to
		// URL_REFERENCES; references with any other code are not stored.
		forEntity.convert(getTaskReferences(task, 59)).applyTo(
				HpPpmFields.TASK_REFERENCES);
		forEntity.convert(task.getPredecessors()).applyTo(HpPpmFields.PREDECESSORS);
		forEntity.convert(getTaskReferences(task, 56)).applyTo(
				HpPpmFields.URL_REFERENCES);
		forEntity.convert(task.getRoleBean()).applyTo(HpPpmFields.ASSIGNED_ROLE);

		convertAssignedResources(task, forEntity);

		forEntity.convert(task.getNotes()).applyTo(ArtifactFields.COMMENTS);

		// Without an activity, ACTIVITY_ID and ACTIVITY are left untouched.
		Activity activity = task.getActivity();
		if (activity != null) {
			forEntity.convert(activity.getActivityId()).applyTo(HpPpmFields.ACTIVITY_ID);
			forEntity.convert(activity.getActivityName()).applyTo(HpPpmFields.ACTIVITY);
		}
	}

	/**
	 * A resource named in several assignments is stored once, as judged by HpPpmSoapResource
	 * equality; the HashSet gives the list no defined order.
	 */
	private void convertAssignedResources(HpPpmSoapTask task, ToEntityValueConversion forEntity) {
		// collect the distinct resources of all assignments
		Set<HpPpmSoapResource> assignments = Sets.newHashSet();
		for (Assignment a : task.getAssignments()) {
			assignments.addAll(a.getResources());
		}
		forEntity.convert(Lists.newArrayList(assignments)).applyTo(HpPpmFields.ASSIGNED_RESOURCES);
	}

	/** Gets more task info (including task version) via the HP PPM REST API */
	private Long getVersion(ArtifactWorkingCopy workingCopy) {
		// The working copy's ID fills the {taskId} placeholder; the version comes from the payload
		// of the response.
		return restClient.createGet("/pm/tasks/{taskId}", workingCopy.getAttributeChecked(HpPpmFields.ID))
				.execute(HpPpmRestTask.class).getPayload().getVersion();
	}

	private List<HpPpmTaskReference> getTaskReferences(HpPpmSoapTask task, int targetTypeCode) {
		// The stream filter keeps the original order of the matching references.
		return task.getReferences().stream().filter(x -> x.getTargetTypeCode() == targetTypeCode)
				.collect(Collectors.toList());
	}

	private boolean isClosed(String taskStatus) {
		return "completed".equals(taskStatus)
				|| "cancelled".equals(taskStatus);
	}

	private String getTaskUrl(HpPpmSoapTask task) {
		Long taskId = task.getTaskId();
		// Appends the leaf-task path with the id to the repository's normalized location, so task
		// id 42 yields a URL ending in "?taskId=42".
		return repository.getNormalizedLocation().toASCIIString() + "/workplan/OpenLeafTask.do?taskId=" + taskId;
	}

	/**
	 * this sets <b>only</b> the parent and children of the {@code targetTask}
	 */
	private void setHierarchy(HpPpmSoapTask targetTask, List<HpPpmSoapTask> searchResults,
			ToEntityValueConversion forEntity) {
		setParent(targetTask, searchResults, forEntity);
		setChildren(targetTask, searchResults, forEntity);
	}

	private void setParent(HpPpmSoapTask targetTask, List<HpPpmSoapTask> tasks, ToEntityValueConversion forEntity) {
		HpPpmSoapTask parent = findParent(targetTask, tasks);
		forEntity.convert(parent).applyTo(HpPpmFields.PARENT);
		// SEQUENCE_NUMBER is set only on this path, that is, only when parent or children are
		// retrieved.
		forEntity.convert(targetTask.getTaskSequence()).applyTo(HpPpmFields.SEQUENCE_NUMBER);
	}

	/**
	 * Walks backwards from the target's sequence position and returns the nearest task exactly one
	 * outline level higher. Example: sorted levels [1, 2, 3, 2], target sequence 4 at level 2: the
	 * first four tasks reversed are [2, 3, 2, 1], so the level-2 and level-3 tasks are skipped and
	 * the level-1 task is returned. If no earlier task is one level higher, the result is null.
	 */
	@VisibleForTesting
	@Nullable
	HpPpmSoapTask findParent(HpPpmSoapTask targetTask, List<HpPpmSoapTask> tasks) {
		// the tasks are expected to be sorted by task sequence
		if (tasks.size() < targetTask.getTaskSequence()) {
			// A sequence beyond the list size, such as sequence 5 with four tasks, has no position
			// in the list, so no parent is reported.
			return null;
		}

		// The view covers indexes 0 to sequence minus one, so with one-based sequences it ends
		// with the target itself, which can never match its own level minus one.
		List<HpPpmSoapTask> tasksBeforeTarget = tasks.subList(0, targetTask.getTaskSequence());

		// work backwards from 'targetTask'. Continue up until outline level is one less than targetTask and return that
		// one
		Collections.reverse(tasksBeforeTarget);
		for (HpPpmSoapTask task : tasksBeforeTarget) {
			if (task.getOutlineLevel() == targetTask.getOutlineLevel() - 1) {
				return task;
			}
		}

		return null;
	}

	private void setChildren(HpPpmSoapTask targetTask, List<HpPpmSoapTask> tasks, ToEntityValueConversion forEntity) {
		// An empty list, not null, is applied when nothing qualifies.
		List<HpPpmSoapTask> children = findChildren(targetTask, tasks);
		forEntity.convert(children).applyTo(HpPpmFields.CHILDREN);
	}

	private List<HpPpmSoapTask> findChildren(HpPpmSoapTask targetTask, List<HpPpmSoapTask> tasks) {
		List<HpPpmSoapTask> childTasks = new ArrayList<HpPpmSoapTask>();

		// Scans from the index equal to the target's sequence to the end of the list.
		List<HpPpmSoapTask> tasksAfterTarget = tasks.subList(targetTask.getTaskSequence(), tasks.size());
		for (HpPpmSoapTask task : tasksAfterTarget) {
			// Only tasks exactly one level deeper are collected, so grandchildren are skipped.
			// Example: target at level 2 followed by levels [3, 4, 3, 2] gives the two level-3
			// tasks, and the level-2 task ends the scan.
			if (targetTask.getOutlineLevel() == task.getOutlineLevel() - 1) {
				childTasks.add(task);
			} else if (targetTask.getOutlineLevel() == task.getOutlineLevel()
					&& !targetTask.getTaskId().equals(task.getTaskId())) {
				// A different task at the target's level closes the target's subtree; the id check
				// keeps the target itself from ending the scan.
				return childTasks;
			}
		}

		return childTasks;
	}

	private void setWorklogs(ArtifactWorkingCopy workingCopy, HpPpmSoapTask task, ToEntityValueConversion forEntity) {
		// The retriever receives the task itself plus both clients and the repository to fetch its
		// time sheets.
		HpPpmWorklogRetriever hpPpmWorklogRetriever = new HpPpmWorklogRetriever(task, soapClient, restClient, repository);

		@SuppressWarnings("unchecked")
		List<Worklog> workLogs = forEntity.convert(hpPpmWorklogRetriever.getTimeSheets()).toTypeOf(
				ArtifactFields.WORKLOGS);

		// A null or empty conversion leaves WORKLOGS unset on the working copy instead of writing
		// an empty list.
		if (workLogs == null || workLogs.isEmpty()) {
			return;
		}
		workingCopy.setAttribute(ArtifactFields.WORKLOGS, hpPpmWorklogRetriever.sortWorklogs(workLogs));
	}

	/**
	 * Each search response page carries only task ids, so every page costs one more SOAP read to
	 * get full tasks. These are appended to the list owned by getSearchResults in page order;
	 * sorting happens only after the search ends.
	 */
	private class HpPpmRetrievalSoapPageVisitor<T extends SearchTasksResponse> extends SoapPageVisitor<T> {

		private final List<HpPpmSoapTask> results;

		public HpPpmRetrievalSoapPageVisitor(List<HpPpmSoapTask> results) {
			this.results = results;
		}

		@Override
		public void acceptResponse(T response) {
			List<Long> ids = response.getIds();
			List<HpPpmSoapTask> tasks = new HpPpmReadTasksOperation(soapClient).readTasks(ids);
			results.addAll(tasks);
		}
	}
}
