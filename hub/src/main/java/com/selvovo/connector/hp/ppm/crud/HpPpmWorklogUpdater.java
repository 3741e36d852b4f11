/*
 * Writes a delta of worklog creations, updates and deletions into HP PPM time sheets over REST. An
 * organizer groups the worklogs per resource. Each group is sorted by start date and cut into time
 * periods, which the server returns for the period type in that resource's time sheet policy. For
 * each period, a new time sheet is POSTed, or the existing sheet's lines are merged and PUT back.
 * Non-fatal failures are stored in one shared field, and the last one stored is thrown after every
 * resource has been processed.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.hp.ppm.HpPpmDateConverter;
import com.selvovo.connector.hp.ppm.HpPpmUrlBuilder;
import com.selvovo.connector.hp.ppm.crud.HpPpmWorklogActionWrapper.WorklogAction;
import com.selvovo.connector.hp.ppm.model.rest.TimeActual;
import com.selvovo.connector.hp.ppm.model.rest.TimeActuals;
import com.selvovo.connector.hp.ppm.model.rest.TimeEfforts;
import com.selvovo.connector.hp.ppm.model.rest.TimePeriodElement;
import com.selvovo.connector.hp.ppm.model.rest.TimePeriods;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheet;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheetCreate;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheetLines;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheetLinesUpdate;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheetPolicyList;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheetUpdate;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheets;
import com.selvovo.connector.hp.ppm.schema.HpPpmFieldTemplates;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;
import com.selvovo.connector.hp.ppm.schema.HpPpmRepositorySchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmWorklogUpdater {
	/**
	 * Work item ID written on new lines and matched against the work item ID of existing time
	 * sheet lines.
	 */
	private final String taskId;
	private final String projectId;
	/**
	 * Assigned resource IDs of the task, held in a HashSet so duplicates collapse; it is one of
	 * the two ways a worklog's worker is accepted.
	 */
	private final Set<String> resourceIds;
	private final SoapClient soapClient;
	private final RestClient restClient;
	/**
	 * Zone used to format a worklog's date when the time period containing it is looked up.
	 */
	private final TimeZone repositoryTimeZone;
	private final ArtifactRepository repository;
	
	/**
	 * Orders wrappers by the given field of their worklog; a null wrapper fails fast in
	 * checkNotNull.
	 */
	private static class WorklogComparator<T extends Comparable<T>> implements Comparator<HpPpmWorklogActionWrapper> {
		private final FieldTemplate<T> fieldToCompareWith;
		
		public WorklogComparator(FieldTemplate<T> fieldToCompareWith) {
			this.fieldToCompareWith = fieldToCompareWith;
		}
		
		@Override
		public int compare(@Nullable HpPpmWorklogActionWrapper o1, @Nullable HpPpmWorklogActionWrapper o2) {
			return Preconditions.checkNotNull(o1).getWorklog().getAttributeChecked(fieldToCompareWith).compareTo(Preconditions.checkNotNull(o2).getWorklog().getAttributeChecked(fieldToCompareWith));
		}
	}
	
	/**
	 * Latest recoverable failure; each new failure overwrites the previous one, so writeWorklogs
	 * reports only the last.
	 */
	@Nullable
	private ConnectorException createOrUpdateException = null;
	
	public HpPpmWorklogUpdater(Artifact artifact, SoapClient soapClient, RestClient restClient, ArtifactRepository repository, Conversions conversions) {
		ToModelValueConversion artifactConversion = conversions.forEntity(artifact);

		// The task and project IDs must convert to non-null values, or construction fails with a
		// NullPointerException.
		taskId = Preconditions.checkNotNull(artifactConversion.convertValueOf(HpPpmFieldTemplates.ID).to(String.class));
		projectId = Preconditions.checkNotNull(artifactConversion.convertValueOf(ArtifactFields.PROJECT).to(String.class));
		resourceIds = Sets.newHashSet(artifactConversion.convertValueOf(HpPpmFields.ASSIGNED_RESOURCES).toListOf(String.class));
		
		this.soapClient = soapClient;
		this.restClient = restClient;
		this.repository = repository;
		this.repositoryTimeZone = TimeZone.getTimeZone(repository.getAttributeChecked(HpPpmRepositorySchema.TIME_ZONE).getId());
	}
	

	/**
	 * Gets time sheet policies for all resources assigned to the work object for a given worklog, processes
	 * these according the time sheet policies for the user, and then
	 * tries to create or update a time sheet for each time period represented by a given worklog.
	 * 
	 * @param delta - captures all creation, update, and deletions of worklogs that are to be
	 * persisted
	 */
	public void writeWorklogs(WorklogsDelta delta) {
		// The organizer also receives the repository's own resource ID, which may be null because
		// getAttribute is used rather than getAttributeChecked.
		HpPpmWorklogOrganizer worklogOrganizer = new HpPpmWorklogOrganizer(delta, repository.getAttribute(HpPpmRepositorySchema.RESOURCE_ID));
		Map<String, List<HpPpmWorklogActionWrapper>> resourcesToWorklogs = worklogOrganizer.getResourceIdsToWorklogs();
		
		for (Entry<String, List<HpPpmWorklogActionWrapper>> resourcesToWorklogsEntry : resourcesToWorklogs.entrySet()) {
			String resourceId = resourcesToWorklogsEntry.getKey();
			TimeSheetPolicyList timeSheetPoliciesList = getPoliciesForResource(resourceId);
			// Every resource's policy must carry a PeriodTypeId parameter; if it is missing, the
			// whole write aborts with a NullPointerException rather than a stored failure.
			Map<TimePeriodElement, List<HpPpmWorklogActionWrapper>> timePeriodsToWorklogs = organizeWorklogsByTimePeriod(resourcesToWorklogsEntry.getValue(), 
				Preconditions.checkNotNull(timeSheetPoliciesList.getParameter("PeriodTypeId")), worklogOrganizer);
			
			for (Entry<TimePeriodElement, List<HpPpmWorklogActionWrapper>> timePeriodsToWorklogsEntry : timePeriodsToWorklogs.entrySet()) {
				TimePeriodElement timePeriod = timePeriodsToWorklogsEntry.getKey();
				// With no sheet for this resource and period, a new sheet holding a single line
				// for this task is created; otherwise the existing sheet's lines are merged.
				TimeSheet existingTimeSheet = findExistingTimeSheet(resourceId, timePeriod);
				
				if (existingTimeSheet == null) {
					TimeSheetCreate timeSheet = buildTimesheet(resourceId, timePeriodsToWorklogsEntry.getValue(), timePeriod, timeSheetPoliciesList);
					createTimeSheet(timeSheet);
				} else {
					updateTimeSheetsForTimePeriod(existingTimeSheet, timePeriod, timePeriodsToWorklogsEntry.getValue(), resourceId);
				}
			}
		}

		if (createOrUpdateException != null) {
			// Any exception encountered meant we could not save some of the worklogs,
			// so the last one recorded is reported to the caller.
			throw createOrUpdateException;
		}
	}
	
	private void updateTimeSheetsForTimePeriod(TimeSheet timeSheet, TimePeriodElement timePeriod, List<HpPpmWorklogActionWrapper> worklogsForTimePeriod, String resourceId) {
		HpPpmWorklogShowLevel showLevel = timeSheet.getPolicyList().getBucketShowLevel();
		HpPpmWorklogReportingMethod reportingMethod = timeSheet.getPolicyList().getBucketReportMethod();
		
		// A null or PERCENT reporting method, or a null or PERIOD show level, is recorded as a
		// failure, and the sheet is left untouched.
		if (reportingMethod == null || reportingMethod == HpPpmWorklogReportingMethod.PERCENT) {
			createOrUpdateException = new ConnectorException(MessageFormat.format(
				"Reporting method ''{0}'' is unsupported. Failed to update timesheet ''{1}'' with resource ''{2}''", reportingMethod, timeSheet.getId(), resourceId));
		} else if (showLevel == null || showLevel == HpPpmWorklogShowLevel.PERIOD) {
			createOrUpdateException = new ConnectorException(MessageFormat.format(
				"Bucket show level ''{0}'' is unsupported. Failed to update timesheet ''{1}'' with resource ''{2}''", showLevel, timeSheet.getId(), resourceId));
		} else {
			List<TimeSheetLinesUpdate> updatedTimeSheetLines = new ArrayList<TimeSheetLinesUpdate>();
			boolean alreadyHaveLineForWorkItem = false;
			// Every existing line is sent back in the PUT, so lines for other work items pass
			// through unchanged and are not dropped.
			TimeSheetLines timeSheetLines = restClient.doGet(
					new HpPpmUrlBuilder().forTimeSheet(timeSheet.getId()).toTimeSheetLinesUrl(), TimeSheetLines.class);
			List<TimeEfforts> newEfforts = buildEfforts(worklogsForTimePeriod, timePeriod);
			
			for (TimeSheetLinesUpdate timeSheetLine : timeSheetLines.getTimeSheetLines()) {
				if (taskId.equals(timeSheetLine.getWorkItemId())){
					// Only the efforts of the line's first actual are reconciled with the new
					// per-day efforts.
					List<TimeEfforts> originalEfforts = timeSheetLine.getActuals().getActuals().get(0).getEfforts();
					List<TimeEfforts> reconciledEfforts = reconcileOriginalAndNewEfforts(originalEfforts, newEfforts);
					updatedTimeSheetLines.add(new TimeSheetLinesUpdate(timeSheetLine.getId(), new TimeActuals(
						Arrays.asList(new TimeActual(reconciledEfforts)), "common")));
					alreadyHaveLineForWorkItem = true;
				} else {
					updatedTimeSheetLines.add(timeSheetLine);
				}
			}
			
			// The sheet has no line for this task yet, so a TASK line carrying only the new
			// efforts is appended.
			if (!alreadyHaveLineForWorkItem){
				List<TimeActual> actualList = new ArrayList<TimeActual>(Arrays.asList(new TimeActual(newEfforts)));
				TimeActuals actuals = new TimeActuals(actualList, "common");
				updatedTimeSheetLines.add(new TimeSheetLinesUpdate(taskId, "TASK", actuals, projectId));
			}
			
			updateTimeSheet(timeSheet.getId(), resourceId, updatedTimeSheetLines);
		}
	}
	
	private void updateTimeSheet(String timeSheetId, String resourceId, List<TimeSheetLinesUpdate> updatedTimeSheetLines) {
		TimeSheetUpdate timeSheetUpdate = new TimeSheetUpdate(resourceId, updatedTimeSheetLines);
		restClient.createPut(new HpPpmUrlBuilder().forTimeSheet(timeSheetId).toTimeSheetUrl()).execute(Void.class, timeSheetUpdate);
	}
	
	private TimeSheetPolicyList getPoliciesForResource(String resourceId) {
		String url = new HpPpmUrlBuilder().forResource(resourceId).toTimeSheetPoliciesUrl();
		return restClient.doGet(url, TimeSheetPolicyList.class);
	}
	
	private Map<TimePeriodElement, List<HpPpmWorklogActionWrapper>> organizeWorklogsByTimePeriod(List<HpPpmWorklogActionWrapper> worklogs, String timePeriodTypeId, HpPpmWorklogOrganizer worklogOrganizer) {
		// Sorting by start date is what lets the loop below open a new period only when a worklog
		// starts after the current period's end.
		List<HpPpmWorklogActionWrapper> worklogsDateSorted = FluentIterable.from(worklogs)
				.toSortedList(new WorklogComparator<Date>(WorklogFields.START));

		Map<TimePeriodElement, List<HpPpmWorklogActionWrapper>> timePeriodsToDateSortedWorklogs = new LinkedHashMap<TimePeriodElement, List<HpPpmWorklogActionWrapper>>();
		TimePeriodElement timePeriod = null;
		Date timePeriodEndDate = null;
		List<HpPpmWorklogActionWrapper> worklogsForThisTimePeriod = new ArrayList<HpPpmWorklogActionWrapper>();
		
		for(HpPpmWorklogActionWrapper worklogWrapper : worklogsDateSorted) {
			// The resource-pool check runs first and makes a fresh SOAP retrieval for each
			// worklog; the assignment check runs only when the worker is not in a pool. A worker
			// who fails both checks is skipped with a stored failure.
			if (!workerIsInResourcePools(worklogWrapper, worklogOrganizer) && !validateWorkerIsAssignedToTask(worklogWrapper, worklogOrganizer)){		
				createOrUpdateException = new ConnectorException(MessageFormat.format(
					"Could not {0} worklog with duration {1} minutes for resource ID {2} because this resource is not assigned to the task or in the configured resource pool.",
					worklogWrapper.getWorklogAction().toString().toLowerCase(Locale.ENGLISH),
					worklogWrapper.getWorklog().getAttributeChecked(WorklogFields.DURATION).getAsMinutes(),
					worklogOrganizer.getWorklogWorkerId(worklogWrapper.getWorklog())));
			} else {
				Date worklogStartDate = worklogWrapper.getWorklog().getAttributeChecked(WorklogFields.START);
				// Example with weekly periods: worklogs on Monday and Wednesday share the period
				// fetched for Monday, and one on the next Tuesday flushes that group and fetches a
				// new period. A worklog starting exactly at the period end stays in the current
				// period, because after() is strict.
				if (timePeriodEndDate == null || worklogStartDate.after(timePeriodEndDate)) {
					timePeriodsToDateSortedWorklogs = addWorklogsForTimePeriod(worklogsForThisTimePeriod, timePeriod, timePeriodsToDateSortedWorklogs);
					timePeriod = getTimePeriod(timePeriodTypeId, worklogStartDate);
					timePeriodEndDate = HpPpmDateConverter.convertToDateFromUtcFormat(timePeriod.getEndDate());
					
					worklogsForThisTimePeriod = new ArrayList<HpPpmWorklogActionWrapper>();
				}
				
				worklogsForThisTimePeriod.add(worklogWrapper);
			}
		}

		// Flushes the last group; the LinkedHashMap keeps periods in chronological order.
		return addWorklogsForTimePeriod(worklogsForThisTimePeriod, timePeriod, timePeriodsToDateSortedWorklogs);
	}
	
	private Map<TimePeriodElement, List<HpPpmWorklogActionWrapper>> addWorklogsForTimePeriod(List<HpPpmWorklogActionWrapper> worklogsForThisTimePeriod,
			@Nullable TimePeriodElement timePeriod, Map<TimePeriodElement, List<HpPpmWorklogActionWrapper>> timePeriodsToDateSortedWorklogs) {
		// An empty group is ignored, which covers the first flush, when no period has been fetched
		// yet; a non-empty group always has a period, because one is fetched before the first
		// worklog is added.
		if (!worklogsForThisTimePeriod.isEmpty()) {
			List<HpPpmWorklogActionWrapper> uniqueWorklogsForThisTimePeriod = removeDuplicateDayWorklogs(worklogsForThisTimePeriod, Preconditions.checkNotNull(timePeriod));
			
			timePeriodsToDateSortedWorklogs.put(Preconditions.checkNotNull(timePeriod), uniqueWorklogsForThisTimePeriod);
		}
		
		return timePeriodsToDateSortedWorklogs;
	}
	
	//If there are multiple worklogs for a single day number of the time period, only one worklog is tracked.
	private List<HpPpmWorklogActionWrapper> removeDuplicateDayWorklogs(List<HpPpmWorklogActionWrapper> worklogs, TimePeriodElement timePeriod) {
		Map<Integer, HpPpmWorklogActionWrapper> dayNumsToWrappers = new LinkedHashMap<Integer, HpPpmWorklogActionWrapper>();
		
		for (HpPpmWorklogActionWrapper worklogWrapper : worklogs) {
			Integer dayNum = getDayNumForDateInTimePeriod(worklogWrapper.getWorklog().getAttributeChecked(WorklogFields.START), timePeriod);
			
			// A later worklog for the same day replaces the kept one only if the kept one is a
			// Delete. So Delete then Create keeps the Create, and Create then Delete keeps the
			// Create. The day keeps its original position in the map.
			if (dayNumsToWrappers.containsKey(dayNum) && !WorklogAction.Delete.equals(dayNumsToWrappers.get(dayNum).getWorklogAction())) {
				continue;
			}
			
			dayNumsToWrappers.put(dayNum, worklogWrapper);
		}
		
		return new ArrayList<HpPpmWorklogActionWrapper>(dayNumsToWrappers.values());
	}
	
	private TimePeriodElement getTimePeriod(String timePeriodTypeId, Date date) {
		// The period is looked up by this date string, formatted in the repository time zone.
		String dateStr = HpPpmDateConverter.convertDateToString(date, repositoryTimeZone);
		String url = new HpPpmUrlBuilder().forTimePeriodType(timePeriodTypeId).forDate(dateStr).toTimePeriodsUrl();
		TimePeriods periodList = restClient.doGet(url, TimePeriods.class);
		
		// A missing period throws an IllegalStateException, which is not caught here and aborts
		// the whole write.
		if (periodList.getPeriod() == null) {
			throw new IllegalStateException(MessageFormat.format("Expected at least one time period for time period type [{0}] and date [{1}]", timePeriodTypeId, dateStr));
		}
		
		return periodList.getPeriod();
	}
	
	@Nullable
	private TimeSheet findExistingTimeSheet(String resourceId, TimePeriodElement timePeriod) {
		TimeSheets timeSheets = restClient.doGet(
				new HpPpmUrlBuilder().forResource(resourceId).forTimePeriod(timePeriod.getId()).toTimeSheetsUrlForResourceAndTimePeriod(), TimeSheets.class);
		
		// When several sheets match, only the first is used.
		return timeSheets.getTimeSheets().isEmpty() ? null : timeSheets.getTimeSheets().get(0);
	}
	
	private TimeSheetCreate buildTimesheet(String resourceId, List<HpPpmWorklogActionWrapper> worklogs, TimePeriodElement timePeriod, TimeSheetPolicyList timeSheetPoliciesList) {
		// The new sheet has a single actual under the "common" key, holding one effort per day for
		// this task.
		List<TimeActual> actualList = new ArrayList<TimeActual>(Arrays.asList(new TimeActual(buildEfforts(worklogs, timePeriod))));
		TimeActuals actuals = new TimeActuals(actualList, "common");
		TimeSheetLinesUpdate timeSheetLines = new TimeSheetLinesUpdate(taskId, "TASK", actuals, projectId);

		return new TimeSheetCreate(timePeriod.getId(), resourceId, timeSheetPoliciesList, timeSheetLines);
	}
	
	private void createTimeSheet(TimeSheetCreate timeSheet) {
		restClient.createPost(new HpPpmUrlBuilder().toTimeSheetsUrl()).execute(Void.class, timeSheet);
	}
	
	private List<TimeEfforts> reconcileOriginalAndNewEfforts(List<TimeEfforts> originalEfforts, List<TimeEfforts> newEfforts){
		List<TimeEfforts> reconciledEfforts = new ArrayList<TimeEfforts>();
		// uniqueIndex throws on a repeated day number; the lists passed in come from deduplicated
		// per-day worklogs, so each day appears once.
		Map<Integer, TimeEfforts> newEffortsByDayNum = Maps.uniqueIndex(newEfforts, new Function<TimeEfforts, Integer>() {
			@Override
			public Integer apply(@Nullable TimeEfforts input) {
				return Preconditions.checkNotNull(input).getDayNum();
			}
		});

		// Original days keep their position, and a new effort for the same day replaces the old
		// one. Example: original {1:2.0, 3:1.5} and new {3:4.0, 5:0.5} give [1:2.0, 3:4.0, 5:0.5].
		for (TimeEfforts originalEffort : originalEfforts){
			TimeEfforts maybeNewEffort = newEffortsByDayNum.get(originalEffort.getDayNum());
			reconciledEfforts.add((maybeNewEffort != null) ? maybeNewEffort : originalEffort);
		}

		for (TimeEfforts newEffort : newEfforts){
			// New efforts already placed by the first loop are the same objects, so contains finds
			// them and only days absent from the original are appended.
			if (!reconciledEfforts.contains(newEffort)){
				reconciledEfforts.add(newEffort);
			}
		}
		
		return reconciledEfforts;
	}
	
	private List<TimeEfforts> buildEfforts(List<HpPpmWorklogActionWrapper> worklogs, TimePeriodElement timePeriod) {
		List<TimeEfforts> efforts = new ArrayList<TimeEfforts>();
		
		for(HpPpmWorklogActionWrapper worklogWrapper: worklogs) {
			int dayNum = getDayNumForDateInTimePeriod(worklogWrapper.getWorklog().getAttributeChecked(WorklogFields.START), timePeriod);
			Duration duration = worklogWrapper.getWorklog().getAttributeChecked(WorklogFields.DURATION);
			// Minutes are converted to hours, so 90 minutes gives 1.5. A Delete writes 0 hours,
			// which clears that day when it is merged into an existing line.
			double effort= WorklogAction.Delete.equals(worklogWrapper.getWorklogAction()) ? 0 : duration.getAsMinutes()/60.0;

			efforts.add(new TimeEfforts(dayNum, effort));
		}

		return efforts;		
	}
	
	private boolean workerIsInResourcePools(HpPpmWorklogActionWrapper worklogWrapper, HpPpmWorklogOrganizer worklogOrganizer) {
		String workerId = worklogOrganizer.getWorklogWorkerId(worklogWrapper.getWorklog());
		// A new retriever is built on every call, so pool members are fetched again for each
		// worklog.
		Set<Long> userIds = new HpPpmResourcePoolRetriever(soapClient, repository).getUsersFromResourcePools();
		
		// The worker ID must parse as a long; a non-numeric ID throws a NumberFormatException.
		return userIds.contains(Long.parseLong(workerId));
	}
	
	private boolean validateWorkerIsAssignedToTask(HpPpmWorklogActionWrapper wrapper, HpPpmWorklogOrganizer worklogOrganizer){
		String workerId = worklogOrganizer.getWorklogWorkerId(wrapper.getWorklog()); 
		// Compares the worker ID as a string against the task's assigned resource IDs.
		return (resourceIds.contains(workerId));
	}
	
	static int getDayNumForDateInTimePeriod(Date date, TimePeriodElement timePeriod){
		Date timePeriodStartDate = HpPpmDateConverter.convertToDateFromUtcFormat(timePeriod.getStartDate());
		// The start date must parse, or checkNotNull throws.
		long differenceInMs = (date.getTime() - Preconditions.checkNotNull(timePeriodStartDate).getTime());
				
		// toDays truncates, so a worklog 2 days and 5 hours after the period start gives 2, which
		// becomes day 3.
		return (int)TimeUnit.MILLISECONDS.toDays(differenceInMs) + 1; //dayNum is 1-based, i.e. if worklog is on the start date, then it's the first day of the week
	}
}
