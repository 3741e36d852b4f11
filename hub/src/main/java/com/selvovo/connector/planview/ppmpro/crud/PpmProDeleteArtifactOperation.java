/*
 * Deletes an entity after first deleting its time entries. Entries from the timesheet retriever
 * are grouped by the timesheet id in their field 6682, and one delete-entries request is sent per
 * timesheet with the ids of all its entries. The entity delete request is sent only after every
 * such request has completed without an exception.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.planview.ppmpro.model.PpmProDeleteEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProDeleteEntityResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProDeleteTimesheetEntriesRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProDeleteTimesheetEntriesResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PpmProDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private SoapClient soapClient;

    @Override
    protected void deleteArtifact(ArtifactHandle handle) {
        String entityTypeId = handle.getAttributeChecked(ArtifactFields.TYPE).getId();
        String entityId = handle.getAttributeChecked(PpmProArtifactHandleSchema.FORMATTED_ID);

        // Runs before the entity delete, so a failure here leaves the entity in place.
        deleteTimesheetEntries(entityId);

        PpmProDeleteEntityRequest payload = new PpmProDeleteEntityRequest(entityTypeId, entityId);
        soapClient.doCall(PpmProDeleteEntityResponse.class, payload);
    }

    private void deleteTimesheetEntries(String entityId) {
        PpmProTimesheetRetriever timesheetRetriever = new PpmProTimesheetRetriever(soapClient);
        List<PpmProEntityObject> entries = timesheetRetriever.retrieveTimeEntries(entityId);
        Map<String, List<String>> timesheetEntryMap = createTimesheetEntryMap(entries);

        // HashMap order is unspecified, so the order of the per-timesheet calls is too, and no
        // entries means no calls. Example: e1 and e2 in T1 and e3 in T2 give two requests, T1 with
        // [e1, e2] and T2 with [e3].
        for (Map.Entry<String, List<String>> entry : timesheetEntryMap.entrySet()) {
            PpmProDeleteTimesheetEntriesRequest deleteEntryRequest = new PpmProDeleteTimesheetEntriesRequest(
                    entry.getKey(), timesheetEntryMap.get(entry.getKey()));
            soapClient.doCall(PpmProDeleteTimesheetEntriesResponse.class, deleteEntryRequest);
        }
    }

    private Map<String, List<String>> createTimesheetEntryMap(List<PpmProEntityObject> entries) {
        Map<String, List<String>> timesheetEntryMap = new HashMap<String, List<String>>();
        for (PpmProEntityObject entry : entries) {
            String timesheetId = entry.getElementValueById("6682");
            timesheetEntryMap.put(timesheetId, addEntry(timesheetEntryMap, timesheetId, entry.getEntityId()));
        }
        return timesheetEntryMap;
    }

    /**
     * An existing list is extended in place and returned, so the caller's put stores the same list
     * again. A new list is wrapped in an ArrayList because the fixed-size list from Arrays.asList
     * would reject the later add.
     */
    private List<String> addEntry(Map<String, List<String>> timesheetEntryMap, String timesheetId, String entityId) {
        if (timesheetEntryMap.containsKey(timesheetId)) {
            List<String> entries = timesheetEntryMap.get(timesheetId);
            entries.add(entityId);
            return entries;
        } else {
            return new ArrayList<String>(Arrays.asList(entityId));
        }
    }

}
