/*
 * Pages through the tasks of one project over SOAP. The project's name is first resolved from its
 * id with a project-details call. The search preferences are built with that name, and a paged
 * call then streams each response page to the caller's visitor. A not-found error during paging
 * yields no pages, but the name lookup runs outside that handler, so its failures propagate.
 */
package com.selvovo.connector.hp.ppm.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.soap.SoapPaginationStrategy;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.HpPpmProject;
import com.selvovo.connector.hp.ppm.model.HpPpmSearchTasksPreferences;
import com.selvovo.connector.hp.ppm.model.soap.GetProjectDetailsRequest;
import com.selvovo.connector.hp.ppm.model.soap.GetProjectDetailsResponse;
import com.selvovo.connector.hp.ppm.model.soap.SearchTasksRequest;
import com.selvovo.connector.hp.ppm.model.soap.SearchTasksResponse;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

public class HpPpmTaskProjectSearchOperation {

    private final SoapClient client;

    public HpPpmTaskProjectSearchOperation(SoapClient client) {
        this.client = client;
    }

    public void search(SearchDefinition searchDefinition, SoapPageVisitor<SearchTasksResponse> soapPageVisitor) {
        ValueWithLabel project = searchDefinition.getAttributeChecked(HpPpmFields.SEARCH_PROJECT);
        SoapPaginationStrategy<SearchTasksRequest, SearchTasksResponse> strategy = new HpPpmPaginationStrategy<SearchTasksRequest, SearchTasksResponse>();
        // The preferences identify the project by the name looked up from its id, not by the id
        // itself.
        HpPpmSearchTasksPreferences searchPreferences = new HpPpmSearchTasksPreferences(1, 1000,
                retrieveProjectLabel(project.getId()));
        SearchTasksRequest searchRequest = new SearchTasksRequest(searchPreferences);
        try {
            client.doPagedCall("ProjectService", SearchTasksResponse.class, searchRequest, strategy, soapPageVisitor);
        } catch (ArtifactNotFoundException e) {
            // ignore
        }
    }

    private String retrieveProjectLabel(String id) {
        // Long.valueOf throws NumberFormatException when the project id is not numeric, which
        // aborts the search before any paging starts.
        GetProjectDetailsRequest getProjectDetailsRequest = new GetProjectDetailsRequest(
                new HpPpmProject(Long.valueOf(id)));
        GetProjectDetailsResponse getProjectDetailsResponse = client.doCall("ProjectService",
                GetProjectDetailsResponse.class, getProjectDetailsRequest);
        HpPpmProject project = getProjectDetailsResponse.getProjectDetailReturn();
        return project.getName();
    }
}
