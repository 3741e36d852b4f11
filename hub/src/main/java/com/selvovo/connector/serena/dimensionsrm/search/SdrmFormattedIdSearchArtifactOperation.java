/*
 * Looks up objects by formatted ID within a class: the request carries the class label, the shared
 * return attributes and the entered ID, and the reply shares FindObjectsResponse with the class
 * search.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.soap.FindObjectByIdRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.FindObjectsResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.List;

public class SdrmFormattedIdSearchArtifactOperation extends
        SdrmAbstractSearchArtifactOperation<FindObjectByIdRequest, FindObjectsResponse> {

    public SdrmFormattedIdSearchArtifactOperation() {
        super(FindObjectsResponse.class);
    }

    @Override
    @SuppressWarnings("null")
    protected FindObjectByIdRequest createRequest(SearchDefinition searchDefinition) {
        String className = searchDefinition.getAttributeChecked(SdrmFields.CLASS).getLabel();
        // The entered ID is sent as typed, with no trimming or format check.
        String formattedId = searchDefinition.getAttributeChecked(SdrmFields.SEARCH_FORMATTED_ID);
        return new FindObjectByIdRequest(className, createReturnAttributes(), formattedId);
    }

    @Override
    protected List<RequirementOut> getRequirements(FindObjectsResponse response) {
        // A formatted ID may still yield several rows; the base class keeps only the newest per
        // PUID.
        return response.getResult().getItems();
    }

}
