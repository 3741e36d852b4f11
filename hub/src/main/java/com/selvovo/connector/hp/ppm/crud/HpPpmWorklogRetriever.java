/*
 * Collects the timesheets relevant to one task. The user set is the task's assigned resources
 * joined with the users from resource pools. For each user, the timesheet policy gives a period
 * type id. A SOAP search lists that user's timesheet ids, and each timesheet is fetched over SOAP
 * and its period over REST. Only timesheets whose period type equals the policy's are kept. Users
 * are iterated from a HashSet, so results are grouped by user in no fixed order.
 */
package com.selvovo.connector.hp.ppm.crud;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.hp.ppm.HpPpmUrlBuilder;
import com.selvovo.connector.hp.ppm.model.Assignment;
import com.selvovo.connector.hp.ppm.model.TimeSheet;
import com.selvovo.connector.hp.ppm.model.rest.TimePeriod;
import com.selvovo.connector.hp.ppm.model.rest.TimeSheetPolicyList;
import com.selvovo.connector.hp.ppm.model.soap.GetTimeSheetRequest;
import com.selvovo.connector.hp.ppm.model.soap.GetTimeSheetResponse;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapResource;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.model.soap.SearchTimeSheetsRequest;
import com.selvovo.connector.hp.ppm.model.soap.SearchTimeSheetsResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HpPpmWorklogRetriever {

    private final HpPpmSoapTask task;
    private final SoapClient client;
    private final RestClient restClient;
    private final ArtifactRepository repository;

    public HpPpmWorklogRetriever(HpPpmSoapTask task, SoapClient client, RestClient restClient,
            ArtifactRepository repository) {
        super();
        this.task = task;
        this.client = client;
        this.restClient = restClient;
        this.repository = repository;
    }

    public List<TimeSheet> getTimeSheets() {
        return getTimeSheets(task);
    }

    /**
     * Sorts the given list in place by ascending START and returns that same list. Each worklog
     * must have a START value, read with getAttributeChecked.
     */
    @VisibleForTesting
    List<Worklog> sortWorklogs(List<Worklog> worklogs) {
        worklogs.sort((Worklog worklog1, Worklog worklog2) -> worklog1
                .getAttributeChecked(WorklogFields.START)
                        .compareTo(worklog2.getAttributeChecked(WorklogFields.START)));

        return worklogs;
    }

    /**
     * Both sources go into one set, so a user who is both assigned and in a pool is queried once.
     */
    private List<TimeSheet> getTimeSheets(HpPpmSoapTask soapTask) {
        Set<Long> users = getAssignedUsers(soapTask);
        users.addAll(new HpPpmResourcePoolRetriever(client, repository).getUsersFromResourcePools());
        return getTimeSheetsForUsers(users);
    }

    /**
     * Flattens the resource ids of every resource in every assignment; an empty result is possible
     * when the task has no assignments.
     */
    private Set<Long> getAssignedUsers(HpPpmSoapTask soapTask) {
        Set<Long> resources = new HashSet<Long>();

        for (Assignment assignment : soapTask.getAssignments()) {
            for (HpPpmSoapResource resource : assignment.getResources()) {
                resources.add(resource.getResourceId());
            }
        }

        return resources;
    }

    /**
     * Each user costs one policy GET and one SOAP search, and each of the user's timesheets costs
     * one SOAP get plus one REST period lookup.
     */
    private List<TimeSheet> getTimeSheetsForUsers(Set<Long> users) {
        List<TimeSheet> timeSheets = new ArrayList<>();
        for (Long user : users) {
            String periodTypeId = getTimePeriodIdForUser(user);

            Set<Long> timeSheetIds = getAllTimeSheetIdsForUser(user);

            for (Long timeSheetId : timeSheetIds) {
                GetTimeSheetRequest getRequest = new GetTimeSheetRequest(timeSheetId);
                TimeSheet timeSheet = client.doCall("TimeService", GetTimeSheetResponse.class, getRequest)
                        .getTimeSheet();

                TimePeriod timePeriod = restClient
                        .doGet(new HpPpmUrlBuilder().forTimePeriod(timeSheet.getPeriodId()).toTimePeriodUrl(),
                                TimePeriod.class);
                // Plain string equality; a period whose type differs from the user's policy, or is
                // null, is dropped.
                if (periodTypeId.equals(timePeriod.getType())) {
                    timeSheets.add(timeSheet);
                }
            }
        }
        return timeSheets;
    }

    /**
     * Throws NullPointerException when the user's policy list has no PeriodTypeId parameter, which
     * stops the whole retrieval.
     */
    private String getTimePeriodIdForUser(Long user) {
        TimeSheetPolicyList timeSheetPoliciesList = restClient.doGet(
                new HpPpmUrlBuilder().forResource(String.valueOf(user)).toTimeSheetPoliciesUrl(),
                TimeSheetPolicyList.class);

        return checkNotNull(timeSheetPoliciesList.getParameter("PeriodTypeId"));
    }

    /**
     * The ids are put into a set, so duplicates returned by the search are fetched only once.
     */
    private Set<Long> getAllTimeSheetIdsForUser(Long user) {
        SearchTimeSheetsRequest searchRequest = new SearchTimeSheetsRequest(user);

        Set<Long> timeSheetIds = new HashSet<>();
        timeSheetIds
                .addAll(client
                        .doCall("TimeService", SearchTimeSheetsResponse.class, searchRequest)
                        .getTimeSheetIds());
        return timeSheetIds;
    }
}
