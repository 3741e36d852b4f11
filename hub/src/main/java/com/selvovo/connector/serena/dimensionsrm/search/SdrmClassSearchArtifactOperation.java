/*
 * Searches for every object of one class: the request carries the label of the definition's class
 * attribute and the shared return attributes, and the requirements are read from the reply's
 * result list.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;
import com.selvovo.connector.serena.dimensionsrm.model.soap.FindObjectsRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.FindObjectsResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.List;

public class SdrmClassSearchArtifactOperation extends
        SdrmAbstractSearchArtifactOperation<FindObjectsRequest, FindObjectsResponse> {

    public SdrmClassSearchArtifactOperation() {
        super(FindObjectsResponse.class);
    }

    @Override
    @SuppressWarnings("null")
    protected FindObjectsRequest createRequest(SearchDefinition searchDefinition) {
        // The label, not the id, of the selected class option is what the server is asked to
        // match.
        String className = searchDefinition.getAttributeChecked(SdrmFields.CLASS).getLabel();
        StringList attrList = createReturnAttributes();
        return new FindObjectsRequest(className, attrList);
    }

    @Override
    protected List<RequirementOut> getRequirements(FindObjectsResponse response) {
        // No null check is made here, so a reply without a result element fails with a
        // NullPointerException.
        return response.getResult().getItems();
    }

}
