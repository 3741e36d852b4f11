/*
 * Finds the time entries whose task field equals a given task ID with one find call, and returns
 * them with their date, hours, user, task and timesheet values. It holds only the SoapClient
 * passed in, so a new instance can be made per lookup, as setWorklogs does.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;

import java.util.List;

public class PpmProTimesheetRetriever {

    private final SoapClient soapClient;

    private static final String TIME_ENTRY_ENTITY_TYPE_ID = "66";
    /**
     * Date the time entry was logged
     */
    public static final String ENTRY_DATE_FIELD_ID = "6607";

    /**
     * Amount of time logged
     */
    public static final String ENTRY_HOURS_FIELD_ID = "6608";

    /**
     * User the time was logged for
     */
    public static final String ENTRY_USER_FIELD_ID = "6612";

    /**
     * Task associated with the given time entry
     */
    public static final String ENTRY_TASK_FIELD_ID = "6654";

    /**
     * Timesheet value for the given time entry
     */
    public static final String ENTRY_TIMESHEET_FIELD_ID = "6682";

    public PpmProTimesheetRetriever(SoapClient soapClient) {
        this.soapClient = soapClient;
    }

    /**
     * The task field is both the search criterion and a requested field, so each returned entry
     * also carries its task ID. The list comes straight from the response, without filtering or
     * sorting.
     */
    public List<PpmProEntityObject> retrieveTimeEntries(String taskId) {
        PpmProFindEntityRequest findEntriesRequest = new PpmProFindEntityRequest(TIME_ENTRY_ENTITY_TYPE_ID);
        findEntriesRequest.addValuePair(ENTRY_TASK_FIELD_ID, taskId);
        findEntriesRequest.addFieldRequest(ENTRY_DATE_FIELD_ID);
        findEntriesRequest.addFieldRequest(ENTRY_HOURS_FIELD_ID);
        findEntriesRequest.addFieldRequest(ENTRY_USER_FIELD_ID);
        findEntriesRequest.addFieldRequest(ENTRY_TASK_FIELD_ID);
        findEntriesRequest.addFieldRequest(ENTRY_TIMESHEET_FIELD_ID);
        return soapClient.doCall(PpmProFindEntityResponse.class, findEntriesRequest).getEntityObject();
    }
}
